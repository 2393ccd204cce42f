/*
 * Clears cached study structure files from disk when a cache-clear event arrives. pushEvent acts
 * only on CACHED_STRUCTURE_CLEAR events and takes the study uid from the event's CacheKey.
 * deleteStructureRelatedFiles then resolves the cache directory from the configuration and removes
 * the study's entry under it, logging instead of rethrowing any failure.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventApiImpl implements EventAPI {
  private static final Logger log = LoggerFactory.getLogger(EventApiImpl.class);
  final PluginConfiguration configuration;

  public EventApiImpl(PluginConfiguration configuration) {
    this.configuration = configuration;
  }


  /**
   * Deletes file structure from cache
   *
   * @param event           Event object with event type, study uid and category
   * @param extraParameters Extra parameters
   */
  @Override
  public void pushEvent(Event event, ExtraParameters extraParameters) {
    // Any other event type is ignored without logging.
    if (Event.EventType.CACHED_STRUCTURE_CLEAR == event.getType()) {
      Event.CacheKey key = (Event.CacheKey) event.getData();
      try {
        deleteStructureRelatedFiles(key.studyUid);
      } catch (Exception e) {
        log.error("Error while deleting structure cache for {}", key, e);
      }
    }
  }

  /**
   * Delete study and/or series structure related files
   *
   * @throws IOException        IO exception
   * @throws URISyntaxException URI syntax exception
   */
  private void deleteStructureRelatedFiles(String uid) throws IOException, URISyntaxException {
    String cacheDirStr = configuration.getCacheDirectory();
    Path cacheDir;
    if (cacheDirStr.startsWith("file:")) {
      cacheDir = Paths.get(new URI(cacheDirStr));
    } else {
      cacheDir = Paths.get(cacheDirStr);
    }
    // The uid names a direct child of the cache directory, so /var/cache with uid 1.2.3 resolves
    // to /var/cache/1.2.3.
    Path path = cacheDir.resolve(uid);
    // A path that does not exist only produces a warning, so clearing the same study twice is
    // harmless.
    if (Files.notExists(path)) {
      log.warn("Object already gone: {}", path);
      return;
    }
    // forceDelete removes a directory and all of its contents, or a single file, and throws
    // IOException if deletion fails.
    FileUtils.forceDelete(path.toFile());
    log.debug("Deleted structure cache for '{}'", path);
  }
}
