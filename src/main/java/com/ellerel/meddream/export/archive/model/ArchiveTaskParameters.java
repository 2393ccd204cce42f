/*
 * Carries the inputs for one archive export task. The task id and action are fixed at
 * construction; format, study list, storage id, study, series and image UIDs and temp directory
 * are set afterwards through setters. The copy constructor gives the copy its own ArrayList of
 * studies, so adding or removing entries on one instance does not affect the other. The
 * ExportStudy elements themselves are the same objects in both.
 */
package com.ellerel.meddream.export.archive.model;

import com.ellerel.meddream.model.archive.Format;
import com.ellerel.meddream.model.export.ExportStudy;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

public class ArchiveTaskParameters {
    private final String taskId;
    private final Action action;
    private Format format;
    private List<ExportStudy> studiesList;
    private String storageId;
    private String studyUid;
    private String seriesUid;
    private String imageUid;
    private Path tempDir;

    public ArchiveTaskParameters(Action action, String taskId) {
        this.action = action;
        this.taskId = taskId;
        // Fields are assigned first, but a null or empty taskId still makes Assert.hasLength throw
        // IllegalArgumentException, so no instance with a blank id is returned.
        Assert.hasLength(taskId, "Empty taskId");
    }

    /**
     * Does not repeat the taskId check, since the source already passed it in one of these
     * constructors.
     */
    public ArchiveTaskParameters(ArchiveTaskParameters archiveTaskParameters) {
        this.taskId = archiveTaskParameters.taskId;
        this.action = archiveTaskParameters.action;
        this.format = archiveTaskParameters.format;
        this.storageId = archiveTaskParameters.storageId;
        this.studyUid = archiveTaskParameters.studyUid;
        this.seriesUid = archiveTaskParameters.seriesUid;
        this.imageUid = archiveTaskParameters.imageUid;
        this.tempDir = archiveTaskParameters.tempDir;

        // A null study list stays null in the copy rather than becoming an empty list.
        if (archiveTaskParameters.studiesList != null) {
            this.studiesList = new ArrayList<>(archiveTaskParameters.studiesList.size());
            this.studiesList.addAll(archiveTaskParameters.studiesList);
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public Action getAction() {
        return action;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public List<ExportStudy> getStudiesList() {
        return studiesList;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show through
     * getStudiesList.
     */
    public void setStudiesList(List<ExportStudy> studiesList) {
        this.studiesList = studiesList;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public void setStudyUid(String studyUid) {
        this.studyUid = studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public void setSeriesUid(String seriesUid) {
        this.seriesUid = seriesUid;
    }

    public String getImageUid() {
        return imageUid;
    }

    public void setImageUid(String imageUid) {
        this.imageUid = imageUid;
    }

    public Path getTempDir() {
        return tempDir;
    }

    public void setTempDir(Path tempDir) {
        this.tempDir = tempDir;
    }

    @Override
    public String toString() {
        // Prints the format through its getString value, or null when no format is set; the study
        // list uses the list's own toString.
        return "ArchiveTaskParameters{" +
                "taskId='" + taskId + '\'' +
                ", formatStr='" + (format != null ? format.getString() : null) + '\'' +
                ", studiesList=" + studiesList +
                ", storageId='" + storageId + '\'' +
                ", studyUid='" + studyUid + '\'' +
                ", seriesUid='" + seriesUid + '\'' +
                ", imageUid='" + imageUid + '\'' +
                ", tempDir=" + tempDir +
                '}';
    }

    public enum Action {
        EXPORT_STUDIES,
        EXPORT_SERIES,
        EXPORT_INSTANCE
    }
}
