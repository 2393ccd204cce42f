package com.ellerel.meddream.model.archive;

import com.ellerel.meddream.model.export.ExportStudies;

/**
 * A simple DTO with studies and a format
 */
public class StudiesRequestBody extends ExportStudies {
    /**
     * Stored as received; only the getter maps "jpg", and Format.get accepts both spellings.
     */
    private String format;

    /**
     * @return format, with "jpg" reported as "jpeg"
     */
    public String getFormat() {
        if ("jpg".equals(format)) return "jpeg";
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

}
