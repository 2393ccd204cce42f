/*
 * Builds a map from DICOM tag numbers to query values for a study search, using a map of filter
 * attributes and the plugin configuration. Filters must be set before any add method runs, because
 * each one reads the map directly and a null map throws. Each add method reads one filter, skips
 * it when it is absent, invalid or empty, and writes its value under the attribute's value tag;
 * most return this so calls can be chained. Text filters either go through strict checking, which
 * rejects configured search symbols, or are wrapped in a per-tag pattern with spaces escaped.
 * Modality lists can be rejected or extended depending on multi-modality support.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.trustedmessages.MessageParameters;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.gateway.sdk.common.model.Tags.ACCESSION_NUMBER;
import static com.ellerel.gateway.sdk.common.model.Tags.MODALITIES_IN_STUDY;
import static com.ellerel.gateway.sdk.common.model.Tags.MODALITY;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_BIRTH_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_NAME;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_SEX;
import static com.ellerel.gateway.sdk.common.model.Tags.SOURCE_AE_TITLE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_DESCRIPTION;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_INSTANCE_UID;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_TIME;
import static com.ellerel.pacs.gateway.plugin.qr.CommonUtil.isEmpty;
import static com.ellerel.pacs.gateway.plugin.qr.attribute.Level.STUDY;
import static com.ellerel.trustedmessages.MessageCodes.MULTI_MOD_SEARCH_NOT_SUPPORTED;
import static java.lang.Boolean.FALSE;

public class StudiesSearchParametersBuilder {
    private final static Logger LOG = LoggerFactory.getLogger(StudiesSearchParametersBuilder.class);

    /**
     * Accumulated query; a later write to the same tag replaces an earlier one.
     */
    @Getter
    private final Map<Integer, Object> params = new HashMap<>();
    @Getter
    private final Level level;
    @Getter
    private final PluginConfiguration config;

    @Getter
    @Setter
    private Map<Tags, TagAttribute> filters;

    public StudiesSearchParametersBuilder(Level level, PluginConfiguration config) {
        this.level = level;
        this.config = config;
    }

    /**
     * At study level both filters end up keyed under Modalities in Study, so when both are present
     * the second write wins.
     */
    public StudiesSearchParametersBuilder addModality() {
        addModality(filters.get(MODALITY));
        addModality(filters.get(MODALITIES_IN_STUDY));
        return this;
    }

    public void addModality(TagAttribute item) {
        if(item == null || !item.isValid() || item.isEmptyValue()) {
            return;
        }

        // The regex matches one literal backslash, so "CT\MR" splits into [CT, MR]; the ArrayList
        // copy allows ECGEP to be appended.
        List<String> values = new ArrayList<>(Arrays.asList(item.getValueString().split("\\\\")));

        // Comparing against the Boolean constants treats a null setting as neither false nor true,
        // so null neither rejects several values nor adds ECGEP.
        if(FALSE.equals(config.getMultipleModalitySupport()) && values.size() > 1) {
            throw new UserFriendlyException(MULTI_MOD_SEARCH_NOT_SUPPORTED)
                    .withMessageParameter(MessageParameters.STORAGE, config.getId());
        }
        // For example, "ECG\CT" becomes "ECG\CT\ECGEP" before being joined again.
        if(Boolean.TRUE.equals(config.getMultipleModalitySupport()) && values.contains("ECG") && !values.contains("ECGEP")) {
            values.add("ECGEP");
        }

        String value = String.join("\\", values);
        // This changes the tag on the attribute object itself, so the new tag stays on the filter
        // after this call.
        if(level == STUDY) {
            // (0008,0061) Modalities in Study
            item.setValueTag(MODALITIES_IN_STUDY.getTag());
        }
        params.put(item.getValueTag(), value);
    }

    /**
     * A single value with no "-" is stored as is. A range, an empty value or a missing filter goes
     * through getFormattedDate with the given defaults, and only a non-empty result is stored.
     * Unlike the other filters, validity is not checked here. When there is no filter, the
     * fallback tag is the key.
     */
    private StudiesSearchParametersBuilder addDateTimeHelper(Tags tags, int dcm4cheTag, String defaultStart, String defaultEnd) {
        TagAttribute item = filters.get(tags);
        String value = "";
        if(item != null) {
            value = item.getValueString();
            if(!isEmpty(value) && !value.contains("-")) {
                params.put(item.getValueTag(), value);
                return this;
            }
        }
        value = CommonUtil.getFormattedDate(value, defaultStart, defaultEnd);
        if(!isEmpty(value)) {
            if(item != null) {
                params.put(item.getValueTag(), value);
            } else {
                params.put(dcm4cheTag, value);
            }
        }
        return this;
    }

    /**
     * Only the study date passes configured default bounds; time and birth date pass empty
     * defaults.
     */
    public StudiesSearchParametersBuilder addDate() {
        // (0008,0020) Study Date
        return addDateTimeHelper(STUDY_DATE, STUDY_DATE.getTag(), config.getDefaultStartDate(), config.getDefaultEndDate());
    }

    public StudiesSearchParametersBuilder addTime() {
        // (0008,0030) Study Time
        return addDateTimeHelper(STUDY_TIME, STUDY_TIME.getTag(), "", "");
    }

    public StudiesSearchParametersBuilder addPatientDateOfBirth() {
        // (0010,0030) Patient's Birth Date
        return addDateTimeHelper(PATIENT_BIRTH_DATE, PATIENT_BIRTH_DATE.getTag(), "", "");
    }

    /**
     * Strict values are stored raw once they pass the symbol check; non-strict values get the
     * tag's pattern and space escaping. Accession number and patient name follow the same path.
     */
    public StudiesSearchParametersBuilder addPatientID() {
        TagAttribute item = filters.get(PATIENT_ID);
        if(item == null || !item.isValid() || item.isEmptyValue()) {
            return this;
        }
        String value = item.getValueString();
        if(item.isStrict()) {
            checkStrictSymbols(value);
            params.put(item.getValueTag(), value);
        } else {
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), value));
        }
        return this;
    }

    public StudiesSearchParametersBuilder addAccessionNumber() {
        TagAttribute item = filters.get(ACCESSION_NUMBER);
        if(item == null || !item.isValid() || item.isEmptyValue()) {
            return this;
        }
        String value = item.getValueString();
        if(item.isStrict()) {
            checkStrictSymbols(value);
            params.put(item.getValueTag(), value);
        } else {
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), value));
        }
        return this;
    }

    public StudiesSearchParametersBuilder addPatientName() {
        TagAttribute item = filters.get(PATIENT_NAME);
        if(item == null || !item.isValid() || item.isEmptyValue()) {
            return this;
        }

        String value = item.getValueString();
        if(item.isStrict()) {
            checkStrictSymbols(value);
            params.put(item.getValueTag(), value);
        } else {
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), value));
        }
        return this;
    }

    /**
     * Sex has no strict branch and always takes the pattern path.
     */
    public StudiesSearchParametersBuilder addPatientSex() {
        TagAttribute item = filters.get(PATIENT_SEX);
        if(item == null || !item.isValid() || item.isEmptyValue()) {
            return this;
        }
        params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), item.getValueString()));
        return this;
    }

    public StudiesSearchParametersBuilder addDescription() {
        TagAttribute item = filters.get(STUDY_DESCRIPTION);
        if(item != null && item.isValid() && !item.isEmptyValue()) {
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), item.getValueString()));
        }
        return this;
    }

    /**
     * Stores the raw value object and bypasses pattern and escaping, as the study ID does too.
     */
    public StudiesSearchParametersBuilder addStudyUid() {
        TagAttribute item = filters.get(STUDY_INSTANCE_UID);
        if(item != null && item.isValid() && !item.isEmptyValue()) {
            params.put(item.getValueTag(), item.getValue());
        }
        return this;
    }

    public StudiesSearchParametersBuilder addStudyId() {
        TagAttribute item = filters.get(STUDY_ID);
        if(item != null && item.isValid() && !item.isEmptyValue()) {
            params.put(item.getValueTag(), item.getValue());
        }
        return this;
    }

    public StudiesSearchParametersBuilder addSourceAET() {
        TagAttribute item = filters.get(SOURCE_AE_TITLE);
        if(item != null && item.isValid() && !item.isEmptyValue()) {
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), item.getValueString()));
        }
        return this;
    }

    /**
     * Replaces every space with the configured symbol, e.g. "John Doe" with "^" becomes
     * "John^Doe". An empty symbol leaves the value unchanged.
     */
    private String escapeSpaces(String value) {
        if (!config.getSearchEscapeSpaceSymbol().isEmpty()) {
            return value.replace(" ", config.getSearchEscapeSpaceSymbol());
        }
        return value;
    }

    /**
     * True when the value contains any string from the set; an empty set or empty value gives
     * false.
     */
    private boolean containsSearchSymbols(String value, Set<String> escapeStrictSymbols) {
        if(escapeStrictSymbols.isEmpty() || isEmpty(value)) {
            return false;
        }
        return escapeStrictSymbols.stream().anyMatch(value::contains);
    }

    /**
     * Logs the offending value and aborts the build with QRPluginException.
     */
    public void checkStrictSymbols(String value) {
        if (containsSearchSymbols(value, config.getSearchSymbols())) {
            LOG.error("Disallowed character(s) in filter: {}", value);
            throw new QRPluginException("Wrong filter value");
        }
    }

    /**
     * A value that already contains a search symbol is returned untouched, with no pattern and no
     * space escaping. Otherwise "{value}" in the tag's pattern is replaced by the escaped value,
     * e.g. "*{value}*" with "Smith" gives "*Smith*". With no pattern, only spaces are escaped.
     */
    public String applyPatternAndEscapeSpaces(int tag, String value) {
        if (containsSearchSymbols(value, config.getSearchSymbols())) {
            return value;
        }
        String pattern = config.getNonStrictSearchPattern(tag);
        if (!isEmpty(pattern)) {
            return pattern.replace("{value}", escapeSpaces(value));
        } else {
            return escapeSpaces(value);
        }
    }
}
