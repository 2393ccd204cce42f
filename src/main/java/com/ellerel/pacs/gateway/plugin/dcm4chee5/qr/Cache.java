package com.ellerel.pacs.gateway.plugin.dcm4chee5.qr;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CMoveItemResponse;
import com.garberex.dicom.scu.CMoveSCUFactory;
import com.garberex.dicom.scu.MultiCMoveSCU;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves whole studies by C-MOVE from the archive into the cache directory, as copies that
 * carry the patient's latest data. The archive sends the instances to the local AE title, whose
 * store SCP writes them as cacheDir/study/series/instance.dcm. With session caching the study is
 * then copied to cacheDir/session/study and the shared copy removed. Moves in progress are kept in
 * a static map, so every instance of a storage sees them; keys carry the storage id.
 */
public class Cache {
    private static final Logger LOG = LoggerFactory.getLogger(Cache.class);

    /**
     * Storage and study key to the sessions waiting for the move.
     */
    private static final Map<String, Set<String>> STUDIES_IN_PROGRESS = new ConcurrentHashMap<>();

    private final PluginConfiguration cfg;

    public Cache(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    /**
     * Drops copies retrieved before the patient update, then moves the study unless a copy is
     * still there for this session or, with no move running, in the shared folder.
     */
    public void moveStudyData(String studyUid, String sessionId, long patientUpdateTime) {
        removeExpiredFiles(studyUid, sessionId, patientUpdateTime);
        synchronized (STUDIES_IN_PROGRESS) {
            if (PathUtils.pathExist(getStudyDir(studyUid, sessionId))
                    || (!STUDIES_IN_PROGRESS.containsKey(cfg.getId() + "_" + studyUid)
                            && PathUtils.pathExist(getStudyDir(studyUid, "")))) {
                LOG.debug("Study already retrieved, storage:{}, session:{}, study:{}", cfg.getId(), sessionId, studyUid);
                return;
            }
            moveStudyData(studyUid, sessionId);
        }
    }

    /**
     * Starts the move on its own thread and returns at once. A move already running for the study
     * only takes the session in.
     */
    public void moveStudyData(String studyUid, String sessionId) {
        String id = cfg.getId() + "_" + studyUid;
        boolean startMove;
        synchronized (STUDIES_IN_PROGRESS) {
            Set<String> sessions = STUDIES_IN_PROGRESS.get(id);
            startMove = sessions == null;
            if (startMove) {
                sessions = ConcurrentHashMap.newKeySet();
                STUDIES_IN_PROGRESS.put(id, sessions);
            }
            if (!CommonUtil.isEmpty(sessionId)) {
                sessions.add(sessionId);
            }
        }

        if (startMove) {
            new Thread(() -> runMove(studyUid, id)).start();
        }
    }

    /**
     * A retrieved study folder (this session's and the shared one) is deleted when any of its
     * files was written before the patient update time.
     */
    public void removeExpiredFiles(String studyUid, String sessionId, long fileUpdateTime) {
        for (Path studyDir : new Path[] {getStudyDir(studyUid, sessionId), getStudyDir(studyUid, "")}) {
            if (hasFileOlderThan(studyDir, fileUpdateTime)) {
                LOG.debug("Remove expired study copy storage:{}, path:{}, patient update time:{}", cfg.getId(), studyDir,
                        CommonUtil.longFormatToDateTime(fileUpdateTime));
                PathUtils.deleteDirectories(studyDir);
            }
        }
    }

    private Path getStudyDir(String studyUid, String sessionId) {
        if (CommonUtil.isEmpty(sessionId)) {
            return cfg.getCacheDir().resolve(studyUid);
        }
        return cfg.getCacheDir().resolve(sessionId).resolve(studyUid);
    }

    private static boolean hasFileOlderThan(Path directory, long time) {
        if (!PathUtils.pathExist(directory)) {
            return false;
        }
        try (Stream<Path> files = Files.walk(directory)) {
            return files.filter(Files::isRegularFile).anyMatch(file -> file.toFile().lastModified() < time);
        } catch (IOException e) {
            LOG.error("Failed to check files of:{}", directory, e);
            return false;
        }
    }

    private void runMove(String studyUid, String id) {
        // The local AE title is both the calling AE and the move destination.
        MultiCMoveSCU scu = CMoveSCUFactory.createMultiCMoveSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(),
                cfg.getLocalAET(), cfg.getLocalAET(), SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
        LOG.debug("Starting C-MOVE storage:{}, study:{}", cfg.getId(), studyUid);
        try {
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            if (!associationResult.isAccepted()) {
                LOG.error("C-MOVE study:{}, association not accepted for config:{}", studyUid, cfg);
            } else {
                DicomObject identifier = new DicomObject();
                // (0008,0052) Query/Retrieve Level, (0020,000D) Study Instance UID
                identifier.setString(0x00080052, "STUDY", 0);
                identifier.setString(0x0020000D, studyUid, 0);
                scu.executeMove(identifier, this::checkStatus);
                LOG.debug("Finished C-MOVE storage:{}, study:{}", cfg.getId(), studyUid);
            }
        } catch (Exception e) {
            LOG.error("Failed C-MOVE study:{}, config:{}", studyUid, cfg, e);
        } finally {
            try {
                scu.release();
            } catch (Exception e) {
                LOG.trace("Failed to release association for C-MOVE study:{}", studyUid, e);
            }
        }

        synchronized (STUDIES_IN_PROGRESS) {
            moveFilesToSessionFolders(studyUid, STUDIES_IN_PROGRESS.get(id));
            STUDIES_IN_PROGRESS.remove(id);
        }
    }

    /**
     * 0000H is success and FF00H pending; any other status is logged.
     */
    private void checkStatus(CMoveItemResponse response) {
        try {
            int status = response.getResponse().getStatus();
            if (status != 0 && status != 0xFF00) {
                LOG.error("C-MOVE to {}@{}:{} completed with Status {}H", cfg.getRemoteAET(), cfg.getRemoteHost(),
                        cfg.getRemotePort(), String.format("%04X", status));
            }
        } catch (Exception e) {
            LOG.error("Failed to check C-MOVE status", e);
        }
    }

    /**
     * Without waiting sessions the files stay in the shared folder.
     */
    private void moveFilesToSessionFolders(String studyUid, Set<String> sessionIds) {
        if (sessionIds == null || sessionIds.isEmpty()) {
            return;
        }
        Path studyDir = getStudyDir(studyUid, "");
        for (String sessionId : sessionIds) {
            PathUtils.copyDirectories(studyDir, getStudyDir(studyUid, sessionId));
        }
        PathUtils.deleteDirectories(studyDir);
    }
}
