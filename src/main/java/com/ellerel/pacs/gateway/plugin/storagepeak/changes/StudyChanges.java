/*
 * Caches one DbStudyChanges per study, and per session when the config asks for it, and tells
 * callers whether a newly built snapshot differs from the cached one. Entries live in a static map
 * shared by every instance and are loaded from a JSON cache file on first lookup. A scheduled task
 * writes them back and evicts them once their TempChanges timestamp is older than the expire
 * timeout, and close flushes everything. A second static map records when a key was marked active
 * and loses a key when its entry is evicted. Code that locks both maps takes CHANGES first, then
 * ACTIVE_CHANGES.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.changes;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.PathUtils;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StudyChanges implements AutoCloseable {
    private static final TypeReference<DbStudyChanges> typeReference = new TypeReference<DbStudyChanges>() {
    };
    /**
     * Static, so keys from every StudyChanges instance share this map; getId appends cfg.getId()
     * to keep configurations apart.
     */
    private static final Map<String, TempChanges> CHANGES = new ConcurrentHashMap<>();
    private static final Map<String, Long> ACTIVE_CHANGES = new ConcurrentHashMap<>();

    @Getter
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    @Getter
    private final PluginConfiguration cfg;

    public StudyChanges(PluginConfiguration cfg) {
        // Defaults to a 20000 ms interval between eviction passes, with the expiry age taken from
        // the configuration.
        this(cfg, 20000, cfg.getChangesTimeout());
    }

    public StudyChanges(PluginConfiguration cfg, int timeout, int expireTimeout) {
        this.cfg = cfg;
        // Fixed delay means each pass starts timeout ms after the previous one ends. With
        // expireTimeout 60000, an entry last touched at 0 is flushed by the first pass at or after
        // 60000 ms.
        scheduler.scheduleWithFixedDelay(() -> saveAndRemoveStudyChangesFromMemory(expireTimeout), timeout, timeout, TimeUnit.MILLISECONDS);
    }

    public static Map<String, TempChanges> getChanges() {
        return CHANGES;
    }

    public static Map<String, Long> getActiveChanges() {
        return ACTIVE_CHANGES;
    }

    /**
     * Replaces the cached snapshot outright; setChanges also resets the entry's timestamp, which
     * delays its eviction.
     */
    public void saveStudyChanges(String studyUid, String sessionId, DbStudyChanges changes) {
        synchronized (CHANGES) {
            CHANGES.compute(getId(studyUid, sessionId), (key, value) -> {
                if (value == null) {
                    return new TempChanges(studyUid, sessionId, getCacheFile(studyUid, sessionId), changes);
                } else {
                    value.setChanges(changes);
                    return value;
                }
            });
        }
    }

    /**
     * Unlike saveStudyChanges, this merges into the cached snapshot and refreshes the timestamp
     * only when merge reports a difference. A new entry is built from the given changes without
     * reading its file.
     */
    public void saveSeriesStudyInstanceChanges(String studyUid, String sessionId, DbStudyChanges changes) {
        synchronized (CHANGES) {
            CHANGES.compute(getId(studyUid, sessionId), (key, value) -> {
                if (value == null) {
                    return new TempChanges(studyUid, sessionId, getCacheFile(studyUid, sessionId), changes);
                } else {
                    value.addChanges(changes);
                    return value;
                }
            });
        }
    }

    /**
     * Example: study "1.2", session "s1" and config id "g" give "1.2_s1_g" with session caching on
     * and a non-empty session, else "1.2_g".
     */
    public String getId(String studyUid, String sessionId) {
        if (useSession(sessionId)) {
            return studyUid + "_" + sessionId + "_" + cfg.getId();
        }
        return studyUid + "_" + cfg.getId();
    }

    /**
     * Only compares; storing the new snapshot is left to the save methods. With no cached or
     * file-backed snapshot, the answer is whether the new one carries any archived or changed
     * flag. A detected difference refreshes the entry's timestamp so that it stays in memory.
     */
    public boolean studyChangesDifferent(String studyUidId, String sessionId, DbStudyChanges changes) {
        TempChanges tempChanges = loadChanges(studyUidId, sessionId);
        boolean result = changes.isArchivedOrChanged();
        if (tempChanges != null) {
            result = tempChanges.getChanges().dataChanged(changes);
            if (result) {
                tempChanges.updateCreationTime();
            }
        } else if (result) {
            if (log.isDebugEnabled()) {
                log.debug("Study {} was changed:{}", studyUidId, result);
            }
        }
        return result;
    }


    /**
     * Same as studyChangesDifferent but uses dataChangedSingle, so new snapshots that hold a
     * subset of series or instances are judged only on what they contain.
     */
    public boolean studyChangesDifferentInstance(String studyUidId, String sessionId, DbStudyChanges changes) {
        TempChanges tempChanges = loadChanges(studyUidId, sessionId);
        boolean result = changes.isArchivedOrChanged();
        if (tempChanges != null) {
            result = tempChanges.getChanges().dataChangedSingle(changes);
            if (result) {
                tempChanges.updateCreationTime();
            }
        } else if (result) {
            if (log.isDebugEnabled()) {
                log.debug("Study {} instance was changed:{}", studyUidId, result);
            }
        }
        return result;
    }

    private TempChanges loadChanges(String studyUidId, String sessionId) {
        String id = getId(studyUidId, sessionId);
        TempChanges tempChanges;
        synchronized (CHANGES) {
            // When parseJson gives null the lambda returns null, so computeIfAbsent records no
            // entry and the file is read again on the next lookup.
            tempChanges = CHANGES.computeIfAbsent(id, k -> {
                Path filePath = getCacheFile(studyUidId, sessionId);
                DbStudyChanges data = CommonUtil.parseJson(filePath, typeReference);
                if (data != null) {
                    return new TempChanges(studyUidId, sessionId, filePath, data);
                }
                return null;
            });
        }

        return tempChanges;
    }

    private boolean useSession(String sessionId) {
        return cfg.isUseSessionStudyUpdateCache() && !CommonUtil.isEmpty(sessionId);
    }

    public Path getCacheFile(String studyUid, String sessionId) {
        // Passes the session whenever session caching is on, even when it is empty, whereas getId
        // also requires a non-empty session.
        return CommonUtil.getCacheFile(cfg.getStudyUpdateCacheDir(), cfg.isUseSessionStudyUpdateCache() ? sessionId : "", cfg.getId(), studyUid, "studyDbIdChanges");
    }

    /**
     * Parent directories are created first so that the first write for a study has somewhere to
     * go; the debug line is logged only when saveJson reports success.
     */
    public void saveData(TempChanges changes) {
        Path cacheFile = changes.getFilePath();
        if (cacheFile != null) {
            PathUtils.createDirectories(cacheFile.getParent());
            if (CommonUtil.saveJson(cacheFile, changes.getChanges())) {
                if (log.isDebugEnabled()) {
                    log.debug("Saved session:{}, study:{}, study changes to file:{}", changes.getSessionId(), changes.getStudyUidId(), cacheFile);
                }
            }
        }
    }

    /**
     * Runs on the scheduler thread. Because the save methods also lock CHANGES, they cannot
     * interleave with this iterator-based removal, and each evicted key also loses its
     * active-change mark.
     */
    private void saveAndRemoveStudyChangesFromMemory(int expireTimeout) {
        synchronized (CHANGES) {
            Iterator<Map.Entry<String, TempChanges>> iterator = CHANGES.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, TempChanges> entry = iterator.next();
                if (System.currentTimeMillis() - entry.getValue().getCreatedTime() >= expireTimeout) {
                    saveData(entry.getValue());
                    iterator.remove();
                    synchronized (ACTIVE_CHANGES) {
                        ACTIVE_CHANGES.remove(entry.getKey());
                        log.debug("clean active change:{}", entry.getKey());
                    }
                }
            }
        }
    }

    /**
     * Records the current time for the key; the overload below takes an explicit time, and
     * getActiveChange returns null for a key that was never marked.
     */
    public void setActiveChange(String studyUid, String sessionId) {
        synchronized (ACTIVE_CHANGES) {
            ACTIVE_CHANGES.put(getId(studyUid, sessionId), System.currentTimeMillis());
        }
    }

    public void setActiveChange(String studyUid, String sessionId, long createdTime) {
        synchronized (ACTIVE_CHANGES) {
            ACTIVE_CHANGES.put(getId(studyUid, sessionId), createdTime);
        }
    }

    public Long getActiveChange(String studyUid, String sessionId) {
        synchronized (ACTIVE_CHANGES) {
            return ACTIVE_CHANGES.get(getId(studyUid, sessionId));
        }
    }

    public void removeActiveChange(String studyUid, String sessionId) {
        synchronized (ACTIVE_CHANGES) {
            log.debug("clean active change studyUid:{}, sessionId:{}", studyUid, sessionId);
            ACTIVE_CHANGES.remove(getId(studyUid, sessionId));
        }
    }


    @Override
    public void close() {
        // The scheduler is stopped first so that no new eviction pass starts during the final
        // flush; a pass already running holds or waits for the CHANGES lock, so the two never
        // overlap. The maps are static, so this flushes and clears the entries of every instance.
        scheduler.shutdownNow();
        synchronized (CHANGES) {
            CHANGES.forEach((key, value) -> saveData(value));
            CHANGES.clear();
            synchronized (ACTIVE_CHANGES) {
                ACTIVE_CHANGES.clear();
            }
        }
    }
}
