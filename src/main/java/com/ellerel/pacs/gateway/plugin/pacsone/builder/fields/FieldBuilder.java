/*
 * Collects, for one query, the SELECT expressions, the position each requested tag will have in a
 * result row, and optional GROUP BY expressions. Callers set the requested tags with setFieldTags,
 * then call a subclass's add methods in the order the columns should appear. Each add method
 * records the current counter in fieldIndex before appending its expression, so FieldResult can
 * later find a tag's value in a row array by that index.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.fields;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.BaseBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
public abstract class FieldBuilder extends BaseBuilder {
    /**
     * Sentinel tag, not a real attribute, used only as the fieldIndex key for the column added by
     * addAllow so getAllowRecord can find it.
     */
    public static final Tags ALOW_RECORD = new Tags(-1, new String[]{""});

    /**
     * Consulted only by noticeNotImplemented to warn; tags outside this list stay in fieldTags.
     */
    public static final List<Tags> SUPPORTED_TAGS = Collections.unmodifiableList(Arrays.asList(
            STUDY_INSTANCE_UID,
            STUDY_ID,
            STUDY_DATE,
            STUDY_TIME,
            MODALITY,
            MODALITIES_IN_STUDY,
            PATIENT_NAME,
            SERIES_NUMBER,
            PATIENT_ID,
            STUDY_DESCRIPTION,
            ACCESSION_NUMBER,
            SOURCE_AE_TITLE,
            STUDY_RECEIVED_DATE,
            REFERRING_PHYSICIAN_NAME,
            PATIENT_BIRTH_DATE));

    private final List<String> selectFields = new LinkedList<>();
    private final Map<Tags, Integer> fieldIndex = new LinkedHashMap<>();
    private final Collection<Tags> fieldTags = new ArrayList<>();
    private final List<String> groupFields = new ArrayList<>();

    /**
     * Next free result-row position; it must equal the number of columns already selected,
     * counting every part of a multi-column expression.
     */
    private int i = 0;

    protected FieldBuilder(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    public boolean hasField(Tags item) {
        return fieldTags.contains(item);
    }

    public FieldBuilder setFieldTags(Collection<Tags> fieldTags) {
        this.fieldTags.clear();
        this.fieldTags.addAll(fieldTags);
        return this;
    }

    public Integer getFieldIndex(Tags item) {
        return fieldIndex.get(item);
    }

    public int getAndIncrement() {
        return i++;
    }

    /**
     * Adds to the counter rather than replacing it, so the extra columns of a multi-column
     * expression are skipped.
     */
    public void setIncrement(int value) {
        i += value;
    }

    public void noticeNotImplemented() {
        fieldTags.forEach(tag -> {
            if (log.isWarnEnabled() && !SUPPORTED_TAGS.contains(tag)) {
                log.warn("Skip unsupported field {}", tag);
            }
        });
    }

    /**
     * Resets the column state for a new query; fieldTags and the need flags of BaseBuilder keep
     * their values.
     */
    @Override
    public void clear() {
        this.i = 0;
        this.selectFields.clear();
        this.fieldIndex.clear();
        this.groupFields.clear();
    }

    /**
     * Each implementation must advance the counter once per column it appends, or every later
     * index points at the wrong column.
     */
    public abstract FieldBuilder addStudyUID();
    public abstract FieldBuilder addStudyDate();
    public abstract FieldBuilder addStudyTime();
    public abstract FieldBuilder addStudyDescription();
    public abstract FieldBuilder addPatientName();
    public abstract FieldBuilder addPatientId();
    public abstract FieldBuilder addPatientBirthDate();
    public abstract FieldBuilder addAccessionNumber();
    public abstract FieldBuilder addReceived();
    public abstract FieldBuilder addSourceAE();
    public abstract FieldBuilder addStudyId();
    public abstract FieldBuilder addReferringPhysician();
    public abstract FieldBuilder addModality();
    public abstract FieldBuilder addAllow(String sqlConditionsData);
}
