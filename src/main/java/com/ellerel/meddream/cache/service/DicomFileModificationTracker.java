/*
 * Decides whether a prepared cache file must be regenerated, returning true to refresh it. Only
 * storages with direct integration are checked by timestamp. A fake frame other than "0" is always
 * kept. Otherwise the prepared file's modification time is compared with the source DICOM image's
 * time, which is obtained through ImageGatewayWrapper.
 */
package com.ellerel.meddream.cache.service;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.util.UidUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * This bean exists only when com.ellerel.preparation.trackDicomModifications is true.
 */
@Service
@ConditionalOnProperty(name = "trackDicomModifications",
    havingValue = "true", prefix = "com.ellerel.preparation")
public class DicomFileModificationTracker {

  private static final Logger log = LoggerFactory.getLogger(DicomFileModificationTracker.class);

  private final ImageGatewayWrapper imageGatewayWrapper;

  public DicomFileModificationTracker(ImageGatewayWrapper imageGatewayWrapper) {
    this.imageGatewayWrapper = imageGatewayWrapper;
  }

  /**
   * filePath is the prepared file on disk. If reading its attributes or the gateway lookup fails,
   * the exception is caught below and the method falls through to return true.
   */
  public boolean isObsolete(CacheFile cacheFile, Path filePath) {
    try {

      if (!imageGatewayWrapper.isDirectIntegrationUsed(cacheFile.getStorageId())) {
        // modification times are compared for direct integrations only, others are always refreshed
        return true;
      }

      // avoid comparing the file date with fake frames
      String fakeFrameId = UidUtils.getFakeFrameId(cacheFile.getInstanceUid());
      // A null id means the instance is not a fake frame, and id "0" is compared like a normal
      // image. Both continue to the timestamp check.
      if (fakeFrameId != null && !"0".equals(fakeFrameId)) {
        // frame comparison is unnecessary
        // fake frame check is enough in such case
        return false;
      }

      ExtraParameters extraParameters = new ExtraParameters();
      // The cache file's session id is forwarded to the gateway as an extra parameter for the
      // attribute lookup.
      extraParameters.addParameter(ExtraParameters.Parameter.SESSION_ID, cacheFile.getSessionId());

      BasicFileAttributes preparedFileAttributes =
          Files.readAttributes(filePath, BasicFileAttributes.class);
      BasicFileAttributes dicomFileAttributes =
          imageGatewayWrapper.getImageAttributes(cacheFile.getStorageId(),
              cacheFile.getStudyUid(), UidUtils.getSeriesInstanceUid(cacheFile.getSeriesUid()),
              UidUtils.getSopInstanceUid(cacheFile.getInstanceUid()), extraParameters);

      // compare modification times
      if (dicomFileAttributes.lastModifiedTime()
          .compareTo(preparedFileAttributes.lastModifiedTime()) < 0) {
        return false;
      }

      // This point is reached only when the source time is equal to or later than the prepared
      // time, so equal timestamps also count as obsolete. Example: prepared at 10:00 and source at
      // 10:05 log an age of PT5M, and the method returns true.
      Duration age = Duration.between(preparedFileAttributes.lastModifiedTime().toInstant(),
          dicomFileAttributes.lastModifiedTime().toInstant());
      log.debug("File is outdated by {}, refreshing: {}", age, filePath);
    } catch (Exception e) {
      // Failures are only logged, so an unreadable file or an unreachable gateway leads to a
      // refresh rather than an error for the caller.
      log.error(e.getMessage(), e);
    }

    // refresh prepared version otherwise
    return true;
  }
}
