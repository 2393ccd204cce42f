/*
 * Selects a SearchAPI for a storage id and forwards study searches and lookups to it. Each lookup
 * method picks the first API in list order that accepts the id and throws ApiException if none
 * does. It then passes a clone of the caller's ExtraParameters with STORAGE_ID added. The PACS id
 * collection is only stored and handed back; the lookups do not consult it.
 */
package com.ellerel.meddream.cache.configuration.spi;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class SearchApiWrapper {
  private static final String NO_SEARCH_API_FOUND_FOR_STORAGE_ID = "No SearchApi found for storageId [";

  final List<SearchAPI> searchAPIS;
  final Collection<String> availablePacsIds;

  public SearchApiWrapper(List<SearchAPI> searchAPIS, Collection<String> availablePacsIds) {
    this.searchAPIS = searchAPIS;
    this.availablePacsIds = availablePacsIds;
  }

  Collection<String> getAvailablePacsIds() {
    return availablePacsIds;
  }

  public Collection<Study> findStudies(String storageId, SearchAPI.Query query, ExtraParameters extraParameters) {
    SearchAPI searchAPI = searchAPIS.stream()
        .filter(api -> api.isAcceptableStorageId(storageId))
        .findFirst()
        .orElseThrow(() -> new ApiException(NO_SEARCH_API_FOUND_FOR_STORAGE_ID + storageId + "]"));

    // STORAGE_ID is added to the clone rather than to the argument the caller passed.
    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    return searchAPI.findStudies(query, extraParams);
  }

  /**
   * The fields collection is passed through as given, empty or not; what it selects is left to the
   * chosen SearchAPI.
   */
  public Optional<Study> findStudy(String storageId, String studyUid, Collection<Integer> fields, ExtraParameters extraParameters) {
    SearchAPI searchAPI = searchAPIS.stream()
      .filter(api -> api.isAcceptableStorageId(storageId))
      .findFirst()
      .orElseThrow(() -> new ApiException(NO_SEARCH_API_FOUND_FOR_STORAGE_ID + storageId + "]"));

    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    return searchAPI.findStudy(studyUid, fields, extraParams);
  }

  /**
   * Convenience overload that passes an empty field list. The pacsId argument is used as the
   * storage id in the four-argument findStudy, so the same first-match routing and ApiException
   * apply.
   */
  public Optional<Study> findStudy(String pacsId, String studyUid, ExtraParameters extraParameters) {
    return findStudy(pacsId, studyUid, Collections.emptyList(), extraParameters);
  }

  public Optional<Study> findStudyAttributes(String storageId, String studyUid, ExtraParameters extraParameters) {
    SearchAPI searchAPI = searchAPIS.stream()
        .filter(api -> api.isAcceptableStorageId(storageId))
        .findFirst()
        .orElseThrow(() -> new ApiException(NO_SEARCH_API_FOUND_FOR_STORAGE_ID + storageId + "]"));

    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    return searchAPI.findStudyAttributes(studyUid, extraParams);
  }
}
