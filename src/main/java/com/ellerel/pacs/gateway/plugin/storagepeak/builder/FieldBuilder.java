/*
 * Builds the column list of a query from a set of requested tags. Each add method, called in a
 * chain after setFields, appends a column expression to selectFields, usually also to groupFields,
 * and records in fieldIndex the zero-based position that column will have, taken from the shared
 * counter index. Positions depend on call order, so result readers should look columns up through
 * fieldIndex rather than assume an order. Adding a column also sets the inherited flag for the
 * records it comes from, and clear() resets all state so the builder can be reused.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FieldBuilder extends BaseBuilder {
    /**
     * Tags with negative ids, used as fieldIndex keys for internal columns such as file name,
     * path, database ids and deleted marks.
     */
    public static final Tags FILE_NAME = new Tags(-2);
    public static final Tags PATH_PATH = new Tags(-3);

    public static final Tags STUDY_DB_ID = new Tags(-4, "studyDbId");
    public static final Tags SERIES_DB_ID = new Tags(-5, "seriesDbId");

    public static final Tags STUDY_PATIENT_DB_ID = new Tags(-10, "studyPatientDbId");
    public static final Tags STUDY_PATIENT_DB_ID_CURRENT = new Tags(-11, "studyPatientDbIdCurrent");
    public static final Tags STUDY_PHYSICIAN_DB_ID = new Tags(-12, "studyPhysicianDbId");
    public static final Tags STUDY_PHYSICIAN_DB_ID_CURRENT = new Tags(-13, "studyPhysicianDbIdCurrent");
    public static final Tags SERIES_STUDY_DB_ID = new Tags(-14, "seriesStudyDbId");
    public static final Tags SERIES_STUDY_DB_ID_CURRENT = new Tags(-15, "seriesStudyDbIdCurrent");

    public static final Tags PATIENT_DELETED = new Tags(-20, "patientDeleted");
    public static final Tags STUDY_DELETED = new Tags(-21, "studyDeleted");
    public static final Tags SERIES_DELETED = new Tags(-22, "seriesDeleted");
    public static final Tags INSTANCE_DELETED = new Tags(-23, "instanceDeleted");

    /**
     * Column expressions in select order; a column's position here equals the value stored for its
     * tag in fieldIndex, because every add that advances index appends exactly one entry.
     */
    private final List<String> selectFields = new ArrayList<>();
    /**
     * Tag to column position; -1 marks a tag that is registered but has no column of its own.
     */
    private final Map<Tags, Integer> fieldIndex = new LinkedHashMap<>(0);
    /**
     * Next column position; after each add it equals selectFields.size().
     */
    private int index = 0;
    /**
     * Requested tags; most add methods do nothing unless their tag is present here.
     */
    private Set<Tags> fields = new LinkedHashSet<>();
    /**
     * Expressions also used for grouping; aggregated expressions are kept out of this set.
     */
    private final Set<String> groupFields = new LinkedHashSet<>();

    public FieldBuilder(PluginConfiguration cfg) {
        super(cfg);
    }

    /**
     * Adds to the current set rather than replacing it, so tags from earlier calls stay until
     * clear().
     */
    public FieldBuilder setFields(Set<Tags> fields) {
        this.fields.addAll(fields);
        return this;
    }

    /**
     * Appends a plain column that is both selected and grouped on; a repeated value is ignored by
     * the set but appended again to the list.
     */
    private void addGroupSelect(String value) {
        groupFields.add(value);
        selectFields.add(value);
    }

    /**
     * Date and time share one combined column, so both tags map to the same position. Example at
     * index 3 with STUDY_DATE and STUDY_TIME requested: both map to 3 and index becomes 4.
     * STUDY_TIME alone adds nothing.
     */
    public FieldBuilder addStudyDateTime() {
        boolean hasTime = fields.contains(Tags.STUDY_TIME);
        if (fields.contains(Tags.STUDY_DATE)) {
            int indexDateTime = index++;
            fieldIndex.put(Tags.STUDY_DATE, indexDateTime);
            if (hasTime) {
                fieldIndex.put(Tags.STUDY_TIME, indexDateTime);
            }
            addGroupSelect("study.studyDateTime");
        }
        return this;
    }

    /**
     * Same as addStudyDateTime but for the series date and time, and it also marks series as
     * needed.
     */
    public FieldBuilder addSeriesDateTime() {
        boolean hasTime = fields.contains(Tags.SERIES_TIME);
        if (fields.contains(Tags.SERIES_DATE)) {
            int indexDateTime = index++;
            fieldIndex.put(Tags.SERIES_DATE, indexDateTime);
            if (hasTime) {

                fieldIndex.put(Tags.SERIES_TIME, indexDateTime);

            }
            addGroupSelect("series.seriesDateTime");
            setNeedSeries(true);
        }
        return this;
    }

    public FieldBuilder addAccessionNumber() {
        if (fields.contains(Tags.ACCESSION_NUMBER)) {
            fieldIndex.put(Tags.ACCESSION_NUMBER, index++);
            addGroupSelect("study.accessionNumber");
        }
        return this;
    }

    /**
     * Either requested tag selects series.modality, stored under the MODALITY key.
     */
    public FieldBuilder addModality() {
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            fieldIndex.put(Tags.MODALITY, index++);
            addGroupSelect("series.modality");
            setNeedSeries(true);
        }
        return this;
    }

    /**
     * Registers the tag with -1 and leaves index untouched, so no column is added for it.
     */
    public FieldBuilder addModalityInStudy() {
        if (fields.contains(Tags.MODALITIES_IN_STUDY)) {
            fieldIndex.put(Tags.MODALITIES_IN_STUDY, -1);
        }
        return this;
    }

    /**
     * With database aggregation on, modalities are concatenated into one distinct list per group
     * and the expression is kept out of groupFields so it does not split the groups; otherwise the
     * raw column is selected and grouped on.
     */
    public FieldBuilder addModalityCombined() {
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            if (cfg.isAggregateDataByDatabase()) {
                selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                addGroupSelect("series.modality");
            }
            // Recorded after the append yet still correct, since index was not advanced by it and
            // equals the new column's position.
            fieldIndex.put(Tags.MODALITY, index++);
            setNeedSeries(true);
        }
        return this;
    }

    public FieldBuilder addStudyDescription() {
        if (fields.contains(Tags.STUDY_DESCRIPTION)) {
            fieldIndex.put(Tags.STUDY_DESCRIPTION, index++);
            addGroupSelect("study.studyDescription");
        }
        return this;
    }

    public FieldBuilder addSeriesDescription() {
        if (fields.contains(Tags.SERIES_DESCRIPTION)) {
            fieldIndex.put(Tags.SERIES_DESCRIPTION, index++);
            addGroupSelect("series.seriesDescription");
            setNeedSeries(true);
        }
        return this;
    }

    public FieldBuilder addPatientName() {
        if (fields.contains(Tags.PATIENT_NAME)) {
            fieldIndex.put(Tags.PATIENT_NAME, index++);
            addGroupSelect("patient.personName");
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addPatientId() {
        if (fields.contains(Tags.PATIENT_ID)) {
            fieldIndex.put(Tags.PATIENT_ID, index++);
            addGroupSelect("patient.patientId");
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addPatientBirthDate() {
        if (fields.contains(Tags.PATIENT_BIRTH_DATE)) {
            fieldIndex.put(Tags.PATIENT_BIRTH_DATE, index++);
            addGroupSelect("patient.patientBirthDate");
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addPatientSex() {
        if (fields.contains(Tags.PATIENT_SEX)) {
            fieldIndex.put(Tags.PATIENT_SEX, index++);
            addGroupSelect("patient.patientSex");
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addStudyUid() {
        return addStudyUid(true);
    }

    /**
     * Always adds the study UID and database id; withChanges adds four more columns for the
     * patient and physician ids, each as original and current. Example from index 0: UID 0, id 1,
     * then positions 2 to 5, leaving index at 6; without changes index ends at 2.
     */
    public FieldBuilder addStudyUid(boolean withChanges) {
        fieldIndex.put(Tags.STUDY_INSTANCE_UID, index++);
        addGroupSelect("study.studyUid");

        fieldIndex.put(STUDY_DB_ID, index++);
        addGroupSelect("study.id");

        if (withChanges) {
            fieldIndex.put(STUDY_PATIENT_DB_ID, index++);
            addGroupSelect("study.patientId");
            fieldIndex.put(STUDY_PATIENT_DB_ID_CURRENT, index++);
            addGroupSelect("study.patientIdCurrent");
            fieldIndex.put(STUDY_PHYSICIAN_DB_ID, index++);
            addGroupSelect("study.referringPhysicianId");
            fieldIndex.put(STUDY_PHYSICIAN_DB_ID_CURRENT, index++);
            addGroupSelect("study.referringPhysicianIdCurrent");
        }

        return this;
    }

    /**
     * Adds four columns regardless of the requested tags: series UID, database id, and the
     * original and current study ids.
     */
    public FieldBuilder addSeriesUid() {
        fieldIndex.put(Tags.SERIES_INSTANCE_UID, index++);
        addGroupSelect("series.seriesUid");

        fieldIndex.put(SERIES_DB_ID, index++);
        addGroupSelect("series.id");

        fieldIndex.put(SERIES_STUDY_DB_ID, index++);
        addGroupSelect("series.studyId");
        fieldIndex.put(SERIES_STUDY_DB_ID_CURRENT, index++);
        addGroupSelect("series.studyIdCurrent");
        setNeedSeries(true);
        return this;
    }

    /**
     * Appending before recording the position is harmless, since the position comes from index,
     * not from the list.
     */
    public FieldBuilder addStudyId() {
        if (fields.contains(Tags.STUDY_ID)) {
            addGroupSelect("study.studyId");
            fieldIndex.put(Tags.STUDY_ID, index++);
        }
        return this;
    }

    public FieldBuilder addSeriesNumber() {
        if (fields.contains(Tags.SERIES_NUMBER)) {
            addGroupSelect("series.seriesNumber");
            fieldIndex.put(Tags.SERIES_NUMBER, index++);
            setNeedSeries(true);
        }
        return this;
    }

    public FieldBuilder addInstanceNumber() {
        if (fields.contains(Tags.INSTANCE_NUMBER)) {
            fieldIndex.put(Tags.INSTANCE_NUMBER, index++);
            addGroupSelect("instance.instanceNumber");
            setNeedInstance(true);
        }
        return this;
    }

    /**
     * Needs both the instance and the SOP class records, so both flags are set.
     */
    public FieldBuilder addSOPClassUid() {
        if (fields.contains(Tags.SOP_CLASS_UID)) {
            fieldIndex.put(Tags.SOP_CLASS_UID, index++);
            addGroupSelect("sopclass.sopClassUid");
            setNeedInstance(true);
            setNeedSopClass(true);
        }
        return this;
    }

    /**
     * Like the UID, deleted-mark and location adders, it does not check the requested tags.
     */
    public FieldBuilder addInstanceUid() {
        fieldIndex.put(Tags.SOP_INSTANCE_UID, index++);
        addGroupSelect("instance.instanceUid");
        setNeedInstance(true);
        return this;
    }

    /**
     * Sets no flag; no study column in this class sets one.
     */
    public FieldBuilder addStudyDeleted() {
        fieldIndex.put(FieldBuilder.STUDY_DELETED, index++);
        addGroupSelect("study.deleted");
        return this;
    }

    public FieldBuilder addSeriesDeleted() {
        fieldIndex.put(FieldBuilder.SERIES_DELETED, index++);
        addGroupSelect("series.deleted");
        setNeedSeries(true);
        return this;
    }

    public FieldBuilder addPatientDeleted() {
        fieldIndex.put(FieldBuilder.PATIENT_DELETED, index++);
        addGroupSelect("patient.deleted");
        setNeedPatient(true);
        return this;
    }

    public FieldBuilder addInstanceDeleted() {
        fieldIndex.put(FieldBuilder.INSTANCE_DELETED, index++);
        addGroupSelect("instance.deleted");
        setNeedInstance(true);
        return this;
    }

    /**
     * Like addModalityInStudy, only registers the tag with -1; no column is selected.
     */
    public FieldBuilder addTransferSyntax() {
        if (fields.contains(Tags.TRANSFER_SYNTAX_UID)) {
            fieldIndex.put(Tags.TRANSFER_SYNTAX_UID, -1);
        }
        return this;
    }

    public FieldBuilder addNumberOfFrames() {
        if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
            addGroupSelect("instance.numberOfFrames");
            fieldIndex.put(Tags.NUMBER_OF_FRAMES, index++);
            setNeedInstance(true);
        }
        return this;
    }

    public FieldBuilder addReceivedDate() {
        if (fields.contains(Tags.STUDY_RECEIVED_DATE)) {
            fieldIndex.put(Tags.STUDY_RECEIVED_DATE, index++);
            addGroupSelect("study.createdTime");
        }
        return this;
    }

    public FieldBuilder addSourceAET() {
        if (fields.contains(Tags.SOURCE_AE_TITLE)) {
            fieldIndex.put(Tags.SOURCE_AE_TITLE, index++);
            addGroupSelect("series.sourceAE");
            setNeedSeries(true);
        }
        return this;
    }

    /**
     * Same aggregation choice as addModalityCombined, applied to the source AE title.
     */
    public FieldBuilder addSourceAETCombine() {
        if (fields.contains(Tags.SOURCE_AE_TITLE)) {
            if (cfg.isAggregateDataByDatabase()) {
                selectFields.add("GROUP_CONCAT_DISTINCT(series.sourceAE)");
            } else {
                addGroupSelect("series.sourceAE");
            }
            fieldIndex.put(Tags.SOURCE_AE_TITLE, index++);
            setNeedSeries(true);
        }
        return this;
    }

    public FieldBuilder addReferringPhysician() {
        if (fields.contains(Tags.REFERRING_PHYSICIAN_NAME)) {
            fieldIndex.put(Tags.REFERRING_PHYSICIAN_NAME, index++);
            addGroupSelect("physician.personName");
            setNeedPhysician(true);
        }
        return this;
    }

    /**
     * Selects the file name and marks the instance and location records as needed.
     */
    public FieldBuilder addLocation() {
        fieldIndex.put(FILE_NAME, index++);
        addGroupSelect("location.fileName");
        setNeedInstance(true);
        setNeedLocation(true);
        return this;
    }

    /**
     * The path column also needs the location and instance records, so all three flags are set.
     */
    public FieldBuilder addLocationPath() {
        fieldIndex.put(PATH_PATH, index++);
        addGroupSelect("path.path");
        setNeedInstance(true);
        setNeedLocation(true);
        setNeedPath(true);
        return this;
    }


    /**
     * Resets the counter together with every collection so the next query numbers its columns from
     * zero; the requested tags are cleared too, undoing setFields.
     */
    @Override
    public void clear() {
        super.clear();

        index = 0;
        fields.clear();
        fieldIndex.clear();
        selectFields.clear();
        groupFields.clear();
    }
}
