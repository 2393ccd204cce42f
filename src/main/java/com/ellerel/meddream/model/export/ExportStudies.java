/*
 * Holds the list of studies to export; subclasses reach the protected list directly.
 */
package com.ellerel.meddream.model.export;

import java.util.List;

public class ExportStudies {
    protected List<ExportStudy> studies;

    public List<ExportStudy> getStudies() {
        return studies;
    }

    public void setStudies(List<ExportStudy> studies) {
        this.studies = studies;
    }
}
