/*
 * Reads a study's series and instance counts with a QIDO-RS query and compares them with counts
 * cached earlier as JSON, so callers can tell whether a study's structure has changed. Both public
 * operations do nothing while study structure counters are disabled in the configuration.
 * fetchStudyCounters returns null instead of throwing when the counts cannot be obtained.
 * isStudyStructureChanged accepts that null and answers false, so a failed fetch counts as no
 * change.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.JsonMapper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.Request;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.AttributeElement;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.StudyCounters;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyCounterService {
    private static final Logger LOG = LoggerFactory.getLogger(StudyCounterService.class);
    private static final String STUDY_INSTANCE_UID_TAG_HEX = "0020000D";
    private static final String NUMBER_OF_SERIES_TAG_HEX = "00201206";
    private static final String NUMBER_OF_INSTANCES_TAG_HEX = "00201208";

    private final RequestBuilder requestBuilder;
    private final PluginConfiguration configuration;
    private final JsonMapper jsonMapper;

    public StudyCounterService(RequestBuilder requestBuilder, PluginConfiguration configuration, JsonMapper jsonMapper) {
        this.requestBuilder = requestBuilder;
        this.configuration = configuration;
        this.jsonMapper = jsonMapper;
    }

    /**
     * Returns null in several cases: counters are disabled, the query fails, the response has no
     * entry, both counts are empty, or a count is not an integer. Every exception ends in the
     * catch, including the one thrown below for an empty response. Only the first entry of the
     * response is read.
     */
    public StudyCounters fetchStudyCounters(String studyUid) {
        if (!configuration.isStudyStructureCountersEnabled()) {
            return null;
        }
        try (Request request = requestBuilder.buildRequest(buildStudyCountersQueryParams(studyUid))) {
            // Timed from after the request is built, so the duration covers only fetching and
            // reading the response.
            Instant start = Instant.now();
            LinkedList<LinkedHashMap<String, AttributeElement>> dicomAttributes = request.getSuccessResponse(StudiesListServiceQido.DICOM_ATTRIBUTES_LIST);
            if (DataHelper.isEmpty(dicomAttributes)) {
                throw new AwsHealthImagingPluginException("No DICOM attributes found in the response.");
            }

            LinkedHashMap<String, AttributeElement> attributeMap = dicomAttributes.getFirst();
            AttributeElement numberOfSeriesAttribute = attributeMap.get(NUMBER_OF_SERIES_TAG_HEX);
            AttributeElement numberOfInstancesAttribute = attributeMap.get(NUMBER_OF_INSTANCES_TAG_HEX);
            String numberOfSeriesValue = numberOfSeriesAttribute != null ? numberOfSeriesAttribute.getValuesAsString() : null;
            String numberOfInstancesValue = numberOfInstancesAttribute != null ? numberOfInstancesAttribute.getValuesAsString() : null;

            boolean isSeriesEmpty = DataHelper.isEmpty(numberOfSeriesValue);
            boolean isInstancesEmpty = DataHelper.isEmpty(numberOfInstancesValue);

            // A result is kept as long as at least one count is present.
            if (isSeriesEmpty && isInstancesEmpty) {
                LOG.error("Failed to fetch study counters from PACS due to empty counters values. StudyUID: {}. Number of series (00201206): '{}'. Number of instances (00201208): '{}'.",
                        studyUid, numberOfSeriesValue, numberOfInstancesValue);
                return null;
            }

            // A single empty count stays null: series "4" with instances "" gives StudyCounters(4,
            // null).
            Integer numberOfSeries = isSeriesEmpty ? null : Integer.parseInt(numberOfSeriesValue);
            Integer numberOfInstances = isInstancesEmpty ? null : Integer.parseInt(numberOfInstancesValue);

            StudyCounters studyCounters = new StudyCounters(numberOfSeries, numberOfInstances);
            LOG.debug("Study counters fetched from PACS: {}. Duration: {} ms.", studyCounters, ChronoUnit.MILLIS.between(start, Instant.now()));
            return studyCounters;
        }
        catch (Exception e) {
            LOG.error("Failed to fetch study counters from PACS. StudyUID: {}.", studyUid, e);
            return null;
        }
    }

    /**
     * Returns true only when the counts read from the cached file differ from studyCounters. When
     * counters are disabled, when either argument is null, or when the file cannot be read or
     * parsed, it reports no change.
     */
    public boolean isStudyStructureChanged(StudyCounters studyCounters, Path cachedStudyCountersFile) {
        if (!configuration.isStudyStructureCountersEnabled() || studyCounters == null || cachedStudyCountersFile == null) {
            return false;
        }

        try {
            // The cached file is read again on every call, and its JSON must map onto
            // StudyCounters.
            StudyCounters cachedStudyCounters = jsonMapper.mapper.readValue(cachedStudyCountersFile.toFile(), new TypeReference<StudyCounters>() {
            });
            LOG.debug("Checking if structure changed. Current study counters: {}, cached study counters: {}.", studyCounters, cachedStudyCounters);
            return !studyCounters.equals(cachedStudyCounters);
        } catch (IOException e) {
            LOG.error("Failed to read cached study counters. Cached file: {}.", cachedStudyCountersFile);
            return false;
        }
    }

    /**
     * The query is built from the configuration, with the Study Instance UID as its only match
     * parameter.
     */
    private String buildStudyCountersQueryParams(String studyUid) {
        return new QueryParamsBuilder(configuration)
                .addParamField(STUDY_INSTANCE_UID_TAG_HEX, studyUid)
                .build();
    }
}
