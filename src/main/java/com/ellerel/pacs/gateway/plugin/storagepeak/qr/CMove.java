/*
 * Runs DICOM C-MOVE retrievals of whole studies or single series from a configured remote node
 * into a local cache directory, and finds where the retrieved instance files land. moveStudyData
 * records each request in a static map shared by every instance, keyed by configuration id, study
 * and series, and starts one background thread per new entry. That thread waits for pending cache
 * removals, associates, sends the move, copies the results into per-session folders and then drops
 * the entry. Callers build candidate file paths and poll them with waitPath, while
 * removeCacheStudyFiles and stopCMove clear the cache or detach sessions.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.qr;

import static com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil.isEmpty;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CMoveItemResponse;
import com.garberex.dicom.scu.CMoveSCUFactory;
import com.garberex.dicom.scu.MultiCMoveSCU;
import com.garberex.dicom.scu.impl.BasicAssociationRequest;
import com.garberex.dicom.scu.impl.BasicSCUPresentationContext;
import com.garberex.log.DefaultJdtLogger;
import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.storagepeak.StoragePeakPluginException;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.PathUtils;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.ThreadUtils;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.UidDbId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one plugin configuration, but the in-progress and removal registries are static, so all
 * instances share them and tell configurations apart by the cfg.getId() prefix in each key.
 */
@Getter
public class CMove {

    private static final Logger LOG = LoggerFactory.getLogger(CMove.class);

    /**
     * Note that the study may equal to UidId!!!
     */
    private static final Map<String, StudyItem> STUDIES_IN_PROGRESS = new ConcurrentHashMap<>();

    /**
     * Keys of the form id_sessionId for cache deletions still running; new moves for the same
     * study or series wait until their key is gone.
     */
    private static final Set<String> STUDIES_REMOVE_IN_PROGRESS = ConcurrentHashMap.newKeySet();

    private final PluginConfiguration cfg;

    /**
     * Fixed at construction; when false, moveStudyData does nothing and moveInProgress always
     * returns false.
     */
    private final boolean enabled;

    /**
     * Aligns the DICOM library log level with the most detailed level enabled for this logger
     */
    public CMove(PluginConfiguration cfg) {
        this.cfg = cfg;

        // The checks run from least to most detailed and each one overwrites the previous setLevel
        // call, so only the last enabled level stays in effect.
        if (LOG.isErrorEnabled()) {
            DefaultJdtLogger.setLevel(5);
        }
        if (LOG.isWarnEnabled()) {
            DefaultJdtLogger.setLevel(4);
        }
        if (LOG.isInfoEnabled()) {
            DefaultJdtLogger.setLevel(3);
        }
        if (LOG.isDebugEnabled()) {
            DefaultJdtLogger.setLevel(2);
        }
        if (LOG.isTraceEnabled()) {
            DefaultJdtLogger.setLevel(1);
        }
        enabled = cfg.configured();
    }

    public static Map<String, StudyItem> getStudiesInProgress() {
        return STUDIES_IN_PROGRESS;
    }

    /**
     * Retrieve study and series files
     */
    public void moveStudyData(String studyUidId, String seriesUid, String sessionId) {
        if (!enabled || isEmpty(studyUidId)) {
            return;
        }

        StudyItem studyItem;
        boolean startMove;

        // Lookup and registration happen under one lock so two callers can't both see a missing
        // entry and both start a move.
        synchronized (STUDIES_IN_PROGRESS) {
            // A running whole-study move already covers any series, so a series request joins it
            // instead of creating its own entry.
            String id = getId(studyUidId, "");
            studyItem = STUDIES_IN_PROGRESS.get(id);

            if (studyItem == null) { // Check for series
                id = getId(studyUidId, seriesUid);
                // With an empty seriesUid this key is the same as the study-wide key, so the
                // request becomes a study-wide entry.
                studyItem = STUDIES_IN_PROGRESS.computeIfAbsent(id, k -> new StudyItem(studyUidId, seriesUid));
            }
            studyItem.addSessionId(sessionId);
            // Returns true only for the first caller on a new entry, so each entry gets exactly
            // one transfer thread; later callers just add their session.
            startMove = studyItem.setNewUsedItem();
        }

        if (startMove) {
            StudyItem item = studyItem;
            final Thread thread = new Thread(() -> {
                // Runs before the transfer so fresh files are not deleted by a cache removal for
                // the same study or series that is still in progress.
                waitRemoveComplete(studyUidId, seriesUid, sessionId);
                moveStudyData(item);
            });
            thread.start();
        }
    }

