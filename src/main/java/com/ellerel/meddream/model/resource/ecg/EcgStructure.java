/*
 * Bundles metadata, one wave per channel and grouped annotation items.
 */
package com.ellerel.meddream.model.resource.ecg;

import java.util.List;

public record EcgStructure(Metadata meta, List<Wave> data, List<List<EcgAnnotationsItem>> annotations) {
}
