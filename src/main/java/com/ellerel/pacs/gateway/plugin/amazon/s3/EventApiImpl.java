/*
 * Handles cache-clear events by deleting the matching entry under the configured DICOM cache
 * directory. pushEvent reads a CacheKey from the event data and builds the path from it:
 * cacheDir/studyUid for a study, cacheDir/studyUid/seriesUid for a series, or
 * cacheDir/studyUid/seriesUid/imageUid.dcm for an image. It then passes that path to
 * deleteInScope. Any exception thrown inside the try blocks is logged and not rethrown.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventApiImpl implements EventAPI {
    private static final Logger log = LoggerFactory.getLogger(EventApiImpl.class);

    final PluginConfiguration configuration;

    public EventApiImpl(final PluginConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void pushEvent(final Event event, final ExtraParameters extraParameters) {
        // Event types other than these three pass through every branch and are ignored.
        if (Event.EventType.CACHED_STUDY_CLEAR == event.getType()) {
            final Event.CacheKey key = (Event.CacheKey) event.getData();
            try {
                deleteInScope(Paths.get(configuration.getDicomCacheDirectory(), key.studyUid), "study");
            } catch (final Exception e) {
                log.error("Error while deleting study cache for {}", key, e);
            }
        } else if (Event.EventType.CACHED_SERIES_CLEAR == event.getType()) {
            final Event.CacheKey key = (Event.CacheKey) event.getData();
            try {
                deleteInScope(Paths.get(configuration.getDicomCacheDirectory(), key.studyUid, key.seriesUid), "series");
            } catch (final Exception e) {
                log.error("Error while deleting series cache for {}", key, e);
            }
        } else if (Event.EventType.CACHED_IMAGE_CLEAR == event.getType()) {
            final Event.CacheKey key = (Event.CacheKey) event.getData();
            try {
                // An image maps to a single .dcm file. The study and series paths may be
                // directories, which forceDelete removes with their contents.
                deleteInScope(Paths.get(configuration.getDicomCacheDirectory(), key.studyUid,
                        key.seriesUid, key.imageUid + ".dcm"), "image");
            } catch (final Exception e) {
                log.error("Error while deleting image cache for {}", key, e);
            }
        }
    }

    private void deleteInScope(final Path path, final String scope) throws IOException {
        // A path that is already missing is only logged as a warning, so clearing the same key
        // twice does not raise.
        if (Files.notExists(path)) {
            log.warn("Object already gone: {}", path);
        } else {
            // forceDelete throws IOException when deletion fails, and pushEvent catches and logs
            // it.
            FileUtils.forceDelete(path.toFile());
            log.debug("Deleted {} cache: '{}'", scope, path);
        }
    }
}
