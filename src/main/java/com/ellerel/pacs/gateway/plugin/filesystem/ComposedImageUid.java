/*
 * Immutable composite key of study, series and image UIDs; the Lombok equals and hashCode compare
 * all three, so equal UID triples map to the same cache entry.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
class ComposedImageUid {
    public final String studyId;
    public final String seriesId;
    public final String imageId;

    ComposedImageUid(String studyId, String seriesId, String imageId) {
        this.studyId = studyId;
        this.seriesId = seriesId;
        this.imageId = imageId;
    }
}
