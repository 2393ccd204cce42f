/*
 * Builds the select-column list and group-by set for a query and records where each requested
 * tag's value sits in a result row. Callers first pass the requested tags to setFields, then call
 * add* methods. Each add* method checks the tag set (some add unconditionally), appends one or
 * more columns, takes the next position from the shared counter index, stores it in fieldIndex,
 * and raises BaseBuilder flags naming the related tables the query must join. The order of add*
 * calls therefore fixes column positions. clear() resets the counter, lists, map and flags but
 * keeps the requested fields.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class FieldBuilder extends BaseBuilder {

    /**
     * Used when pacsVersion23 is true: three whole-name columns per person name.
     */
    public static final List<String> PERSON_NAME_FIELDS =
            Collections.unmodifiableList(Arrays.asList("alphabeticName", "ideographicName", "phoneticName"));

    /**
     * Used when pacsVersion23 is false: three groups of five components, giving fifteen columns
     * per person name.
     */
    public static final List<List<String>> PERSON_NAME_OLD_FIELDS =
            Collections.unmodifiableList(Arrays.asList(
                    Arrays.asList("familyName", "givenName", "middleName", "namePrefix", "nameSuffix"),
                    Arrays.asList("familyNameI", "givenNameI", "middleNameI", "namePrefixI", "nameSuffixI"),
                    Arrays.asList("familyNameP", "givenNameP", "middleNameP", "namePrefixP", "nameSuffixP")
            )
    );

    /**
     * Negative ids give internal key columns their own fieldIndex keys, kept apart from the real
     * DICOM tags.
     */
    public static final Tags STUDY_PK = new Tags(-2, new String[]{"studyPk"});
    public static final Tags SERIES_PK = new Tags(-3, new String[]{"seriesPk"});
    public static final Tags PATIENT_PK = new Tags(-4, new String[]{"patientPk"});
    public static final Tags DICOM_ATTR = new Tags(-5, new String[]{"dicomAtt"});

    private static final String SERIES_SOURCE_AE = "series.sourceAE";
    private static final String SERIES_MODALITY = "series.modality";

    /**
     * A list, so a column added twice appears twice and shifts every later position.
     */
    private final List<String> selectFields = new ArrayList<>();
    /**
     * A set keeping insertion order, so a column added by two methods is grouped only once.
     */
    private final Set<String> groupBy = new LinkedHashSet<>();

    /**
     * Maps each tag to its row position, -1 when no column is selected, or a per-component map for
     * person names.
     */
    private final Map<Tags, Index> fieldIndex = new LinkedHashMap<>();

    /**
     * Next free column position; every selectFields.add must be matched by exactly one increment,
     * or later positions point at the wrong column.
     */
    private int index;
    private Set<Tags> fields = new LinkedHashSet<>();

    private static final Logger LOG = LoggerFactory.getLogger(FieldBuilder.class);

    public FieldBuilder(PluginConfiguration cfg) {
        super(cfg);
    }

    /**
     * Stores the given set itself rather than a copy. A null becomes an empty set, which makes
     * every conditional add* method do nothing.
     */
    public FieldBuilder setFields(Set<Tags> fields) {
        if (fields == null) {
            fields = new LinkedHashSet<>();
        }
        this.fields = fields;

        return this;
    }

    /**
     * Needs both the instance and location joins because the column comes from location.
     */
    public FieldBuilder addTransferSyntax() {
        if (fields.contains(Tags.TRANSFER_SYNTAX_UID)) {
            fieldIndex.put(Tags.TRANSFER_SYNTAX_UID, new Index(index++));
            selectFields.add("location.transferSyntaxUID");
            this.setNeedInstance(true);
            this.setNeedLocation(true);
            groupBy.add("location.transferSyntaxUID");
        }

        return this;
    }

    public FieldBuilder addSOPClassUID() {
        if (fields.contains(Tags.SOP_CLASS_UID)) {
            fieldIndex.put(Tags.SOP_CLASS_UID, new Index(index++));
            selectFields.add("instance.sopClassUID");
            this.setNeedInstance(true);
            groupBy.add("instance.sopClassUID");
        }

        return this;
    }

    /**
     * Added whether or not the tag was requested, so every row carries its instance UID.
     */
    public FieldBuilder addSOPInstanceUID() {
        fieldIndex.put(Tags.SOP_INSTANCE_UID, new Index(index++));
        selectFields.add("instance.sopInstanceUID");
        this.setNeedInstance(true);
        groupBy.add("instance.sopInstanceUID");

        return this;
    }

    public FieldBuilder addStudyDate() {
        if (fields.contains(Tags.STUDY_DATE)) {
            fieldIndex.put(Tags.STUDY_DATE, new Index(index++));
            selectFields.add("study.studyDate");
            groupBy.add("study.studyDate");
        }

        return this;
    }

    public FieldBuilder addStudyTime() {
        if (fields.contains(Tags.STUDY_TIME)) {
            fieldIndex.put(Tags.STUDY_TIME, new Index(index++));
            selectFields.add("study.studyTime");
            groupBy.add("study.studyTime");
        }

        return this;
    }

    public FieldBuilder addAccessionNumber() {
        if (fields.contains(Tags.ACCESSION_NUMBER)) {
            fieldIndex.put(Tags.ACCESSION_NUMBER, new Index(index++));
            selectFields.add("study.accessionNumber");
            groupBy.add("study.accessionNumber");
        }

        return this;
    }

    /**
     * Also runs when only MODALITIES_IN_STUDY is requested, so the per-series modality column is
     * there to build it from.
     */
    public FieldBuilder addModality() {
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            fieldIndex.put(Tags.MODALITY, new Index(index++));
            selectFields.add(SERIES_MODALITY);
            groupBy.add(SERIES_MODALITY);
            this.setNeedSeries(true);
        }

        return this;
    }

    /**
     * Takes no column and leaves the counter alone; -1 marks that the value is not read straight
     * from a row.
     */
    public FieldBuilder addModalityInStudy() {
        if (fields.contains(Tags.MODALITIES_IN_STUDY)) {
            fieldIndex.put(Tags.MODALITIES_IN_STUDY, new Index(-1));
        }

        return this;
    }

    /**
     * Alternative to addModality that stores under the same MODALITY key; calling both adds two
     * columns and the later call's position wins in fieldIndex.
     */
    public FieldBuilder addModalityCombined() {
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            // With database aggregation on, distinct modalities are concatenated into one column
            // and series.modality stays out of the grouping; otherwise each modality forms its own
            // grouped row.
            if (Boolean.TRUE.equals(cfg.getAggregateDataByDatabase())) {
                selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                selectFields.add("series.modality");
                groupBy.add("series.modality");
            }

            fieldIndex.put(Tags.MODALITY, new Index(index++));
            this.setNeedSeries(true);
        }

        return this;
    }

    public FieldBuilder addStudyDescription() {
        if (fields.contains(Tags.STUDY_DESCRIPTION)) {
            fieldIndex.put(Tags.STUDY_DESCRIPTION, new Index(index++));
            selectFields.add("study.studyDescription");
            groupBy.add("study.studyDescription");
        }

        return this;
    }

    public FieldBuilder addSeriesDescription() {
        if (fields.contains(Tags.SERIES_DESCRIPTION)) {
            fieldIndex.put(Tags.SERIES_DESCRIPTION, new Index(index++));
            selectFields.add("series.seriesDescription");
            groupBy.add("series.seriesDescription");
            this.setNeedSeries(true);
        }

        return this;
    }

    /**
     * Index keys are bare component names such as alphabeticName, without the patientName prefix.
     */
    public FieldBuilder addPatientName() {
        if (fields.contains(Tags.PATIENT_NAME)) {
            Map<String, Integer> patientNameIndex = new HashMap<>();

            // The counter advances by three or fifteen here, depending on pacsVersion23.
            index = addPersonNameFields(selectFields, "patientName", patientNameIndex, index);

            fieldIndex.put(Tags.PATIENT_NAME, new Index(patientNameIndex));

            this.setNeedPatientName(true);
        }

        return this;
    }

    public FieldBuilder addPatientID() {
        if (fields.contains(Tags.PATIENT_ID)) {
            fieldIndex.put(Tags.PATIENT_ID, new Index(index++));
            selectFields.add("patientIds.patientId");
            groupBy.add("patientIds.patientId");
            // Grouping by the id row's pk as well keeps separate identifier rows apart even when
            // their patientId text matches.
            groupBy.add("patientIds.pk");
            this.setNeedPatientID(true);
        }

        return this;
    }

    public FieldBuilder addPatientBirthDate() {
        if (fields.contains(Tags.PATIENT_BIRTH_DATE)) {
            fieldIndex.put(Tags.PATIENT_BIRTH_DATE, new Index(index++));
            selectFields.add("patients.patientBirthDate");
            groupBy.add("patients.patientBirthDate");
            this.setNeedPatient(true);
        }

        return this;
    }

    public FieldBuilder addPatientSex() {
        if (fields.contains(Tags.PATIENT_SEX)) {
            fieldIndex.put(Tags.PATIENT_SEX, new Index(index++));
            selectFields.add("patients.patientSex");
            groupBy.add("patients.patientSex");
            this.setNeedPatient(true);
        }

        return this;
    }

    /**
     * Unconditional, like the series UID and pk columns, so rows can always be tied to their
     * study.
     */
    public FieldBuilder addStudyInstanceUID() {
        fieldIndex.put(Tags.STUDY_INSTANCE_UID, new Index(index++));
        selectFields.add("study.studyUID");
        groupBy.add("study.studyUID");

        return this;
    }

    public FieldBuilder addSeriesInstanceUID() {
        fieldIndex.put(Tags.SERIES_INSTANCE_UID, new Index(index++));
        selectFields.add("series.seriesInstanceUID");
        groupBy.add("series.seriesInstanceUID");
        this.setNeedSeries(true);

        return this;
    }

    public FieldBuilder addStudyID() {
        if (fields.contains(Tags.STUDY_ID)) {
            selectFields.add("study.studyID");
            fieldIndex.put(Tags.STUDY_ID, new Index(index++));
            groupBy.add("study.studyID");
        }

        return this;
    }

    public FieldBuilder addNumberOfFrames() {
        if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
            // The version check runs on each call instead of using a cached flag.
            if (CommonUtil.v2HigherEqualThenV1("5.7", cfg.getPacsVersion())) {
                selectFields.add("instance.numberOfFrames");
                fieldIndex.put(Tags.NUMBER_OF_FRAMES, new Index(index++));
                groupBy.add("instance.numberOfFrames");
                this.setNeedInstance(true);
            } else {
                LOG.info("NUMBER_OF_FRAMES is not supported as a result parameter - default 0");
                fieldIndex.put(Tags.NUMBER_OF_FRAMES, new Index(-1));
            }
        }

        return this;
    }

    public FieldBuilder addReceivedDate() {
        if (fields.contains(Tags.STUDY_RECEIVED_DATE)) {
            fieldIndex.put(Tags.STUDY_RECEIVED_DATE, new Index(index++));
            selectFields.add("study.createdTime");
            groupBy.add("study.createdTime");
        }

        return this;
    }

    public FieldBuilder addSourceAET() {
        if (fields.contains(Tags.SOURCE_AE_TITLE)) {
            fieldIndex.put(Tags.SOURCE_AE_TITLE, new Index(index++));
            selectFields.add(SERIES_SOURCE_AE);
            groupBy.add(SERIES_SOURCE_AE);
            this.setNeedSeries(true);
        }

        return this;
    }

    public FieldBuilder addSeriesNumber() {
        if (fields.contains(Tags.SERIES_NUMBER)) {
            fieldIndex.put(Tags.SERIES_NUMBER, new Index(index++));
            selectFields.add("series.seriesNumber");
            groupBy.add("series.seriesNumber");
            this.setNeedSeries(true);
        }

        return this;
    }

    public FieldBuilder addSourceAETCombine() {
        if (fields.contains(Tags.SOURCE_AE_TITLE)) {
            // Same choice as addModalityCombined: one concatenated distinct column, or one grouped
            // row per source AE.
            if (Boolean.TRUE.equals(cfg.getAggregateDataByDatabase())) {
                selectFields.add("GROUP_CONCAT_DISTINCT(series.sourceAE)");
            } else {
                selectFields.add(SERIES_SOURCE_AE);
                groupBy.add(SERIES_SOURCE_AE);
            }

            fieldIndex.put(Tags.SOURCE_AE_TITLE, new Index(index++));
            this.setNeedSeries(true);
        }

        return this;
    }

    public FieldBuilder addReferringPhysician() {
        if (fields.contains(Tags.REFERRING_PHYSICIAN_NAME)) {
            Map<String, Integer> refPhysicianIndex = new HashMap<>();

            index = addPersonNameFields(selectFields, "refPhysician", refPhysicianIndex, index);

            fieldIndex.put(Tags.REFERRING_PHYSICIAN_NAME, new Index(refPhysicianIndex));

            this.setNeedReferringPhysician(true);
        }

        return this;
    }

    /**
     * Internal key columns are stored under the synthetic tags, so callers look them up through
     * STUDY_PK, SERIES_PK, PATIENT_PK and DICOM_ATTR.
     */
    public FieldBuilder addStudyPk() {
        selectFields.add("study.pk");
        fieldIndex.put(STUDY_PK, new Index(index++));
        groupBy.add("study.pk");

        return this;
    }

    public FieldBuilder addSeriesPk() {
        selectFields.add("series.pk");
        fieldIndex.put(SERIES_PK, new Index(index++));
        groupBy.add("series.pk");
        this.setNeedSeries(true);

        return this;
    }

    public FieldBuilder addPatientPk() {
        selectFields.add("patients.pk");
        fieldIndex.put(PATIENT_PK, new Index(index++));
        groupBy.add("patients.pk");
        this.setNeedPatient(true);

        return this;
    }

    /**
     * Raises needDicomAttribute so the query joins the attribute data holding attrs.
     */
    public FieldBuilder addDicomAttribute() {
        selectFields.add("attribute.attrs");
        fieldIndex.put(DICOM_ATTR, new Index(index++));
        groupBy.add("attribute.attrs");
        this.setNeedDicomAttribute(true);

        return this;
    }


    // Newer PACS versions store whole name representations; older ones store each name component separately.
    private int addPersonNameFields(List<String> collectedFields, String tableName, Map<String, Integer> personIndex,
                                    int position) {
        // Example with position 4: when true, alphabeticName gets 4, ideographicName 5,
        // phoneticName 6 and 7 is returned; when false, familyName gets 4 through nameSuffixP at
        // 18 and 19 is returned.
        if (pacsVersion23) {
            for (String name : PERSON_NAME_FIELDS) {
                collectedFields.add(tableName + "." + name);
                // Each column is also added to the shared groupBy set, not to a collection passed
                // in.
                personIndex.put(name, position++);
                groupBy.add(tableName + "." + name);
            }
        } else {
            for (List<String> component : PERSON_NAME_OLD_FIELDS) {
                for (String name : component) {
                    collectedFields.add(tableName + "." + name);
                    personIndex.put(name, position++);
                    groupBy.add(tableName + "." + name);
                }
            }
        }

        return position;
    }

    @Override
    public void clear() {
        // fields is not reset, so the same requested tags apply when columns are rebuilt after
        // clear().
        index = 0;
        fieldIndex.clear();
        selectFields.clear();
        groupBy.clear();

        super.clear();
    }
}
