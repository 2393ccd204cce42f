/*
 * Groups one page's film parameters and annotation with its images as suppliers, so each image's
 * DICOM attributes are produced only when its supplier is called.
 */
package com.ellerel.meddream.print.model;

import java.util.List;
import java.util.function.Supplier;

import org.dcm4che3.data.Attributes;

public record PrintPageData(PrintFilmParameters printFilmParameters, List<Supplier<Attributes>> images,
                            AnnotationData annotation) {
}
