/*
 * Raw media choices from an export request, all as strings: a size id matched against the size
 * list, an export type and a report kind.
 */
package com.ellerel.meddream.export.iso.model;

public class ExportMedia {
    private String size;
    private String type;
    private String report;

    public ExportMedia() {
    }

    public ExportMedia(String size, String type, String report) {
        this.size = size;
        this.type = type;
        this.report = report;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getReport() {
        return report;
    }
}
