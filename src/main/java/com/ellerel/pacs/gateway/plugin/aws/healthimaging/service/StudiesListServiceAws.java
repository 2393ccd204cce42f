/*
 * Answers a study-list query through the HealthImaging image-set search API. The filters become a
 * search request for the configured datastore, every result page is gathered into one list, and
 * the image-set summaries are turned into Study objects that carry the requested tags. Modalities
 * are collected across the whole response first, so that each study can be given them. A filter
 * problem ends in an empty list, and any other failure is rethrown inside the plugin's own
 * exception.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.service;

import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors.StudyListDataCollector;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.StudyListFilterException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.AwsHelper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.medicalimaging.MedicalImagingClient;
import software.amazon.awssdk.services.medicalimaging.model.ImageSetsMetadataSummary;
import software.amazon.awssdk.services.medicalimaging.model.SearchImageSetsRequest;
import software.amazon.awssdk.services.medicalimaging.paginators.SearchImageSetsIterable;

public class StudiesListServiceAws implements StudiesListService {

    private static final Logger LOG = LoggerFactory.getLogger(StudiesListServiceAws.class);

    private final PluginConfiguration pluginConfiguration;
    private final MedicalImagingClient medicalImagingClient;

    public StudiesListServiceAws(PluginConfiguration pluginConfiguration, MedicalImagingClient medicalImagingClient) {
        this.pluginConfiguration = pluginConfiguration;
        this.medicalImagingClient = medicalImagingClient;
    }

    @Override
    public Collection<Study> getList(Map<Tags, Object> filters, Set<Tags> tagsSelection) {
        // Taken before the request is built, so the logged duration covers the search, all paging
        // and the conversion.
        Instant getStudiesStartTime = Instant.now();

        try {
            SearchImageSetsRequest searchRequest = AwsHelper.createSearchRequest(AwsHelper.prepareSearchCriteria(filters), pluginConfiguration.getDatastoreId());

            // The paginator requests further pages as the stream advances, so once forEach ends
            // every page of matches has been fetched and merged into searchResponse.
            SearchImageSetsIterable responsePages = medicalImagingClient.searchImageSetsPaginator(searchRequest);
            List<ImageSetsMetadataSummary> searchResponse = new ArrayList<>();
            responsePages.stream().forEach(responsePage -> searchResponse.addAll(responsePage.imageSetsMetadataSummaries()));

            // Computed once from the whole search response and passed to every collector, so a
            // study's modalities can come from all matching summaries, not only from the item
            // being converted.
            Map<String, Set<String>> studyModalities = DataHelper.getModalitiesOfStudies(searchResponse);

            // Every add step is called for every study, and the collector also gets tagsSelection.
            // collect() returns the finished Study.
            List<Study> studies = DataHelper.normalizeStudiesResponseByStudyUid(searchResponse).stream()
                    .map(item -> new StudyListDataCollector(tagsSelection, item, studyModalities, pluginConfiguration.getId())
                            .addStudyInstanceUid()
                            .addStudyDate()
                            .addStudyTime()
                            .addStudyDescription()
                            .addAccessionNumber()
                            .addStudyReceivedDate()
                            .addPatientId()
                            .addPatientName()
                            .addPatientBirthDate()
                            .addModality()
                            .addModalitiesInStudy()
                            .collect())
                    .toList();

            logStudyListUnsupportedFields(tagsSelection, studies);

            LOG.debug("Get studies list (Health Imaging API). Duration: {} ms.", ChronoUnit.MILLIS.between(getStudiesStartTime, Instant.now()));
            return studies;
        } catch (StudyListFilterException e) {
            LOG.error("{}. Search filter: {}.", e.getMessage(), e.getFilter());
            return Collections.emptyList();
        } catch (Exception e) {
            throw new AwsHealthImagingPluginException("Failed to get study list (Health Imaging API).", e);
        }
    }

    /**
     * The first study serves as the sample: each selected tag it lacks is reported as unsupported.
     * Nothing is logged when the list is empty or warn logging is off.
     */
    private void logStudyListUnsupportedFields(Collection<Tags> tagsSelection, List<Study> studies) {
        if (LOG.isWarnEnabled() && !studies.isEmpty()) {
            Set<Tags> skippedTags = tagsSelection.stream()
                    .filter(i -> !studies.get(0).hasAttribute(i))
                    .collect(Collectors.toSet());
            if (!skippedTags.isEmpty()) {
                LOG.warn("Unsupported fields skipped: {}. Storage: {}.", skippedTags, pluginConfiguration.getId());
            }
        }
    }
}
