/*
 * Aggregates study items into an item count, a summed file count and the newest timestamp. The
 * constructor counts the first item.
 */
package com.ellerel.pacs.gateway.plugin.qr.cache;

import lombok.Getter;

class StudyItemEvaluation
{
    @Getter
    private int count = 0;
    @Getter
    private long fileCount = 0;
    @Getter
    private long latestDateTime = 0;

    public StudyItemEvaluation(long fileCount, long latestDateTime)
    {
        this.count++;
        this.fileCount = fileCount;
        this.latestDateTime = latestDateTime;
    }

    public void addFileCountAndTime(long fileCount, long latestDateTime)
    {
        this.fileCount += fileCount;
        this.count++;
        // Keeps the maximum, so items added out of order still give the latest time.
        if (this.latestDateTime < latestDateTime)
        {
            this.latestDateTime = latestDateTime;
        }
    }
}