    private void waitRemoveComplete(String studyUidId, String seriesUid, String sessionId) {
        String idStudy = getId(studyUidId, "") + "_" + sessionId;
        String idSeries = getId(studyUidId, seriesUid) + "_" + sessionId;

        // Checks both the study-wide and the series key for this session, because
        // removeCacheStudyFiles may have been called either way.
        if (STUDIES_REMOVE_IN_PROGRESS.contains(idStudy) || STUDIES_REMOVE_IN_PROGRESS.contains(idSeries)) {
            LOG.debug("Studies cached files remove in progress for storage:{}, session:{}, study:{}, series:{}",
                      cfg.getId(), sessionId, studyUidId, seriesUid);
            // Polls once a second until both keys are gone, the thread is interrupted, or
            // ThreadUtils.sleep returns false; the loop body is empty on purpose.
            while ((STUDIES_REMOVE_IN_PROGRESS.contains(idStudy) || STUDIES_REMOVE_IN_PROGRESS.contains(idSeries))
                   && !Thread.currentThread().isInterrupted() && ThreadUtils.sleep(1000)) {
            }

            LOG.debug("Studies cached files remove completed for storage:{}, session:{}, study:{}, series:{}",
                      cfg.getId(), sessionId, studyUidId, seriesUid);
        }
    }

    public boolean moveInProgress(String studyUidId, String seriesUid, String sessionId) {
        if (!enabled || isEmpty(studyUidId)) {
            return false;
        }
        synchronized (STUDIES_IN_PROGRESS) {
            String id = getId(studyUidId, "");
            // A move counts as in progress only if this session is still attached; after stopCMove
            // removes the session, this returns false even while the transfer runs.
            if (STUDIES_IN_PROGRESS.containsKey(id) && STUDIES_IN_PROGRESS.get(id).getSessionIds().contains(sessionId)) {
                return true;
            }

            id = getId(studyUidId, seriesUid);
            return STUDIES_IN_PROGRESS.containsKey(id) && STUDIES_IN_PROGRESS.get(id).getSessionIds().contains(sessionId);
        }
    }

    private String getId(String studyUidId, String seriesUid) {
        // For example, configuration "pacs1", study "1.2" and series "" give "pacs1_1.2_"; a null
        // series is concatenated as the text "null".
        return cfg.getId() + "_" + studyUidId + "_" + seriesUid;
    }

    /**
     * Get SCU
     */
    public MultiCMoveSCU getSCU() {
        String aeTitle = cfg.getLocalAET();
        // The local AET is passed twice, and the SCU is bound to the Study Root Query/Retrieve
        // MOVE SOP class.
        return CMoveSCUFactory.createMultiCMoveSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(), aeTitle,
                                                   aeTitle, SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
    }

    public void checkStatus(CMoveItemResponse response) {
        int operationStatus;
        try {
            operationStatus = response.getResponse().getStatus();
        } catch (Exception e) {
            throw new StoragePeakPluginException("Failed to check C-MOVE status", e);
        }

        // Statuses 0000H (success) and FF00H (pending) pass silently; warning codes are only
        // logged, and any other status throws so the move counts as failed.
        if ((operationStatus != 0) && (operationStatus != 0xFF00)) {
            String hexValue = String.format("%04X", operationStatus);
            // For example, status 0xB000 is formatted as "B000" and logged as a warning, while
            // 0xA700 falls to the error branch and throws.
            if ((operationStatus == 1) // 1
                || (operationStatus >= 256 && operationStatus < 511) // 256-510
                || (operationStatus >= 0xB000 && operationStatus < 0xBFFF)) { // Bxxx

                LOG.warn("C-MOVE completed with Warning {}H", hexValue);
            } else {
                LOG.error("C-MOVE to {}@{}:{} completed with Status {}H", cfg.getRemoteAET(), cfg.getRemoteHost(),
                          cfg.getRemotePort(), hexValue);

                throw new StoragePeakPluginException("Failed to C-MOVE");
            }
        }
    }

