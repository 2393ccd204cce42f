/*
 * Handles host events by deleting entries from the plugin's on-disk DICOM cache. A session-destroy
 * event removes that session's whole directory, but only when session caching is on. A study,
 * series or image clear event builds a path from the event's cache key, in the form
 * root/session/study/series/image.dcm, and deletes it. Failures are logged and never rethrown to
 * the caller.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Minimalistic EventAPI implementation, primarily for plugin cache cleanup.
 */
public class EventApiImpl implements EventAPI {

    private static final Logger LOG = LoggerFactory.getLogger(EventApiImpl.class);

    private final FileSystemWrapper filesystem = new FileSystemWrapper();
    private final PluginConfiguration pluginConfiguration;

    public EventApiImpl(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public void pushEvent(final Event event, final ExtraParameters extraParameters) {
        // When session caching is off, there is no per-session directory to remove, so
        // session-destroy events are ignored.
        if (event.getType() == Event.EventType.HTTP_SESSION_DESTROY) {
            if (Boolean.TRUE.equals(this.pluginConfiguration.getUseSessionCache())) {
                // The event data is taken as the session id, and the null UIDs keep the path at
                // the session directory.
                this.removeFromCache((String) event.getData(), /* null completely purges session directory */ null, null, null);
            }
        } else if (event.getType() == Event.EventType.CACHED_STUDY_CLEAR || event.getType() == Event.EventType.CACHED_SERIES_CLEAR || event.getType() == Event.EventType.CACHED_IMAGE_CLEAR) {
            // For these three event types, the event data must be a CacheKey. The same removal
            // path serves all of them, and depth comes from which UIDs are non-null.
            Event.CacheKey key = (Event.CacheKey) event.getData();

            this.removeFromCache(key.sessionId, key.studyUid, key.seriesUid, key.imageUid);
        }
    }

    /**
     * Each non-null UID adds one level in a fixed order, and a null one skips its level. For
     * example, with session caching on, session "s1" and study "1.2" and no series or image
     * resolve to root/s1/1.2.
     */
    private void removeFromCache(final String sessionId, final String studyUid, final String seriesUid, final String imageUid) {
        // Without a configured cache directory nothing is deleted and only a warning is logged.
        if (CommonUtils.isEmpty(this.pluginConfiguration.getDicomCacheDirectory())) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("EventAPI is enabled for plugin {}, also requires dicomCacheDirectory (currently {})", CommonUtils.getDump(this.pluginConfiguration.getId()), CommonUtils.getDump(this.pluginConfiguration.getDicomCacheDirectory()));
            }
            return;
        }

        Path cacheDirBase = Cache.getCacheRoot(this.pluginConfiguration.getDicomCacheDirectory(), this.pluginConfiguration.getId(), Boolean.TRUE.equals(this.pluginConfiguration.getUseSessionCache()));

        try {
            Path cacheDir = cacheDirBase;

            if (LOG.isDebugEnabled()) {
                LOG.debug("About to delete from plugin cache: base={}, session={} (useSessionCache={}), study={}, series={}, image={}", cacheDirBase, CommonUtils.getDump(sessionId), Boolean.TRUE.equals(this.pluginConfiguration.getUseSessionCache()) ? "true" : "false", CommonUtils.getDump(studyUid), CommonUtils.getDump(seriesUid), CommonUtils.getDump(imageUid));
            }

            if (Boolean.TRUE.equals(this.pluginConfiguration.getUseSessionCache())) {
                // A null session id makes resolve throw here, and the catch below logs that error.
                cacheDir = cacheDir.resolve(sessionId);
            }

            if (studyUid != null) {
                cacheDir = cacheDir.resolve(studyUid);
            }

            if (seriesUid != null) {
                cacheDir = cacheDir.resolve(seriesUid);
            }

            if (imageUid != null) {
                cacheDir = cacheDir.resolve(imageUid + ".dcm");
            }

            // Nothing is deleted when the resolved path is absent.
            if (this.tryToRemove(cacheDir.toFile())) {
                LOG.debug("Deleted from cache: {}", cacheDir);
            }
        } catch (Exception e) {
            // Every failure, including IOException from forceDelete, is swallowed here after
            // logging, so event delivery never fails.
            LOG.error("Error while deleting from plugin cache: base={}, session={}, study={}, series={}, image={}", cacheDirBase, CommonUtils.getDump(sessionId), CommonUtils.getDump(studyUid), CommonUtils.getDump(seriesUid), CommonUtils.getDump(imageUid), e);
        }
    }

    /**
     * Returns false with a warning when the path is missing or inaccessible. Otherwise it deletes
     * the path through the wrapper's forceDelete and returns true, and IOException from the delete
     * propagates to the caller.
     */
    private boolean tryToRemove(final File f) throws IOException {
        if (!this.filesystem.fileExists(f)) {
            LOG.warn("Missing or inaccessible: {}", f);
            return false;
        }

        this.filesystem.forceDelete(f);

        return true;
    }
}
