/*
 * Builds the column list for a query that reads one row per study: each add method appends a study
 * or patient column and records its row position under its tag. Apart from the study UID, date and
 * time, columns are added only for requested tags, and no GROUP BY expressions are produced, so
 * groupFields stays empty.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.fields;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;

public class FieldBuilderOptimised extends FieldBuilder {
    public FieldBuilderOptimised(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    @Override
    public FieldBuilderOptimised addStudyUID() {
        getFieldIndex().put(STUDY_INSTANCE_UID, getAndIncrement());
        getSelectFields().add("study.studyUID");
        return this;
    }

    @Override
    public FieldBuilderOptimised addStudyDate() {
        getFieldIndex().put(STUDY_DATE, getAndIncrement());
        getSelectFields().add("study.studyDate");
        return this;
    }

    @Override
    public FieldBuilderOptimised addStudyTime() {
        getFieldIndex().put(STUDY_TIME, getAndIncrement());
        getSelectFields().add("study.studyTime");
        return this;
    }

    @Override
    public FieldBuilderOptimised addStudyDescription() {
        if (hasField(STUDY_DESCRIPTION)) {
            getFieldIndex().put(STUDY_DESCRIPTION, getAndIncrement());
            getSelectFields().add("study.studyDescription");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addPatientName() {
        if (hasField(PATIENT_NAME)) {
            // The tag maps to the first of seven columns; with three columns already selected the
            // name gets index 3, getAndIncrement leaves the counter at 4, and setIncrement(6)
            // moves it to 10, so positions 3 to 9 hold the seven name parts that
            // FieldResult.getPatientName reads.
            getFieldIndex().put(PATIENT_NAME, getAndIncrement());
            // increments for patient.lastName, patient.firstName, patient.middleName, patient.prefix, patient.suffix, patient.ideographic, patient.phonetic
            setIncrement(6);
            getSelectFields().add("patient.lastName, patient.firstName, patient.middleName, patient.prefix, patient.suffix, patient.ideographic, patient.phonetic");
            // Records that the selected columns reference the patient table.
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addPatientId() {
        if (hasField(PATIENT_ID)) {
            getFieldIndex().put(PATIENT_ID, getAndIncrement());
            getSelectFields().add("patient.patientId");
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addPatientBirthDate() {
        if (hasField(PATIENT_BIRTH_DATE)) {
            getFieldIndex().put(PATIENT_BIRTH_DATE, getAndIncrement());
            getSelectFields().add("patient.birthDate");
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addAccessionNumber() {
        if (hasField(ACCESSION_NUMBER)) {
            getFieldIndex().put(ACCESSION_NUMBER, getAndIncrement());
            getSelectFields().add("study.accessionNumber");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addReceived() {
        if (hasField(STUDY_RECEIVED_DATE)) {
            getFieldIndex().put(STUDY_RECEIVED_DATE, getAndIncrement());
            getSelectFields().add("study.studyReceivedDate");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addSourceAE() {
        if (hasField(SOURCE_AE_TITLE)) {
            getFieldIndex().put(SOURCE_AE_TITLE, getAndIncrement());
            getSelectFields().add("study.sourceAE");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addStudyId() {
        if (hasField(STUDY_ID)) {
            getFieldIndex().put(STUDY_ID, getAndIncrement());
            getSelectFields().add("study.studyID");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addReferringPhysician() {
        if (hasField(REFERRING_PHYSICIAN_NAME)) {
            getFieldIndex().put(REFERRING_PHYSICIAN_NAME, getAndIncrement());
            getSelectFields().add("study.referringPhysician");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addModality() {
        // Either tag selects the same column, and its position is stored under MODALITY only; the
        // list comes from a study column, so unlike the regular builder no series flag is set.
        if (hasField(MODALITY) || hasField(MODALITIES_IN_STUDY)) {
            getFieldIndex().put(MODALITY, getAndIncrement());
            getSelectFields().add("study.modalityList");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addAllow(String sqlConditionsData) {
        // The caller's condition text is concatenated into the select expression as given; its
        // position is stored under the ALOW_RECORD sentinel for getAllowRecord.
        getFieldIndex().put(ALOW_RECORD, getAndIncrement());
        getSelectFields().add("MAX_CAST_INT(" + sqlConditionsData + ")");
        return this;
    }
}