    public void moveStudy(MultiCMoveSCU scu, StudyItem studyItem) {
        String studyUid = getUidByConfig(studyItem);
        String seriesUid = studyItem.getSeriesUid();

        try {
            DicomObject identifier = new DicomObject();

            if (cfg.isCMoveExplicit()) {
                // Tag (0002,0010) Transfer Syntax UID is set only in explicit mode, matching the
                // explicit presentation context proposed in moveStudyData.
                identifier.setString(0x00020010, TransferSyntax.ExplicitVRLittleEndianUID.getValue(), 0);
            }

            if (!isEmpty(seriesUid)) {
                // Tag (0008,0052) Query/Retrieve Level is SERIES together with (0020,000E) Series
                // Instance UID when a series is given, otherwise STUDY; (0020,000D) Study Instance
                // UID is always set.
                identifier.setString(0x80052, "SERIES", 0);
                identifier.setString(0x20000E, seriesUid, 0);
            } else {
                identifier.setString(0x80052, "STUDY", 0);
            }

            identifier.setString(0x20000D, studyUid, 0);

            // In combined mode the numeric id part of the study key is also sent, in the
            // configured tag, next to the plain UID.
            if (cfg.isCombineUidWithId() && cfg.getTagIdItem() != null) {
                identifier.setString_ge(cfg.getTagIdItem().group(), cfg.getTagIdItem().element(),
                                        Long.toString(studyItem.getUidDbId().getId()), 0);
            }

            // Each response goes through checkStatus; an exception thrown there ends up in the
            // catch below and is logged, not passed on.
            scu.executeMove(identifier, this::checkStatus);

            LOG.debug("Finished C-MOVE storage:{}, study:{}, series:{}", cfg.getId(), studyUid, seriesUid);
        } catch (Exception e) {
            LOG.error("Failed to C-MOVE study:{}, config:{}", studyItem, cfg, e);
        }
    }

    private void moveStudyData(StudyItem studyItem) {
        String studyUidId = studyItem.getStudyUidId();
        MultiCMoveSCU scu = getSCU();
        // Holds the remote AET, even though the message below labels it "local AET".
        String aeTitle = cfg.getRemoteAET();

        LOG.debug("Starting C-MOVE storage:{}, study:{}, series:{}, local AET:{}", cfg.getId(), studyUidId,
                  studyItem.getSeriesUid(), aeTitle);

        try {
            scu.addSCUProgressListener(event -> LOG.trace("Performing CMove storage:{}, study:{}", cfg.getId(),
                                                          event.getMessage()));
            AssociationResult associationResult;
            if (cfg.isCMoveExplicit()) {
                BasicAssociationRequest basicAssociationRequest = new BasicAssociationRequest();
                // Proposes one presentation context, id 1, for the MOVE SOP class with explicit VR
                // little endian only.
                basicAssociationRequest.addPresentationContext(new BasicSCUPresentationContext(1,
                                                                                               SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID,
                                                                                               TransferSyntax.ExplicitVRLittleEndianUID));

                associationResult = scu.associate(basicAssociationRequest);
            } else {
                scu.createAssociationRequest();
                associationResult = scu.associate();
            }

            if (!associationResult.isAccepted()) {
                LOG.error("C-MOVE study:{}, association not accepted for config:{}", studyUidId, cfg);
            } else {
                moveStudy(scu, studyItem);
            }
        } catch (Exception e) {
            LOG.error("Failed association for C-MOVE study:{}, config:{}", studyUidId, cfg);
        } finally {
            try {
                scu.release();
            } catch (Exception e) {
                LOG.trace("Failed to release association for C-MOVE study:{}, config:{}", studyUidId, cfg, e);
            }
        }

        // Runs even when the association or the move failed, so any files already in the shared
        // cache folder are still handed to the sessions and the shared copy is deleted.
        moveFilesToSessionFolders(studyItem);

        // Removing the entry last lets the next request for this key start a fresh move; the key
        // matches the one built at registration because the item keeps its own seriesUid.
        synchronized (STUDIES_IN_PROGRESS) {
            STUDIES_IN_PROGRESS.remove(getId(studyUidId, studyItem.getSeriesUid()));
        }
    }

