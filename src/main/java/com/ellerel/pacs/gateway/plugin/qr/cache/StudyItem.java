/*
 * Cache entry for one study, or one series of it, that collects the session ids and instance UIDs
 * seen for it, plus an AE title and a file count. The collections are concurrent sets, so several
 * threads can add to them, and duplicate values are stored once. Null or empty inputs are dropped.
 */
package com.ellerel.pacs.gateway.plugin.qr.cache;

import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;

import lombok.Getter;

public class StudyItem
{
    @Getter
    private final Set<String> sessionIds = new CopyOnWriteArraySet<>();
    @Getter
    private final long dateTime = System.nanoTime();
    @Getter
    private final String studyUid;
    @Getter
    private final String seriesUid;
    /**
     * ConcurrentSkipListSet keeps UIDs sorted in natural string order and removes duplicates.
     */
    @Getter
    private final Set<String> instances = new ConcurrentSkipListSet<>();
    private String aeTitle = "";
    @Getter
    private long fileCount = 0;

    /**
     * An empty seriesUid marks a study-level item with no series.
     */
    public StudyItem(String studyUid)
    {
        this.studyUid = studyUid;
        this.seriesUid = "";
    }

    public StudyItem(String studyUid, String seriesUid)
    {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
    }

    public void addInstance(String instance)
    {
        // Values that CommonUtil.isEmpty rejects are not stored.
        if (!CommonUtil.isEmpty(instance))
        {
            this.instances.add(instance);
        }
    }

    /**
     * The int argument widens into the long field, and each call overwrites the count.
     */
    public void setFileCount(int fileCount)
    {
        this.fileCount = fileCount;
    }

    public void addSessionId(String sessionId)
    {
        if (!CommonUtil.isEmpty(sessionId))
        {
            this.sessionIds.add(sessionId);
        }
    }

    public String getAETitle()
    {
        return this.aeTitle;
    }

    public void setAETitle(String aeTitle)
    {
        this.aeTitle = aeTitle;
    }

    @Override
    public String toString()
    {
        return "StudyItem{" +
            "sessionIds=" + this.sessionIds +
            ", aeTitle='" + this.aeTitle + '\'' +
            ", fileCount=" + this.fileCount +
            ", dateTime=" + this.dateTime +
            ", studyUid='" + this.studyUid + '\'' +
            ", seriesUid='" + this.seriesUid + '\'' +
            ", instances=" + this.instances +
        '}';
    }
}
