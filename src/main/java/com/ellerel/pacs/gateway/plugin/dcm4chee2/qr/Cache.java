package com.ellerel.pacs.gateway.plugin.dcm4chee2.qr;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CMoveItemResponse;
import com.garberex.dicom.scu.CMoveSCUFactory;
import com.garberex.dicom.scu.MultiCMoveSCU;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies of studies whose patient changed, retrieved by C-MOVE from the archive's Q/R SCP into
 * cacheDir/study/series/instance.dcm (the move destination, localAET, stores them there) and,
 * with useSessionCache, then copied to cacheDir/session/study. The moves in progress are shared
 * by all instances; keys carry the storage id.
 */
public class Cache {
    private static final Logger LOG = LoggerFactory.getLogger(Cache.class);

    /** Study key to the sessions waiting for its files. */
    private static final Map<String, Set<String>> STUDIES_IN_PROGRESS = new ConcurrentHashMap<>();

    private final PluginConfiguration cfg;

    public Cache(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    /**
     * Drops the study's cached files older than the patient change, then retrieves the study unless
     * files of it are still cached.
     */
    public void moveStudyData(String studyUid, String sessionId, long fileUpdateTime) {
        removeExpiredFiles(studyUid, sessionId, fileUpdateTime);
        if (hasFiles(getStudyDirectory(sessionId, studyUid)) || (hasFiles(getStudyDirectory("", studyUid))
                && !STUDIES_IN_PROGRESS.containsKey(cfg.getId() + "_" + studyUid))) {
            LOG.debug("Study already cached storage:{}, session:{}, study:{}", cfg.getId(), sessionId, studyUid);
            return;
        }
        moveStudyData(studyUid, sessionId);
    }

    /**
     * Retrieves the study on its own thread, or adds the session to the move of it that already
     * runs.
     */
    public void moveStudyData(String studyUid, String sessionId) {
        String key = cfg.getId() + "_" + studyUid;
        boolean start;
        synchronized (STUDIES_IN_PROGRESS) {
            Set<String> sessions = STUDIES_IN_PROGRESS.get(key);
            start = sessions == null;
            if (start) {
                sessions = new CopyOnWriteArraySet<>();
                STUDIES_IN_PROGRESS.put(key, sessions);
            }
            if (!DataUtil.isEmpty(sessionId)) {
                sessions.add(sessionId);
            }
        }
        if (start) {
            Thread thread = new Thread(() -> {
                try {
                    moveStudy(studyUid);
                } finally {
                    synchronized (STUDIES_IN_PROGRESS) {
                        moveFilesToSessionFolders(studyUid, STUDIES_IN_PROGRESS.remove(key));
                    }
                }
            }, "dcm4chee2-cmove-" + studyUid);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Deletes the study's cached files (shared and session copy) written before the patient
     * change.
     */
    public void removeExpiredFiles(String studyUid, String sessionId, long fileUpdateTime) {
        for (Path directory : List.of(getStudyDirectory("", studyUid), getStudyDirectory(sessionId, studyUid))) {
            if (!PathUtils.pathExist(directory)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(directory)) {
                files.filter(Files::isRegularFile)
                        .map(Path::toFile)
                        .filter(file -> file.lastModified() < fileUpdateTime)
                        .forEach(file -> {
                            if (file.delete()) {
                                LOG.debug("Removed expired file:{}", file);
                            }
                        });
            } catch (Exception e) {
                LOG.error("Failed to remove expired files of storage:{}, study:{}", cfg.getId(), studyUid, e);
            }
        }
    }

    private Path getStudyDirectory(String sessionId, String studyUid) {
        Path directory = cfg.getCacheDir();
        if (!DataUtil.isEmpty(sessionId)) {
            directory = directory.resolve(sessionId);
        }
        return directory.resolve(studyUid);
    }

    private static boolean hasFiles(Path directory) {
        if (!PathUtils.pathExist(directory)) {
            return false;
        }
        try (Stream<Path> files = Files.walk(directory)) {
            return files.anyMatch(Files::isRegularFile);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One STUDY level C-MOVE to localAET. Failures are logged; the waiting image fetch then times
     * out.
     */
    private void moveStudy(String studyUid) {
        MultiCMoveSCU scu = CMoveSCUFactory.createMultiCMoveSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(),
                cfg.getLocalAET(), cfg.getLocalAET(), SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
        LOG.debug("Starting C-MOVE storage:{}, study:{}", cfg.getId(), studyUid);
        try {
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            if (!associationResult.isAccepted()) {
                LOG.error("C-MOVE study:{}, association not accepted for config:{}", studyUid, cfg);
                return;
            }
            DicomObject identifier = new DicomObject();
            // Query/Retrieve Level (0008,0052) and Study Instance UID (0020,000D)
            identifier.setString(0x00080052, "STUDY", 0);
            identifier.setString(0x0020000D, studyUid, 0);
            scu.executeMove(identifier, this::checkStatus);
            LOG.debug("Finished C-MOVE storage:{}, study:{}", cfg.getId(), studyUid);
        } catch (Exception e) {
            LOG.error("Failed C-MOVE storage:{}, study:{}", cfg.getId(), studyUid, e);
        } finally {
            try {
                scu.release();
            } catch (Exception e) {
                LOG.trace("Failed to release association for C-MOVE study:{}", studyUid, e);
            }
        }
    }

    /**
     * 0000H (success) and FF00H (pending) pass; 0001H, 0100H-01FEH and B000H-BFFEH are warnings;
     * anything else is logged as an error.
     */
    private void checkStatus(CMoveItemResponse response) {
        int status;
        try {
            status = response.getResponse().getStatus();
        } catch (Exception e) {
            LOG.error("Failed to check C-MOVE status", e);
            return;
        }
        if (status == 0x0000 || status == 0xFF00) {
            return;
        }
        String hexValue = String.format("%04X", status);
        if (status == 0x0001 || (status >= 0x0100 && status < 0x01FF) || (status >= 0xB000 && status < 0xBFFF)) {
            LOG.warn("C-MOVE completed with Warning {}H", hexValue);
        } else {
            LOG.error("C-MOVE to {}@{}:{} completed with Status {}H", cfg.getRemoteAET(), cfg.getRemoteHost(),
                    cfg.getRemotePort(), hexValue);
        }
    }

    /**
     * With useSessionCache the retrieved study is copied to every waiting session's folder and the
     * shared copy deleted.
     */
    private void moveFilesToSessionFolders(String studyUid, Set<String> sessionIds) {
        if (!Boolean.TRUE.equals(cfg.getUseSessionCache()) || sessionIds == null || sessionIds.isEmpty()) {
            return;
        }
        Path source = getStudyDirectory("", studyUid);
        List<String> sessions = new ArrayList<>(sessionIds);
        sessions.forEach(sessionId -> PathUtils.copyDirectories(source, getStudyDirectory(sessionId, studyUid)));
        PathUtils.deleteDirectories(source);
        LOG.debug("Moved study:{} to session directories:{}", studyUid, sessions);
    }
}