    private String getUidByConfig(StudyItem studyItem) {
        if (cfg.isCombineUidWithId()) {
            // In combined mode the cache folders are named by the plain UID part, not by the full
            // study key.
            return studyItem.getUidDbId().getUid();
        }
        return studyItem.getStudyUidId();
    }

    private Path getCurrentFolderPathPart(String uid, StudyItem studyItem) {
        Path sourcePath = Paths.get(uid);

        String seriesUid = studyItem.getSeriesUid();
        if (!isEmpty(seriesUid)) {
            sourcePath = sourcePath.resolve(seriesUid);
        }

        return sourcePath;
    }

    /**
     * Copies cacheDir/uid[/series] into cacheDir/sessionId/uid[/series] for each attached session,
     * then deletes the shared source; with no sessions the source is only deleted.
     */
    public void moveFilesToSessionFolders(StudyItem studyItem) {
        if (!cfg.isUseSessionCache()) {
            return;
        }

        String uid = getUidByConfig(studyItem);
        Path sourcePathPart = getCurrentFolderPathPart(uid, studyItem);
        Path sourcePath = cfg.getCacheDir().resolve(sourcePathPart);

        // Path components come from request values, so a source that normalizes outside the cache
        // directory, or to the directory itself, is skipped.
        if (!isInsideCacheDir(sourcePath)) {
            LOG.warn("Skip moving storage:{}, study:{} outside of cache directory", cfg.getId(), uid);
            return;
        }

        if (!studyItem.getSessionIds().isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Move storage:{}, study:{} to session directories:{}", cfg.getId(), uid, studyItem.getSessionIds());
            }
            studyItem.getSessionIds()
                           .forEach(sessionId -> {
                               Path targetPath = cfg.getCacheDir().resolve(sessionId).resolve(sourcePathPart);
                               if (isInsideCacheDir(targetPath)) {
                                   PathUtils.copyDirectories(sourcePath, targetPath);
                               } else {
                                   LOG.warn("Skip moving storage:{}, study:{} outside of cache directory", cfg.getId(), uid);
                               }
                           });
        }

