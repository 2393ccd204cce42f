/*
 * Mutable settings for one ISO task, filled by IsoService before the task starts and handed with
 * it to the builder; only the task id is fixed at construction. isoSize is in bytes, with 0
 * meaning unlimited, and is always 0 for ZIP exports.
 */
package com.ellerel.meddream.export.iso.model;

import com.ellerel.meddream.model.export.ExportStudy;

import java.nio.file.Path;
import java.util.List;

import org.springframework.util.Assert;

public class IsoTaskParameters {
    private final String taskId;
    /**
     * Creation time in epoch milliseconds.
     */
    private long time;
    private String version;
    private long isoSize;
    private Path directory;
    private List<ExportStudy> studies;
    private List<Path> additionalSoftwarePath;
    private ExportType exportType;
    private ReportType reportType;

    /**
     * Spring's Assert.hasLength throws IllegalArgumentException for a null or empty id, so no
     * instance escapes the constructor without a usable id.
     */
    public IsoTaskParameters(String taskId) {
        this.taskId = taskId;
        Assert.hasLength(taskId, "Empty taskId");
    }

    public String getTaskId() {
        return taskId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getIsoSize() {
        return isoSize;
    }

    public void setIsoSize(long isoSize) {
        this.isoSize = isoSize;
    }

    public Path getDirectory() {
        return directory;
    }

    public void setDirectory(Path directory) {
        this.directory = directory;
    }

    public List<ExportStudy> getStudies() {
        return studies;
    }

    public void setStudies(List<ExportStudy> studies) {
        this.studies = studies;
    }

    public List<Path> getAdditionalSoftwarePath() {
        return additionalSoftwarePath;
    }

    public void setAdditionalSoftwarePath(List<Path> additionalSoftwarePath) {
        this.additionalSoftwarePath = additionalSoftwarePath;
    }

    public ExportType getExportType() {
        return exportType;
    }

    public void setExportType(ExportType exportType) {
        this.exportType = exportType;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }
}
