/*
 * Represents one in-progress C-MOVE entry, a study with an optional series, together with the
 * sessions waiting for it. CMove creates it under the in-progress lock, calls setNewUsedItem once
 * so only one transfer thread starts, and then reads sessionIds to copy files into session
 * folders.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.qr;

import static com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil.isEmpty;

import com.ellerel.pacs.gateway.plugin.storagepeak.utils.UidDbId;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class StudyItem {

    private final String studyUidId;

    private final String seriesUid;

    /**
     * A copy-on-write set lets stopCMove remove sessions while the transfer thread iterates over
     * them, without a ConcurrentModificationException.
     */
    private final Set<String> sessionIds = new CopyOnWriteArraySet<>();

    /**
     * Uid with Id
     */
    private UidDbId uidDbId;

    /**
     * Set if this study item was used or just created
     */
    private boolean newItem = true;

    public StudyItem(String studyUidId, String seriesUid) {
        this.studyUidId = studyUidId;
        this.seriesUid = seriesUid;
    }

    public boolean setNewUsedItem() {
        // Returns true only on the first call; CMove calls it while holding the
        // STUDIES_IN_PROGRESS lock.
        boolean isNew = newItem;
        newItem = false;
        return isNew;
    }

    public void addSessionId(String sessionId) {
        // Empty session ids are skipped, so a request without a session adds none.
        if (!isEmpty(sessionId)) {
            sessionIds.add(sessionId);
        }
    }

    public UidDbId getUidDbId() {
        // Builds a new value from studyUidId on each call rather than returning the stored field.
        return new UidDbId(studyUidId);
    }
}