        PathUtils.deleteDirectories(sourcePath);
    }

    /**
     * Only detaches the session: running transfers go on, but their files are no longer copied
     * into that session's folder.
     */
    public static void stopCMove(String sessionId) {
        synchronized (STUDIES_IN_PROGRESS) {
            STUDIES_IN_PROGRESS.values().forEach(item -> item.getSessionIds().remove(sessionId));
        }
    }

    public List<Path> getPossibleFilesPaths(String studyUidId, String seriesUid, String instanceUid, String sessionId) {
        List<Path> files = new ArrayList<>();

        // For example, instance "1.2.3" gives the file name "1.2.3.dcm".
        String fileNameId = instanceUid + ".dcm";

        // In combined mode the plain UID path is added first; getExistingFilePath takes the first
        // readable match, so it wins over the full-key path.
        if (cfg.isCombineUidWithId()) {
            String studyUid = UidDbId.getUid(studyUidId);
            if (cfg.isUseSessionCache()) {
                files.add(cfg.getCacheDir().resolve(sessionId).resolve(studyUid).resolve(seriesUid).resolve(fileNameId));
            } else {
                files.add(cfg.getCacheDir().resolve(studyUid).resolve(seriesUid).resolve(fileNameId));
            }
        }

        if (cfg.isUseSessionCache()) {
            files.add(cfg.getCacheDir().resolve(sessionId).resolve(studyUidId).resolve(seriesUid).resolve(fileNameId));
        } else {
            files.add(cfg.getCacheDir().resolve(studyUidId).resolve(seriesUid).resolve(fileNameId));
        }

        // Throws if any candidate escapes the cache directory, not just that one, so no path is
        // returned when a request value is unsafe.
        for (Path file : files) {
            if (!isInsideCacheDir(file)) {
                LOG.error("File path outside of cache directory for storage:{}, file:{}", cfg.getId(), file);
                throw new StoragePeakPluginException("Invalid file path");
            }
        }
        return files;
    }

    private boolean isInsideCacheDir(Path path) {
        Path base = cfg.getCacheDir().toAbsolutePath().normalize();
        Path target = path.toAbsolutePath().normalize();
        // normalize removes ".." parts, so with cache directory /c the path /c/s/../../x becomes
        // /x and is rejected; the cache directory itself is rejected too.
        return target.startsWith(base) && !target.equals(base);
    }

    public Path getExistingFilePath(List<Path> files) {
        Optional<Path> file = files.stream().filter(item -> PathUtils.pathExist(item) && Files.isReadable(item)).findFirst();
        if (file.isPresent()) {
            LOG.debug("Found storage:{}, file:{}", cfg.getId(), file);
            return file.get();
        }
        return null;
    }

    /**
     * Wait for a file existence
     */
    public Path waitPath(List<Path> files) {
        // The do-while checks the candidates at least once before any sleep, even when the
        // deadline is already past.
        long finish = getEndTime(cfg.getTimeout());
        Path file;
        do {
            if ((file = getExistingFilePath(files)) != null) {
                return file;
            }
        } while (ThreadUtils.sleep(cfg.getRetryDelay()) && finish > System.currentTimeMillis() && !Thread.currentThread()
                                                                                                         .isInterrupted());

        LOG.error("PACS query timed out for storage:{}, files: {}", cfg.getId(), files);
        throw new StoragePeakPluginException("PACS query timed out");
    }

    private long getEndTime(long timeout) {
        if (timeout <= 0) {
            // A zero or negative timeout turns into Integer.MAX_VALUE milliseconds, about 24.8
            // days, which works as no practical limit.
            timeout = Integer.MAX_VALUE;
        }
        return System.currentTimeMillis() + timeout;
    }

    /**
     * Clears the shared registries for every configuration; running threads still try to remove
     * their own entries when they finish.
     */
    public static void clean() {
        STUDIES_IN_PROGRESS.clear();
        STUDIES_REMOVE_IN_PROGRESS.clear();
    }

    public void removeCacheStudyFiles(String sessionId, String studyUidId, String seriesUid) {
        String id = getId(studyUidId, seriesUid) + "_" + sessionId;
        // Marks the deletion so waitRemoveComplete in a new move for this study or series and
        // session blocks until it ends.
        STUDIES_REMOVE_IN_PROGRESS.add(id);

        getPossibleDirectoriesPaths(studyUidId, seriesUid, sessionId).forEach(dirPath -> {
            if (PathUtils.deleteDirectories(dirPath)) {
                LOG.debug("Remove directory:{}", dirPath);
            }
        });

        STUDIES_REMOVE_IN_PROGRESS.remove(id);
    }

    private List<Path> getPossibleDirectoriesPaths(String studyUidId, String seriesUid, String sessionId) {
        List<Path> files = new ArrayList<>();
        // Covers up to four base folders: the full key and, in combined mode, the plain UID, each
        // shared and, if a session is given, per session.
        files.add(cfg.getCacheDir().resolve(studyUidId));

        if (sessionId != null) {
            files.add(cfg.getCacheDir().resolve(sessionId).resolve(studyUidId));
        }

        if (cfg.isCombineUidWithId()) {
            String uid = UidDbId.getUid(studyUidId);
            files.add(cfg.getCacheDir().resolve(uid));

            if (sessionId != null) {
                files.add(cfg.getCacheDir().resolve(sessionId).resolve(uid));
            }
        }

        List<Path> paths = isEmpty(seriesUid) ? files : files.stream().map(file -> file.resolve(seriesUid)).toList();

        // Unlike getPossibleFilesPaths, unsafe paths are dropped silently here instead of causing
        // an exception.
        return paths.stream().filter(this::isInsideCacheDir).toList();
    }
}
