package com.ellerel.pacs.gateway.plugin.dcm4chee2.changes;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.PathUtils;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.ThreadUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The time a study's patient was last changed (merged, renamed) in the archive, as the study search
 * found it, so that the image fetch knows the stored files are older than the patient record. Kept
 * in memory for a short while and in a file under patientUpdateCacheDir (per session when
 * useSessionPatientUpdateCache is on). The map is shared by all instances; keys carry the storage
 * id.
 */
public class PatientChanges {
    private static final Logger LOG = LoggerFactory.getLogger(PatientChanges.class);
    private static final Map<String, TempUpdateTime> UPDATE_TIMES = new ConcurrentHashMap<>();
    private static final long KEEP_IN_MEMORY = 10000L;
    private static Thread thread = null;
    private final PluginConfiguration cfg;

    public PatientChanges(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    public void saveUpdateTime(String studyUid, String sessionId, long updateTime) {
        if (getUpdateTime(studyUid, sessionId) == updateTime) {
            return;
        }
        UPDATE_TIMES.computeIfAbsent(getId(studyUid, sessionId), k -> new TempUpdateTime(updateTime)).update(updateTime);

        Path cacheFile = getCacheFile(studyUid, sessionId);
        PathUtils.createDirectories(cacheFile.getParent());
        if (PathUtils.setPathContent(cacheFile, Long.toString(updateTime))) {
            LOG.debug("Saved patient update time:{} for storage:{}, session:{}, study:{}, to file:{}",
                    updateTime, cfg.getId(), sessionId, studyUid, cacheFile);
        }
        runRemoveUpdateTimesFromMemory();
    }

    /**
     * 0 when no change is known for the study (and session).
     */
    public long getUpdateTime(String studyUid, String sessionId) {
        String id = getId(studyUid, sessionId);
        TempUpdateTime inMemory = UPDATE_TIMES.get(id);
        if (inMemory != null) {
            return inMemory.getUpdateTime();
        }
        long updateTime = 0;
        Path cacheFile = getCacheFile(studyUid, sessionId);
        String data = PathUtils.getPathContent(cacheFile);
        if (!DataUtil.isEmpty(data)) {
            try {
                updateTime = Long.parseLong(data.trim());
            } catch (NumberFormatException e) {
                LOG.error("Failed to load patient update time from file:{} on storage:{}", cacheFile, cfg.getId(), e);
            }
        }
        if (updateTime > 0) {
            UPDATE_TIMES.computeIfAbsent(id, k -> new TempUpdateTime(0)).update(updateTime);
            runRemoveUpdateTimesFromMemory();
        }
        return updateTime;
    }

    private boolean useSession(String sessionId) {
        return Boolean.TRUE.equals(cfg.getUseSessionPatientUpdateCache()) && !DataUtil.isEmpty(sessionId);
    }

    private String getId(String studyUid, String sessionId) {
        if (useSession(sessionId)) {
            return studyUid + '_' + sessionId + '_' + cfg.getId();
        }
        return studyUid + '_' + cfg.getId();
    }

    /**
     * patientUpdateCacheDir[/session]/ab/cd/ef/rest/patTS, from the SHA-1 of study UID and storage
     * id, so no UID is used as a path.
     */
    private Path getCacheFile(String studyUid, String sessionId) {
        Path cacheFile = cfg.getPatientUpdateCacheDir();
        if (useSession(sessionId)) {
            cacheFile = cacheFile.resolve(sessionId);
        }
        String hash = sha1Hex(studyUid + '_' + cfg.getId());
        return cacheFile.resolve(hash.substring(0, 2)).resolve(hash.substring(2, 4)).resolve(hash.substring(4, 6))
                .resolve(hash.substring(6)).resolve("patTS");
    }

    private static String sha1Hex(String value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One thread at a time drops entries not set for 10 seconds; it ends when none are left.
     */
    private static synchronized void runRemoveUpdateTimesFromMemory() {
        if (ThreadUtils.threadAlive(thread)) {
            return;
        }
        thread = new Thread(() -> {
            while (!UPDATE_TIMES.isEmpty() && ThreadUtils.sleep(3000L)) {
                UPDATE_TIMES.values().removeIf(item -> System.currentTimeMillis() - item.getCreatedTime() >= KEEP_IN_MEMORY);
            }
        }, "dcm4chee2-patient-changes");
        thread.setDaemon(true);
        thread.start();
    }
}
