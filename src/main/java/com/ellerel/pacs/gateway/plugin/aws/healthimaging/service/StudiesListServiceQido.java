/*
 * Answers a study-list query through QIDO-RS requests. It pages with offset and limit until a page
 * comes back short or empty, or until 1000 studies have been requested in total. Before paging, a
 * Modality filter is swapped for Modalities in Study and the field set gains that tag, which
 * changes the caller's map and set in place. Each returned attribute map becomes a Study, and
 * duplicate Study Instance UIDs keep their first occurrence. The result is sorted newest first by
 * study date and time. The Jackson type token declared here is shared with the study counter
 * service, which reads the same response shape.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.Request;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.AttributeElement;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudiesListServiceQido implements StudiesListService {

    private static final Logger LOG = LoggerFactory.getLogger(StudiesListServiceQido.class);

    /**
     * Jackson type token for a QIDO JSON array: a list of objects keyed by DICOM tag hex string.
     * The linked types keep the response's order of studies and attributes.
     */
    public static final TypeReference<LinkedList<LinkedHashMap<String, AttributeElement>>> DICOM_ATTRIBUTES_LIST =
            new TypeReference<LinkedList<LinkedHashMap<String, AttributeElement>>>() {
            };

    private final PluginConfiguration pluginConfiguration;
    private final RequestBuilder requestBuilder;

    public StudiesListServiceQido(PluginConfiguration pluginConfiguration, RequestBuilder requestBuilder) {
        this.pluginConfiguration = pluginConfiguration;
        this.requestBuilder = requestBuilder;
    }

    @Override
    public Collection<Study> getList(Map<Tags, Object> filters, Set<Tags> fields) {
        Instant getStudiesStartTime = Instant.now();
        // Both adjustments run before the try, so filters and fields must be mutable. A failure
        // here is not wrapped in the plugin exception.
        adjustFilterModalityTag(filters);
        adjustFieldModalityTag(fields);

        try {
            // Example with a page size of 400: the pages ask for 400 at offset 0, then 400 at
            // offset 400, then min(400, 200) = 200 at offset 800, after which currentLimit is 0.
            // If the first page returns only 150, the loop stops with 150 studies.
            int currentLimit = 1000;    //limiting the total amount of studies
            int offset = 0;
            int iteration = 1;

            LinkedList<LinkedHashMap<String, AttributeElement>> allStudies = new LinkedList<>();
            while (currentLimit > 0) {

                int searchLimit = Math.min(pluginConfiguration.getSearchPageSize(), currentLimit);

                if (iteration > 1) {
                    LOG.debug("Attempting search page #{} with offset={} and limit={}", iteration, offset, searchLimit);
                }

                // A new request is built for each page with the current offset and limit, and
                // try-with-resources closes it before the next page.
                try (Request request = requestBuilder.buildRequest(
                        QueryParamsBuilder.getQueryParamsForRequest(pluginConfiguration, fields, filters, offset, searchLimit))) {

                    LinkedList<LinkedHashMap<String, AttributeElement>> studies = request.getSuccessResponse(DICOM_ATTRIBUTES_LIST);

                    if (studies != null) {
                        allStudies.addAll(studies);
                        if (studies.size() < searchLimit) {
                            // page returned fewer items than requested - no further pages available
                            currentLimit = 0;
                        }
                        else {
                            currentLimit -= searchLimit;
                            offset += searchLimit;
                        }
                    }
                    else {
                        // no items returned - no further pages available
                        currentLimit = 0;
                    }
                }

                iteration++;
            }

            // The merge function keeps the first study for each UID. The map does not keep stream
            // order, so only the sort below fixes the output order.
            Collection<Study> result = allStudies.stream()
                    .map(s -> formatStudy(fields, s))
                    // filtering distinct studies by Study Instance UID and preserving first occurrences
                    .collect(Collectors.toMap(
                            study -> study.getAttribute(Tags.STUDY_INSTANCE_UID, String.class),
                            study -> study,
                            (study1, study2) -> study1))
                    .values()
                    .stream()
                    .sorted(Comparator.comparing(DataHelper::getStudyDateAndTime).reversed()) // sorted by date-time descending
                    .toList();
            LOG.debug("Get studies list (QIDO-RS). Duration: {} ms.", ChronoUnit.MILLIS.between(getStudiesStartTime, Instant.now()));
            return result;
        }
        catch (Exception e) {
            throw new AwsHealthImagingPluginException("Failed to get study list (QIDO-RS).", e);
        }
    }

    /**
     * When the UID attribute is missing, the error is logged and the Study is still built with a
     * null UID, so the entry remains in the list.
     */
    private Study formatStudy(Set<Tags> fields, Map<String, AttributeElement> result) {
        String studyInstanceUid;
        AttributeElement uidAttribute = result.get(Tags.getTagHexString(Tags.STUDY_INSTANCE_UID.getTag()));
        if (uidAttribute == null) {
            studyInstanceUid = null;
            LOG.error("Search response without a Study Instance UID, study can't be opened in Viewer: {}", result);
        }
        else {
            studyInstanceUid = uidAttribute.getValuesAsString();
        }

        Study study = new Study(studyInstanceUid);
        AttributeResolver.resolveValues(study, result, fields, pluginConfiguration);

        // Set after resolveValues, so the Study carries the UID read above whatever fields were
        // selected.
        study.setAttribute(Tags.STUDY_INSTANCE_UID, studyInstanceUid);
        return study;
    }

    /**
     * Adds a Modalities in the Study tag to the selection of fields if Modality was selected.
     *
     * @param fields selected study list fields
     */
    private void adjustFieldModalityTag(Set<Tags> fields) {
        if (fields.contains(Tags.MODALITY)) {
            fields.add(Tags.MODALITIES_IN_STUDY);
        }
    }

    /**
     * Replaces the Modality filter with a Modalities in the Study filter if Modality was selected.
     *
     * @param filters user-selected study filters
     */
    private void adjustFilterModalityTag(Map<Tags, Object> filters) {
        if (filters.containsKey(Tags.MODALITY)) {
            filters.put(Tags.MODALITIES_IN_STUDY, filters.get(Tags.MODALITY));
            filters.remove(Tags.MODALITY);
        }
    }
}
