/*
 * Builds the cache key that identifies a prepared image as study, series, instance and storage
 * identifiers joined by underscores. When session caching is enabled, the HTTP session id goes in
 * front of the key. The four-argument overload reads that session id from the current Spring
 * Security authentication and delegates to the five-argument overload, which normalises the series
 * and instance UIDs through UidUtils before joining.
 */
package com.ellerel.meddream.cache.service;

import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.UidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class CacheKeyGenerator {

  private static final Logger log = LoggerFactory.getLogger(CacheKeyGenerator.class);

  private final CachePreparationProperties cachePreparationProperties;

  public CacheKeyGenerator(CachePreparationProperties cachePreparationProperties) {
    this.cachePreparationProperties = cachePreparationProperties;
  }

  public String getCacheKey(String studyUid, String seriesUid, String imageUid, String storageId) {
    String sessionId = null;
    // The session lookup runs only when session caching is enabled. The current authentication's
    // details must then be a SessionDetails, or the cast fails.
    if (cachePreparationProperties.isUseSessionCache()) {
      SessionDetails sessionDetails = (SessionDetails) SecurityContextHolder.getContext()
          .getAuthentication().getDetails();
      sessionId = sessionDetails.getHttpSessionId();
    }
    return getCacheKey(studyUid, seriesUid, imageUid, storageId, sessionId);
  }

  public String getCacheKey(String studyUid, String seriesUid, String imageUid, String storageId,
      String sessionId) {
    try {
      String instanceUID = UidUtils.getSopInstanceUid(imageUid);
      String seriesUID = UidUtils.getSeriesInstanceUid(seriesUid);

      // Example: session "s1", study "1.2", normalised series "3.4", instance "5.6" and storage
      // "pacs" give "s1_1.2_3.4_5.6_pacs". A null sessionId is joined as the text "null". When the
      // flag is off, any passed sessionId is ignored.
      if (cachePreparationProperties.isUseSessionCache()) {
        return sessionId + "_" + studyUid + "_" + seriesUID + "_" + instanceUID + "_" + storageId;
      }
      return studyUid + "_" + seriesUID + "_" + instanceUID + "_" + storageId;
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      throw e;
    }
  }
}
