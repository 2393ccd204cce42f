/*
 * Turns a gateway filter map into StudiesSearchParams for a study query. setFilters must run
 * first, since every other method except setUID and build reads filters or the strictness flags it
 * sets. Callers can then check hasNotImplemented, chain add methods that fill the shared query
 * object, and finish with build or buildExpand. Patient ID and accession number use either exact
 * strict matching or the configured pattern. Patient name and description get wildcard wrapping,
 * and values containing configured search symbols pass through unchanged.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchParams;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchQuery;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.gateway.sdk.common.model.Tags.ACCESSION_NUMBER;
import static com.ellerel.gateway.sdk.common.model.Tags.MODALITY;
import static com.ellerel.gateway.sdk.common.model.Tags.NON_DICOM_FOLDER_STUDY_UID;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_NAME;
import static com.ellerel.gateway.sdk.common.model.Tags.STRICT_ACCESSION_NUMBER;
import static com.ellerel.gateway.sdk.common.model.Tags.STRICT_PATIENT_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_DESCRIPTION;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_INSTANCE_UID;

class SearchBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(SearchBuilder.class);

    /**
     * The tags the add methods read; hasNotImplemented counts these as supported.
     */
    private static final List<Tags> supportedTags = Arrays.asList(
            STUDY_INSTANCE_UID,
            STUDY_DATE,
            PATIENT_ID,
            STRICT_PATIENT_ID,
            PATIENT_NAME,
            ACCESSION_NUMBER,
            STRICT_ACCESSION_NUMBER,
            STUDY_DESCRIPTION,
            MODALITY
    );

    /**
     * Tolerated filter tags that no add method uses.
     */
    private static final List<Tags> ignoredTags = Arrays.asList(
            NON_DICOM_FOLDER_STUDY_UID
    );


    private final StudiesSearchQuery query = new StudiesSearchQuery();
    private boolean setStrictPatientId;
    private boolean setStrictAccessionNumber;
    private Map<Tags, Object> filters;
    private final PluginConfiguration pluginConfiguration;

    public SearchBuilder(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    /**
     * A non-null config value forces both fields strict or non-strict. Otherwise a STRICT_* tag
     * with a non-null value switches strictness on, while the searched value still comes from
     * PATIENT_ID or ACCESSION_NUMBER. Example: config null and filters {PATIENT_ID: "12 34",
     * STRICT_PATIENT_ID: true} make the query use "12 34" unchanged.
     */
    public void setFilters(Map<Tags, Object> filters) {
        this.filters = filters;
        Boolean strict = pluginConfiguration.getStrictSearchIsEnabled();
        if (strict == null) {
            setStrictPatientId = (filters.get(STRICT_PATIENT_ID) != null);
            setStrictAccessionNumber = (filters.get(STRICT_ACCESSION_NUMBER) != null);
        } else {
            setStrictPatientId = strict;
            setStrictAccessionNumber = strict;
        }
    }

    /**
     * Returns true when some non-supported filter tag is found, or when only ignored filter tags are present.
     * Otherwise, false is returned.
     */
    public boolean hasNotImplemented() {
        List<String> foundIgnorable = new ArrayList<>();
        int foundSupported = 0;
        // Returns at the first unknown tag without checking the rest.
        for (Tags tag : filters.keySet()) {
            if (supportedTags.contains(tag)) {
                foundSupported++;
            } else if (ignoredTags.contains(tag)) {
                foundIgnorable.add(tag.toString());
            } else {

                if (LOG.isWarnEnabled()) {
                    LOG.warn("Filter tag={} is not implemented.", tag);
                }
                return true;
            }
        }
        // Filters holding only NON_DICOM_FOLDER_STUDY_UID return true, so no unfiltered query is
        // run. An empty filter map returns false because nothing was found to ignore.
        if (!foundIgnorable.isEmpty() && foundSupported == 0) {
            LOG.warn("After ignoring known unsupported filter(s) {}, no filters remain. Will not fetch the entire database.",
                    foundIgnorable);
            return true;
        }
        return false;
    }

    public SearchBuilder addModality() {
        final String value = CommonUtils.getString(filters.get(MODALITY));

        if (!value.isEmpty()) {
            query.setModality(value);
        }

        return this;
    }

    public SearchBuilder addDate() {
        final String value = CommonUtils.getString(filters.get(STUDY_DATE));

        if (!value.isEmpty()) {
            query.setStudyDate(value);
        }

        return this;
    }

    public SearchBuilder addPatientID() {
        String value = CommonUtils.getString(filters.get(PATIENT_ID));

        if (!value.isEmpty()) {
            // In strict mode a value containing any configured search symbol throws
            // OrthancPluginException; otherwise the exact value is used.
            if (setStrictPatientId) {
                checkStrictSymbols(value);
                query.setPatientID(value);
            } else {
                // With a configured pattern "*{value}*", the value "12 34" becomes "*12*34*".
                query.setPatientID(applyPatternAndEscapeSpaces(PATIENT_ID, value));
            }
        }

        return this;
    }

    public SearchBuilder addAccessionNumber() {
        String value = CommonUtils.getString(filters.get(ACCESSION_NUMBER));

        if (!value.isEmpty()) {
            if (setStrictAccessionNumber) {
                checkStrictSymbols(value);
                query.setAccessionNumber(value);
            } else {
                query.setAccessionNumber(applyPatternAndEscapeSpaces(ACCESSION_NUMBER, value));
            }
        }

        return this;
    }

    public SearchBuilder addPatientName() {
        String value = CommonUtils.getString(filters.get(PATIENT_NAME));

        if (!value.isEmpty()) {
            // "John Smith" becomes "*John*Smith*"; a value already containing a configured symbol
            // is used as given.
            query.setPatientName(getMultipleWordsStringQuery(value));
        }

        return this;
    }

    public SearchBuilder addDescription() {
        String value = CommonUtils.getString(filters.get(STUDY_DESCRIPTION));
        if (!value.isEmpty()) {
            query.setStudyDescription(getMultipleWordsStringQuery(value));
        }

        return this;
    }

    public SearchBuilder addUID() {
        return setUID(CommonUtils.getString(filters.get(STUDY_INSTANCE_UID)));
    }

    /**
     * Public so a caller can set the UID directly instead of reading it from filters.
     */
    public SearchBuilder setUID(String value) {
        if (!CommonUtils.isEmpty(value)) {
            query.setStudyInstanceUID(value);
        }

        return this;
    }


    //Space separated words return correct search result only when we surround them with '*'
    private String getMultipleWordsStringQuery(String value) {
        if (containsSearchSymbols(value, pluginConfiguration.getSearchSymbols())) {
            return value;
        }
        return "*" + escapeSpaces(value) + "*";
    }

    private static String escapeSpaces(String value) {
        return value.replace(" ", "*");
    }

    private boolean containsSearchSymbols(String value, Set<String> escapeStrictSymbols) {
        // An empty symbol set means no value is ever treated as containing wildcards. A match is a
        // plain substring check for any symbol.
        if (escapeStrictSymbols.isEmpty() || CommonUtils.isEmpty(value)) {
            return false;
        }
        return escapeStrictSymbols.stream().anyMatch(value::contains);
    }

    public void checkStrictSymbols(String value) {
        if (containsSearchSymbols(value, pluginConfiguration.getSearchSymbols())) {
            LOG.error("Disallowed character(s) in filter: {}", value);
            throw new OrthancPluginException("Wrong filter value");
        }
    }

    /**
     * Replaces {value} in pluginConfiguration.getNonStrictSearchPattern with value given, which is filter's value
     */
    public String applyPatternAndEscapeSpaces(Tags tag, String value) {
        // A value containing a symbol is passed through untouched, so neither the pattern nor
        // space escaping is applied.
        if (containsSearchSymbols(value, pluginConfiguration.getSearchSymbols())) {
            return value;
        }

        String pattern = pluginConfiguration.getNonStrictSearchPattern(tag);
        if (!CommonUtils.isEmpty(pattern)) {
            // here we are not adding '*' to the beginning and ending of a string, because
            // the pattern is expected to provide them
            return pattern.replace("{value}", escapeSpaces(value));
        }

        // Without a pattern only spaces are replaced, giving "12*34" for "12 34" with no
        // surrounding wildcards.
        return escapeSpaces(value);
    }

    public StudiesSearchParams build() {
        final StudiesSearchParams param = new StudiesSearchParams();
        // Passes this builder's single query object, which holds everything the add methods set.
        param.setQuery(query);
        return param;
    }

    /**
     * Expanded search request
     */
    public StudiesSearchParams buildExpand() {
        final StudiesSearchParams param = build();
        param.setExpand(true);
        // When counters are enabled, the study instance and series counts are requested; otherwise
        // an empty tag list is sent.
        if (pluginConfiguration.getStudyStructureCountersEnabled()) {
            param.setRequestedTags(Arrays.asList("NumberOfStudyRelatedInstances", "NumberOfStudyRelatedSeries"));
        } else {
            param.setRequestedTags(Collections.emptyList());
        }

        return param;
    }

}
