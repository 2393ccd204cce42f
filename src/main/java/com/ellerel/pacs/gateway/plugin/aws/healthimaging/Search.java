/*
 * Serves study searches for one plugin configuration. Study lists go to the StudiesListService.
 * Single-study structure, attributes and counters go to the StudyService. UIDs passed in directly
 * are checked with DataHelper.isValidUid before any service call, and an invalid one fails with
 * AwsHealthImagingPluginException.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.service.StudiesListService;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.service.StudyService;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Search implements SearchAPI {
  private static final Logger LOG = LoggerFactory.getLogger(Search.class);

  @Getter
  private final StudiesListService studiesListService;
  private final StudyService studyService;
  private final PluginConfiguration configuration;

  public Search(StudyService studyService, StudiesListService studiesListService, PluginConfiguration configuration) {
    this.studyService = studyService;
    this.studiesListService = studiesListService;
    this.configuration = configuration;
  }

  @Override
  public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
    // A null query means no filters and no requested fields, so the list service receives empty
    // collections.
    Map<Tags, Object> filters = query == null ? Collections.emptyMap() : query.getTagsFilters();
    Set<Tags> fields = query == null ? Collections.emptySet() : query.getTagsFields();
    return studiesListService.getList(filters, fields);
  }

  @Override
  public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
    // If the query has no study UID filter, "" is used. This path does not call validateUid.
    String studyUID = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();

    return findStudy(studyUID, query.getTagsFields());
  }

  @Override
  public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
    LOG.debug("findStudy called. (uid: {}, fields: {}, extraParameters: {})", uid, fields, extraParameters);

    validateUid(uid);

    // When the caller asks for the count of study-related objects, counters are returned instead
    // of the structure. With counters disabled, the result is a Study holding only the uid.
    if (extraParameters.hasParameter(ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED)) {
      return configuration.isStudyStructureCountersEnabled()? studyService.collectStudyCounters(uid) : Optional.of(new Study(uid));
    }

    // Query.mapTagsFields converts the integer tag codes into Tags before the structure lookup.
    return findStudy(uid, Query.mapTagsFields(fields));
  }

  public Optional<Study> findStudy(String uid, Collection<Tags> fields) {
    return studyService.getStructure(uid, fields);
  }

  @Override
  public Optional<Study> findStudyAttributes(String uid, ExtraParameters extraParameters) {
    validateUid(uid);

    return studyService.getAttributes(uid);
  }

  /**
   * The log records the uid and the storage id, but the thrown message leaves the uid out.
   */
  private void validateUid(String uid) {
    if (!DataHelper.isValidUid(uid)) {
      LOG.error("Invalid study UID: {} for storageID: {}.", uid, configuration.getId());
      throw new AwsHealthImagingPluginException("Invalid study UID.");
    }
  }
}
