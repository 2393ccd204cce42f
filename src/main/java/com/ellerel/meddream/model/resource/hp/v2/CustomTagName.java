/*
 * Fixed custom tag names in snake_case, some with uppercase parts such as "series_SOP_class_UID"
 * that are kept exactly as written. toString yields that stored name rather than the constant, so
 * any code that prints or compares these values sees the text. getNameList returns all of them in
 * declaration order.
 */
package com.ellerel.meddream.model.resource.hp.v2;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum CustomTagName {

    MODALITIES_IN_STUDY("modalities_in_study"),
    STUDY_DESCRIPTION("study_description"),
    SERIES_COUNT("series_count"),
    STUDY_INSTANCES_COUNT("study_instances_count"),
    PATIENT_STUDIES_COUNT("patient_studies_count"),
    OPEN_STUDIES_COUNT("open_studies_count"),
    PATIENT_STUDIES_MODALITY_COUNT("patient_studies_modality_count"),
    OPEN_STUDIES_MODALITY_COUNT("open_studies_modality_count"),
    SERIES_SOP_CLASS_UID("series_SOP_class_UID"),
    SERIES_TRANSFER_SYNTAX_UID("series_transfer_syntax_UID"),
    SERIES_DESCRIPTION("series_description"),
    MODALITIES_IN_PATIENT_STUDY("modalities_in_patient_study"),
    PATIENT_STUDY_DESCRIPTION("patient_study_description"),
    MODALITIES_IN_OPEN_STUDY("modalities_in_open_study"),
    OPEN_STUDY_DESCRIPTION("open_study_description"),
    SERIES_MODALITY("series_modality"),
    SERIES_NUMBER("series_number"),
    SERIES_INSTANCES_COUNT("series_instances_count"),
    MATCHED_SERIES_NUMBER("matched_series_number"),
    MATCHED_INSTANCE_NUMBER("matched_instance_number"),
    NUMBER_OF_FRAMES("number_of_frames"),
    INSTANCE_SOP_CLASS_UID("instance_SOP_class_UID"),
    INSTANCE_TRANSFER_SYNTAX_UID("instance_transfer_syntax_UID"),
    INSTANCE_NUMBER("instance_number"),
    SCROLL_STEP("scroll_step"),
    MAIN_STUDY_MODALITY("main_study_modality"),
    SCROLL_MATCHED_SERIES("scroll_matched_series"),
    SCROLL_MATCHED_INSTANCES("scroll_matched_instances"),
    STUDY_DATE_FILTER("study_date_filter"),
    SOP_INSTANCE_UID("sop_instance_UID");

    /**
     * Set through the Lombok-generated constructor from each constant's argument.
     */
    private final String name;

    public @Override
    String toString() {
        return name;
    }

    /**
     * The list comes from Stream.toList and so is unmodifiable; its order follows the declarations
     * above.
     */
    public static List<String> getNameList() {
        return Arrays.stream(CustomTagName.values()).map(CustomTagName::toString).toList();
    }
}
