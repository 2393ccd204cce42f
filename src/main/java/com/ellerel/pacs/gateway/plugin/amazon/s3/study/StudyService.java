/*
 * Answers study queries by fetching JSON text through StudyClient and turning it into Study
 * objects with the Collector. getStudy has three paths: counters requested and enabled fetches
 * only series and instance counts. Counters requested but disabled returns a Study holding just
 * the UID. Otherwise the full structure is collected, with counts appended when enabled.
 * mapUrlsOfInstances reads the same structure to register one URL per image in ImageInfoMapper.
 * Failures are wrapped in AmazonS3PluginException, except when appending counts to an already
 * collected structure, which is only logged.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.study;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors.Collector;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.CountersResponse;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyService {

  private final static Logger LOG = LoggerFactory.getLogger(StudyService.class);

  @Getter
  private final Collector collector;

  public StudyService(final StudyClient studyClient,
                      final Collector collector) {
    // With a null counters client and the flag set to false, no path here ever calls
    // StudyCountersClient.
    this(studyClient, collector, null, false);
  }

  public StudyService(final StudyClient studyClient,
                      final Collector collector,
                      final StudyCountersClient studyCountersClient,
                      final boolean studyStructureCountersEnabled) {
    this.studyClient = studyClient;
    this.collector = collector;
    this.studyCountersClient = studyCountersClient;
    this.studyStructureCountersEnabled = studyStructureCountersEnabled;
  }

  private final StudyClient studyClient;
  private final StudyCountersClient studyCountersClient;
  /**
   * Gates both the counters-only path and the appending of counts to a full structure.
   */
  private final boolean studyStructureCountersEnabled;

  public Collection<Study> getStudyList(final Map<Integer, Object> filters,
                                        final ExtraParameters extraParameters) {
    try {
      // The filter map is keyed by tag number; with no UID filter the cast yields null, which is
      // passed to fetchData as it is.
      final String studyUid = (String) filters.get(Tags.STUDY_INSTANCE_UID.getTag());

      return collector.collectList(studyClient.fetchData(studyUid,
          extraParameters,
          "studiesServiceUrl"));
    }
    catch(final Exception e) {
      throw new AmazonS3PluginException("Failed to get study list.", e);
    }
  }

  public Optional<Study> getStudy(final String studyUid,
                                  final ExtraParameters extraParameters) {

    // The UID is checked before any remote call, and a bad one throws rather than returning an
    // empty Optional.
    if(DataUtil.isBadUid(studyUid)) {
      LOG.error("Invalid study UID: {}", studyUid);
      throw new AmazonS3PluginException("Invalid study UID");
    }

    // A null extraParameters counts as no request for counters.
    final boolean countersRequested = extraParameters != null
        && extraParameters.hasParameter(ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED);

    if (countersRequested) {
      if (studyStructureCountersEnabled) {
        return fetchCountersOnly(studyUid, extraParameters);
      }

      // With counters disabled, the caller still gets a Study, but it holds only the UID and no
      // remote call is made.
      return Optional.of(new Study(studyUid));
    }

    final Instant start = Instant.now();
    try {
      final Optional<Study> result = Optional.of(collector.collectStructure(studyClient.fetchData(
          studyUid,
          extraParameters,
          "studyStructureServiceUrl")));

      LOG.debug("Collect study structure. Duration: {} ms",
          ChronoUnit.MILLIS.between(start, Instant.now()));

      if (studyStructureCountersEnabled) {
        // Optional.of never yields an empty result, so when the flag is on, the counts are always
        // attempted on the collected study.
        result.ifPresent(study -> appendCounters(study, studyUid, extraParameters));
      }

      return result;
    }
    catch(final Exception e) {
      throw new AmazonS3PluginException("Failed to get study structure.", e);
    }
  }

  public void mapUrlsOfInstances(final String studyUid,
                                 final ExtraParameters extraParameters) {

    final Instant start = Instant.now();

    try {
      // This uses the same "studyStructureServiceUrl" key as getStudy, so both read the same
      // structure document.
      final List<Collector.ImageUrl> imagesUrls = 
          collector.getImagesUrls(studyClient.fetchData(
              studyUid,
              extraParameters,
              "studyStructureServiceUrl"));

      // Each image is registered under its study, series and image UIDs, with its URL and whether
      // it needs a bearer token.
      imagesUrls.forEach(item -> ImageInfoMapper.add(
          studyUid,
          item.seriesUid(),
          item.imageUid(),
          new ImageInfoMapper.ImageInfo(item.url(), item.needBearerToken())));

      LOG.debug("Urls of instances mapped for study {}. Duration {} ms",
          studyUid,
          ChronoUnit.MILLIS.between(start, Instant.now()));
    }
    catch(final Exception e) {
      throw new AmazonS3PluginException("Failed to map urls of instances.", e);
    }
  }

  /**
   * Any failure here fails the whole getStudy call, because the counts are the only data returned.
   */
  private Optional<Study> fetchCountersOnly(final String studyUid,
                                            final ExtraParameters extraParameters) {
    try {
      final CountersResponse counters = studyCountersClient.fetchCounters(studyUid, extraParameters);
      final Study study = new Study(studyUid);
      study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, counters.numberOfStudyRelatedSeries());
      study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, counters.numberOfStudyRelatedInstances());
      return Optional.of(study);
    }
    catch (final Exception e) {
      throw new AmazonS3PluginException("Failed to fetch study counters.", e);
    }
  }

  /**
   * Failures here are logged and swallowed, so getStudy still returns the structure, just without
   * the two counter attributes.
   */
  private void appendCounters(final Study study,
                              final String studyUid,
                              final ExtraParameters extraParameters) {
    try {
      final CountersResponse counters = studyCountersClient.fetchCounters(studyUid, extraParameters);
      study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, counters.numberOfStudyRelatedSeries());
      study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, counters.numberOfStudyRelatedInstances());
    }
    catch (final Exception e) {
      LOG.error("Failed to append study counters for study {}.", studyUid, e);
    }
  }
}
