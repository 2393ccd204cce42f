/*
 * Keeps the last known patient update time per study, and optionally per session, in a shared
 * in-memory map backed by small files under the configured cache directory. saveUpdateTime writes
 * to both, and getUpdateTime reads memory first and falls back to the file, copying positive
 * values into memory. Map keys come from getId and file locations from getCacheFile, and both
 * include the storage id, so several configurations can share the static map. Each write or load
 * starts a background cleanup thread if none is running; it evicts entries ten seconds after their
 * last write and ends once the map is empty.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.changes;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.PathUtils;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.ThreadUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientChanges {
    private static final Logger LOG = LoggerFactory.getLogger(PatientChanges.class);
    private static final Map<String, TempUpdateTime> UPDATE_TIMES = new ConcurrentHashMap<>();
    /**
     * The single cleanup thread, only read or replaced inside the synchronized
     * runRemoveUpdateTimesFromCache.
     */
    private static Thread thread = null;
    private final PluginConfiguration cfg;

    public PatientChanges(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    public static Map<String, TempUpdateTime> getUpdateTimes() {
        return UPDATE_TIMES;
    }

    public void saveUpdateTime(String studyUid, String sessionId, long updateTime) {
        // The comparison goes through getUpdateTime, which may load the file, so an unchanged
        // value skips both the memory and the file write.
        if (getUpdateTime(studyUid, sessionId) == updateTime) return;
        
        setUpdateTimesInMemory(getId(studyUid, sessionId), updateTime);

        Path cacheFile = getCacheFile(studyUid, sessionId);
        // Null when no cache directory is configured, so the time then lives only in memory until
        // it is evicted.
        if (cacheFile != null) {
            PathUtils.createDirectories(cacheFile.getParent());
            if (PathUtils.setPathContent(cacheFile, Long.toString(updateTime))) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Saved patient update time:{} ({}) for session:{}, study:{}, to file:{}",
                            updateTime, CommonUtil.longFormatToDateTime(updateTime), sessionId, studyUid, cacheFile);
                }
            }
        }

        // Makes sure a cleanup thread exists for the entry just stored.
        runRemoveUpdateTimesFromCache();
    }

    private void setUpdateTimesInMemory(String id, long updateTime) {
        // An existing entry is overwritten and its creation time refreshed, so eviction counts
        // from the latest write.
        UPDATE_TIMES.computeIfAbsent(
                id,
                k -> new TempUpdateTime(updateTime)
        ).update(updateTime);
    }

    public String getId(String studyUid, String sessionId) {
        // With session caching on, study "1.2.3", session "s1" and storage "A" give "1.2.3_s1_A";
        // otherwise the key is "1.2.3_A".
        if (useSession(sessionId)) return studyUid + '_' + sessionId + '_' + cfg.getId();
        else return studyUid + '_' + cfg.getId();
    }

    public long getUpdateTime(String studyUid, String sessionId) {
        String id = getId(studyUid, sessionId);
        TempUpdateTime tempUpdateTime = UPDATE_TIMES.get(id);
        // Stays 0 when neither memory nor the file holds a parsable value, which callers see as no
        // known time.
        long updateTime = 0;
        if (tempUpdateTime == null) {

            Path cacheFile = getCacheFile(studyUid, sessionId);
            String data = PathUtils.getPathContent(cacheFile);
            if (!CommonUtil.isEmpty(data)) {
                try {
                    updateTime = Long.parseLong(data);
                } catch (NumberFormatException e) {
                    LOG.error("Failed to load patient update time from file:{} on storage:{}",
                            cacheFile, cfg.getId(), e);
                }
            }

            // Only positive values are cached, so a missing, zero or unparsable file is read again
            // on the next call.
            if (updateTime > 0L) {
                setUpdateTimesInMemory(id, updateTime);
                runRemoveUpdateTimesFromCache();
                LOG.trace("Cached patient update time is {} for study:{} on storage:{}",
                        updateTime, studyUid, cfg.getId());
            }
        } else {
            updateTime = tempUpdateTime.getUpdateTIme();
            LOG.trace("In-memory patient update time is {} for study:{} on storage:{}",
                    updateTime, studyUid, cfg.getId());
        }
        return updateTime;
    }

    private boolean useSession(String sessionId) {
        // Session keys and directories need both the config flag set to TRUE, with null counting
        // as off, and a non-empty session id.
        return Boolean.TRUE.equals(cfg.getUseSessionPatientUpdateCache()) && !CommonUtil.isEmpty(sessionId);
    }

    public Path getCacheFile(String studyUid, String sessionId) {
        Path cacheFile = cfg.getPatientUpdateCacheDir();
        if (cacheFile != null) {
            if (useSession(sessionId)) cacheFile = cacheFile.resolve(sessionId);
            // The hash covers only the study and the storage id; the session, when used, adds a
            // directory level above it.
            String hash = DigestUtils.sha1Hex(studyUid + '_' + cfg.getId());
            // Splits the 40-character hex digest into three 2-character directories and a
            // 34-character remainder, so "ab12cd..." becomes ab/12/cd/..., with the file named
            // patTS inside.
            Path path = Paths.get(hash.substring(0,2))
                    .resolve(hash.substring(2,4))
                    .resolve(hash.substring(4,6))
                    .resolve(hash.substring(6));
            cacheFile = cacheFile.resolve(path).resolve("patTS");
        }
        return cacheFile;
    }

    private static synchronized void runRemoveUpdateTimesFromCache() {
        // A live thread already sweeps any new entries, so at most one cleaner runs at a time.
        if (ThreadUtils.threadAlive(thread)) return;
        ThreadUtils.closeThread(thread);
        thread = new Thread(() -> {
            while (!UPDATE_TIMES.isEmpty()) {
                UPDATE_TIMES.entrySet().removeIf(item ->
                        System.currentTimeMillis() - item.getValue().getCreatedTime() >= 10000L); //10 sec
                // Stops when the map is empty or the sleep reports false; the next write or load
                // then starts a new thread.
                if (UPDATE_TIMES.isEmpty() || !ThreadUtils.sleep(3000L)) {
                    break;
                }
            }
        });
        thread.start();
    }
}
