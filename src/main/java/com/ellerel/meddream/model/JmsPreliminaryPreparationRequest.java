/*
 * Serializable, mutable request carrying study, series and instance UIDs, a storage id, a DICOM
 * file reference and a boolean flag. The no-argument constructor and setters let it be filled step
 * by step or by deserialization, while the full constructor sets everything at once. None of the
 * values is validated.
 */
package com.ellerel.meddream.model;

import java.io.Serializable;

public class JmsPreliminaryPreparationRequest implements Serializable {

    private String studyUid;
    private String seriesUid;
    private String instanceUid;
    private String storageId;
    private String dicomFile;
    /**
     * Stays false when the no-argument constructor is used and the setter is never called.
     */
    private boolean refreshStudyStructureOnly;

    /**
     * Leaves every string field null until setters run.
     */
    public JmsPreliminaryPreparationRequest() {
    }

    /**
     * Any argument may be null; nothing is checked.
     */
    public JmsPreliminaryPreparationRequest(String studyUid, String seriesUid, String instanceUid, String storageId, String dicomFile, boolean refreshStudyStructureOnly) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.storageId = storageId;
        this.dicomFile = dicomFile;
        this.refreshStudyStructureOnly = refreshStudyStructureOnly;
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

    public String getInstanceUid() {
        return instanceUid;
    }

    public void setInstanceUid(String instanceUid) {
        this.instanceUid = instanceUid;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getDicomFile() {
        return dicomFile;
    }

    public void setDicomFile(String dicomFile) {
        this.dicomFile = dicomFile;
    }

    public boolean isRefreshStudyStructureOnly() {
        return refreshStudyStructureOnly;
    }

    public void setRefreshStudyStructureOnly(boolean refreshStudyStructureOnly) {
        this.refreshStudyStructureOnly = refreshStudyStructureOnly;
    }
}
