/*
 * Builds the column list for a grouped query: each add method appends a column, records its row
 * position under its tag and, for plain columns, adds the same expression to groupFields so the
 * grouping matches the selection. Modality is read from the series table, either aggregated per
 * group or as a grouped column that yields one row per modality.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.fields;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;

public class FieldBuilderRegular extends FieldBuilder {
    public FieldBuilderRegular(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    /**
     * Keeps groupFields in the same order as the non-aggregated select expressions.
     */
    private void addGroup(String value) {
        getGroupFields().add(value);
    }

    @Override
    public FieldBuilderRegular addStudyUID() {
        // Selected and grouped without a hasField check, like the date and time below.
        getFieldIndex().put(STUDY_INSTANCE_UID, getAndIncrement());
        getSelectFields().add("study.studyUID");
        addGroup("study.studyUID");
        return this;
    }

    @Override
    public FieldBuilderRegular addStudyDate() {
        getFieldIndex().put(STUDY_DATE, getAndIncrement());
        getSelectFields().add("study.studyDate");
        addGroup("study.studyDate");
        return this;
    }

    @Override
    public FieldBuilderRegular addStudyTime() {
        getFieldIndex().put(STUDY_TIME, getAndIncrement());
        getSelectFields().add("study.studyTime");
        addGroup("study.studyTime");
        return this;
    }

    @Override
    public FieldBuilderRegular addStudyDescription() {
        if (hasField(STUDY_DESCRIPTION)) {
            getFieldIndex().put(STUDY_DESCRIPTION, getAndIncrement());
            getSelectFields().add("study.studyDescription");
            addGroup("study.studyDescription");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addPatientName() {
        if (hasField(PATIENT_NAME)) {
            // Seven columns are appended under one tag: the name takes the current index and
            // setIncrement(6) skips the other six, e.g. index 0 leaves the counter at 7.
            getFieldIndex().put(PATIENT_NAME, getAndIncrement());
            // increments for patient.lastName, patient.firstName, patient.middleName, patient.prefix, patient.suffix, patient.ideographic, patient.phonetic
            setIncrement(6);
            getSelectFields().add("patient.lastName, patient.firstName, patient.middleName, patient.prefix, patient.suffix, patient.ideographic, patient.phonetic");
            // The whole seven-column expression is grouped, so rows that differ in any name part
            // stay separate.
            addGroup("patient.lastName, patient.firstName, patient.middleName, patient.prefix, patient.suffix, patient.ideographic, patient.phonetic");
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addPatientId() {
        if (hasField(PATIENT_ID)) {
            getFieldIndex().put(PATIENT_ID, getAndIncrement());
            getSelectFields().add("patient.patientId");
            addGroup("patient.patientId");
            // Each patient column sets needPatient because its expression names the patient table.
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addPatientBirthDate() {
        if (hasField(PATIENT_BIRTH_DATE)) {
            getFieldIndex().put(PATIENT_BIRTH_DATE, getAndIncrement());
            getSelectFields().add("patient.birthDate");
            addGroup("patient.birthDate");
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addAccessionNumber() {
        if (hasField(ACCESSION_NUMBER)) {
            getFieldIndex().put(ACCESSION_NUMBER, getAndIncrement());
            getSelectFields().add("study.accessionNumber");
            addGroup("study.accessionNumber");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addReceived() {
        if (hasField(STUDY_RECEIVED_DATE)) {
            getFieldIndex().put(STUDY_RECEIVED_DATE, getAndIncrement());
            getSelectFields().add("study.studyReceivedDate");
            addGroup("study.studyReceivedDate");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addSourceAE() {
        if (hasField(SOURCE_AE_TITLE)) {
            getFieldIndex().put(SOURCE_AE_TITLE, getAndIncrement());
            getSelectFields().add("study.sourceAE");
            addGroup("study.sourceAE");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addStudyId() {
        if (hasField(STUDY_ID)) {
            getFieldIndex().put(STUDY_ID, getAndIncrement());
            getSelectFields().add("study.studyID");
            addGroup("study.studyID");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addReferringPhysician() {
        if (hasField(REFERRING_PHYSICIAN_NAME)) {
            getFieldIndex().put(REFERRING_PHYSICIAN_NAME, getAndIncrement());
            getSelectFields().add("study.referringPhysician");
            addGroup("study.referringPhysician");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addModality() {
        if (hasField(MODALITY) || hasField(MODALITIES_IN_STUDY)) {
            getFieldIndex().put(MODALITY, getAndIncrement());
            // Boolean.TRUE.equals treats a null setting as false. With aggregation,
            // GROUP_CONCAT_DISTINCT yields one value per group and stays out of groupFields;
            // without it, series.modality is grouped, so a study with several modalities returns
            // several rows, which FieldResult.appendStudyModality can merge.
            if (Boolean.TRUE.equals(getConfig().getUseModalityAggregation())) {
                getSelectFields().add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                getSelectFields().add("series.modality");
                addGroup("series.modality");
            }
            // Set in both branches because both expressions read the series table.
            setNeedSeries(true);
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addAllow(String sqlConditionsData) {
        // Not added to groupFields; the condition text is inserted into the expression as given,
        // and its position is stored under ALOW_RECORD.
        getFieldIndex().put(ALOW_RECORD, getAndIncrement());
        getSelectFields().add("MAX_CAST_INT(" + sqlConditionsData + ")");
        return this;
    }
}
