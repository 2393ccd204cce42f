/*
 * Handles the gateway's cache-clear events by deleting matching files or directories under the
 * configured DICOM cache directory. pushEvent maps each event type to a study, series, image or
 * "struct" path built by getCachedPath, and to a PathRemover strategy that removeSilently applies.
 * Removal failures are logged rather than thrown, but an unusable cache directory setting still
 * throws OrthancPluginException from getCachedPath. When no cache directory is configured, no
 * event deletes anything.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.Event.CacheKey;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.gateway.sdk.common.model.Event.EventType.CACHED_IMAGE_CLEAR;
import static com.ellerel.gateway.sdk.common.model.Event.EventType.CACHED_SERIES_CLEAR;
import static com.ellerel.gateway.sdk.common.model.Event.EventType.CACHED_STRUCTURE_CLEAR;
import static com.ellerel.gateway.sdk.common.model.Event.EventType.CACHED_STUDY_CLEAR;

public class EventImp implements EventAPI {

  private final static Logger LOG = LoggerFactory.getLogger(EventImp.class);

  private final PluginConfiguration cfg;

  public EventImp(PluginConfiguration cfg) {
    this.cfg = cfg;
  }

  /**
   * Implements {@link EventAPI#pushEvent(Event, ExtraParameters)} from Gateway
   */
  @Override
  public void pushEvent(Event event, ExtraParameters extraParameters) {
    // A study clear targets the whole <cache>/<studyUid> directory but keeps its "struct"
    // subfolder. When cacheDicomFiles is true a missing directory is skipped; when it is false,
    // removal is still attempted and any resulting exception is logged as a warning.
    if (event.getType() == CACHED_STUDY_CLEAR) {
      CacheKey key = (CacheKey) event.getData();

      removeSilently(this::exceptStruct, key.studyUid, null, null, cfg.isCacheDicomFiles());
    }

    // With a null imageUid this resolves to the series directory; with an imageUid set it resolves
    // to the <imageUid>.dcm file inside it.
    if (event.getType() == CACHED_SERIES_CLEAR || event.getType() == CACHED_IMAGE_CLEAR) {
      CacheKey key = (CacheKey) event.getData();
      removeSilently(this::blindly, key.studyUid, key.seriesUid, key.imageUid, cfg.isCacheDicomFiles());
    }

    // Always targets <cache>/<studyUid>/struct with fileIsExpected true, so a missing struct
    // folder is only logged at debug level.
    if (event.getType() == CACHED_STRUCTURE_CLEAR) {
      CacheKey key = (CacheKey) event.getData();
      removeSilently(this::blindly, key.studyUid, "struct", null, true);
    }
  }

  // Common code for all delete operations
  private void removeSilently(PathRemover worker, String studyUid, String seriesUid, String imageUid, boolean fileIsExpected) {
    // Path construction happens outside the try, so an OrthancPluginException from a bad base
    // directory reaches the caller.
    Path p = getCachedPath(studyUid, seriesUid, imageUid);
    if (p != null) {
      if (fileIsExpected && Files.notExists(p)) {
        LOG.debug("Missing or inaccessible: '{}'", p);
        return;
      }
      try {
        // A false result means the remover deliberately kept the path, as exceptStruct does when
        // it finds a struct folder or hits an error.
        if (worker.remove(p)) {
          LOG.debug("Deleted from cache: '{}'", p);
        } else
          LOG.debug("Not deleted from cache: '{}'", p);
      } catch (Exception e) {
        LOG.warn("Failed to remove '{}'", p, e);
      }
    }
  }

  /**
   * Deletes the given file or directory unconditionally.
   */
  private boolean blindly(Path p) throws IOException {
    FileUtils.forceDelete(p.toFile());
    return true;
  }

  /**
   * Study is a whole directory. But its "struct" subfolder should be left as is
   */
  private boolean exceptStruct(Path dir) throws IOException {
    // Atomic holders are used because the lambda below needs effectively final references that it
    // can still update.
    AtomicBoolean foundStruct = new AtomicBoolean(false);
    AtomicBoolean foundError = new AtomicBoolean(false);
    // A depth of 1 yields the directory itself plus its direct children; the filter drops the
    // directory. Try-with-resources closes the stream. A nonexistent dir makes Files.walk throw,
    // and removeSilently logs that.
    try (Stream<Path> paths = Files.walk(dir, 1)) {
      paths.filter(f -> !dir.equals(f)).forEach(f -> {
        if ("struct".equals(f.getFileName().toString())) {
          foundStruct.set(true);
        } else {
          try {
            FileUtils.forceDelete(f.toFile());
          } catch (IOException e) {
            // Only the first failure in the directory is logged; the flag also stops the directory
            // itself from being deleted.
            if (!foundError.get()) {
              LOG.warn("Failed to remove '{}', suppressing further warnings in this directory", f, e);
              foundError.set(true);
            }
          }
        }
      });
    }
    // For a study holding series folders A and B plus struct, A and B are deleted, struct stays,
    // and the method returns false.
    if (!foundStruct.get() && !foundError.get()) {
      FileUtils.forceDelete(dir.toFile());
      return true;
    }
    return false;
  }

  /**
   * Get {@link Path} composed from {@link PluginConfiguration#getDicomCacheDirectory()} and supplied arguments
   * @return full {@link Path} or null, if {@link PluginConfiguration#getDicomCacheDirectory()} is null
   * @throws OrthancPluginException if {@link PluginConfiguration#getDicomCacheDirectory()} is unacceptable
   */
  Path getCachedPath(String studyUid, String seriesUid, String imageUid) {
    String cacheDirectory = cfg.getDicomCacheDirectory();
    if (cacheDirectory == null) {
      return null;
    }
    Path dir;
    try {
      // Any "file:" prefix is treated as a URI. Paths.get(URI) needs an absolute file URI such as
      // "file:/var/cache", otherwise the catch below fires.
      if (cacheDirectory.startsWith("file:")) {
        dir = Paths.get(new URI(cacheDirectory));
      } else {
        dir = Paths.get(cacheDirectory);
      }
    } catch (Exception e) {
      LOG.error("Failed to construct a path from base={}, study={}, series={}, image={}", cfg.getDicomCacheDirectory(),
          studyUid, seriesUid, imageUid, e);
      throw new OrthancPluginException("Orthanc plugin: cache not cleaned, please check dicomCacheDirectory setting");
    }
    // Null parts are skipped. Study "1.2", series "3.4" and image "5" give <base>/1.2/3.4/5.dcm; a
    // null series with image "5" gives <base>/1.2/5.dcm.
    if (studyUid != null) {
      dir = dir.resolve(studyUid);
    }
    if (seriesUid != null) {
      dir = dir.resolve(seriesUid);
    }
    if (imageUid != null) {
      dir = dir.resolve(imageUid + ".dcm");
    }
    LOG.debug("About to delete from plugin cache: base={}, study={}, series={}, image={} --> full path is {}",
        cfg.getDicomCacheDirectory(), studyUid, seriesUid, imageUid, dir);
    return dir;
  }

}
