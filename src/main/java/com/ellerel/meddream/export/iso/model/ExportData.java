/*
 * An export request: the inherited study selection plus the chosen media settings for size, type
 * and report.
 */
package com.ellerel.meddream.export.iso.model;

import com.ellerel.meddream.model.export.ExportStudies;

public class ExportData extends ExportStudies {

    private ExportMedia media;

    public ExportMedia getMedia() {
        return media;
    }

    public void setMedia(ExportMedia media) {
        this.media = media;
    }

}
