/*
 * Holds the study, series, instance and SOP class UIDs of one instance, as taken by the export
 * overload of AuditMessageFactory.
 */
package com.ellerel.meddream.audit.model;

public class InstanceId
{
    String studyUid;
    String seriesUid;
    String instanceUid;
    String sopClassUid;

    /**
     * Stores the values as given, with no checks. There are no setters, but the fields are
     * package-private.
     */
    public InstanceId(String studyUid, String seriesUid, String instanceUid, String sopClassUid)
    {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.sopClassUid = sopClassUid;
    }

    public String getStudyUid()
    {
        return studyUid;
    }

    public String getSeriesUid()
    {
        return seriesUid;
    }

    public String getInstanceUid()
    {
        return instanceUid;
    }

    public String getSopClassUid()
    {
        return sopClassUid;
    }
}
