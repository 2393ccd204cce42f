/*
 * Pairs a cached DbStudyChanges with its study key parts and cache file, plus a timestamp that
 * StudyChanges reads as the last-touched time for eviction.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.changes;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class TempChanges {
    /**
     * Set at construction and reset by updateCreationTime, by setChanges and by a merge that
     * changed something; an entry whose value is older than the expire timeout gets flushed.
     */
    private long createdTime = System.currentTimeMillis();
    private DbStudyChanges changes;
    private final String studyUidId;
    private final String sessionId;
    private final Path filePath;

    public TempChanges(String studyUidId, String sessionId, Path filePath, DbStudyChanges changes) {
        this.changes = changes;
        this.filePath = filePath;
        this.studyUidId = studyUidId;
        this.sessionId = sessionId;

    }

    public void updateCreationTime() {
        createdTime = System.currentTimeMillis();
    }

    /**
     * Written by hand, so Lombok generates no setter of its own for this field; this one also
     * resets the timestamp.
     */
    public void setChanges(DbStudyChanges changes) {
        this.changes = changes;
        updateCreationTime();
    }

    public void addChanges(DbStudyChanges changes) {
        if (this.changes.merge(changes)) {
            updateCreationTime();
        }
    }
}
