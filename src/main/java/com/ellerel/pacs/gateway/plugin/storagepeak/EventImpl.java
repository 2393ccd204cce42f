/*
 * Deletes cached DICOM data under the plugin cache directory in response to gateway events. A
 * destroyed HTTP session stops that session's C-MOVE transfers and removes its cache folders. A
 * study or series clear removes the matching folders and drops the study's active change record.
 * An image clear removes the matching .dcm file. Candidate paths are built from the root, an
 * optional session folder, and the study, series and instance values. When UIDs are combined with
 * ids, a second candidate also uses the plain UID form of the study value.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.storagepeak.qr.CMove;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.PathUtils;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.UidDbId;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventImpl extends BaseAPI implements EventAPI {
    private static final Logger LOG = LoggerFactory.getLogger(EventImpl.class);
    private final Path rootDir;

    public EventImpl(PluginConfiguration cfg) {
        super(cfg);
        this.rootDir = cfg.getCacheDir();
    }

    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        // Without a cache directory there is nothing to delete, so every event is ignored.
        if(rootDir == null) {
            return;
        }
        if (event.getType() == Event.EventType.HTTP_SESSION_DESTROY) {
            // Session cleanup runs only when C-MOVE is enabled and session caching is on; other
            // configurations skip this event.
            if(cMove.isEnabled() && cfg.isUseSessionCache()) {
                // For this event type the data is the session id string, and an empty id ends
                // processing.
                String sessionId = (String) event.getData();
                if(CommonUtil.isEmpty(sessionId)){
                    return;
                }
                LOG.debug("Clean plugin session:{}, {}", sessionId, cfg);
                // Stops the session's transfers, then deletes its cache folder and, if per-session
                // study-update caching is on, its study-update folder as well.
                CMove.stopCMove(sessionId);
                PathUtils.deleteDirectories(cfg.getCacheDir().resolve(sessionId));
                if(cfg.isUseSessionStudyUpdateCache()){
                    PathUtils.deleteDirectories(cfg.getStudyUpdateCacheDir().resolve(sessionId));
                }
            }
        }
        else if (event.getType() == Event.EventType.CACHED_STUDY_CLEAR
                || event.getType() == Event.EventType.CACHED_SERIES_CLEAR) {
            removeDirectoryFromCache((Event.CacheKey)event.getData());
        }
        else if (event.getType() == Event.EventType.CACHED_IMAGE_CLEAR) {
            removeFileFromCaches((Event.CacheKey)event.getData());
        }
    }

    /**
     * Deletes every existing candidate file and logs a warning if none was removed, which also
     * covers the case where no candidate path exists.
     */
    private void removeFileFromCaches(Event.CacheKey key) {
        AtomicBoolean removed = new AtomicBoolean(false);
        getCachedPath(key.sessionId, key.studyUid, key.seriesUid, key.imageUid).forEach(e -> {
            if(PathUtils.deleteFile(e)) {
                removed.set(true);
                LOG.debug("Removed file:{}", e);
            }
        });
        if(!removed.get()) {
            LOG.warn("No file was deleted {}", key);
        }
    }

    /**
     * The active change record is removed once per existing candidate path, so it is left in place
     * when no path exists, and removed twice with the same arguments when both candidates exist.
     */
    private void removeDirectoryFromCache(Event.CacheKey key) {
        AtomicBoolean removed = new AtomicBoolean(false);
        getCachedPath(key.sessionId, key.studyUid, key.seriesUid, key.imageUid).forEach(e -> {
            if(PathUtils.deleteDirectories(e)) {
                removed.set(true);
                LOG.debug("Removed directory:{}", e);
            }
            studyChanges.removeActiveChange(key.studyUid, key.sessionId);
        });
        if(!removed.get()) {
            LOG.warn("No directory was deleted {}", key);
        }
    }

    /**
     * Collects the direct path and, with combined UID/id naming, the path built from
     * UidDbId.getUid of the study value, then keeps only the paths that exist.
     */
    private List<Path> getCachedPath(final String sessionId, final String studyUidId, final String seriesUid, final String instanceUid) {
        List<Path> files = new ArrayList<>();
        files.add(getCachedItemPath(sessionId, studyUidId, seriesUid, instanceUid));
        if(cfg.isCombineUidWithId()) {
            files.add(getCachedItemPath(sessionId, UidDbId.getUid(studyUidId), seriesUid, instanceUid));
        }
        files = files.stream().filter(PathUtils::pathExist).toList();
        LOG.debug("About to delete from plugin cache: base={}, session={}, study={}, series={}, image={} --> full path is {}",
                rootDir, sessionId, studyUidId, seriesUid, instanceUid, files);
        return files;
    }

    /**
     * Example: with session caching on, session s1, study 1.2, series 3.4 and instance 5.6 give
     * root/s1/1.2/3.4/5.6.dcm. Empty parts are skipped, so a series clear with no instance gives
     * the series folder. A named instance whose file is missing gives null.
     */
    private Path getCachedItemPath(final String sessionId, final String studyUidId, final String seriesUid, final String instanceUid) {
        Path uidPath = rootDir;
        if(cfg.isUseSessionCache()) {
            if(!CommonUtil.isEmpty(sessionId)) {
                uidPath = uidPath.resolve(sessionId);
            }
        }
        for(String dir : Arrays.asList(studyUidId, seriesUid)) {
            if(!CommonUtil.isEmpty(dir)) {
                uidPath = uidPath.resolve(dir);
            }
        }
        if(!CommonUtil.isEmpty(instanceUid)) {
            uidPath = uidPath.resolve(instanceUid+".dcm");
            if(!PathUtils.pathExist(uidPath)) {
                uidPath = null;
            }
        }
        return uidPath;
    }
}
