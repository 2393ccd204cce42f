package com.ellerel.pacs.gateway.plugin.pacsone.builder.filter;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filters that the database can answer from the study row and its indexes: identifiers and names
 * match from their start, comparisons leave the column as it is (case follows the column's
 * collation), modality is read from study.modalityList and the patient id from study.patientId,
 * so no series or patient join is needed for them.
 */
public class FilterBuilderOptimised extends FilterBuilder {

    public FilterBuilderOptimised(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    /**
     * MODALITY and MODALITIES_IN_STUDY are merged; values are split on backslashes, commas and
     * spaces. A study matches when its modality list holds any of them.
     */
    @Override
    public FilterBuilder setModality() {
        List<String> items = new ArrayList<>();
        for (String value : new String[]{getTagString(MODALITY), getTagString(MODALITIES_IN_STUDY)}) {
            Arrays.stream(value.split("[\\\\,\\s]+"))
                    .filter(item -> !item.isEmpty() && !items.contains(item))
                    .forEach(items::add);
        }

        if (items.isEmpty()) {
            return this;
        }

        List<String> modalities = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            modalities.add("study.modalityList LIKE :modality" + i);
            getParameters().put("modality" + i, "%" + items.get(i) + "%");
        }
        getFilters().add("(" + String.join(" OR ", modalities) + ")");

        return this;
    }

    /**
     * Each word of the name (split on spaces and carets) must start the last or the first name.
     */
    @Override
    public FilterBuilder setPatientName() {
        String value = getTagString(PATIENT_NAME).replace('^', ' ').trim();

        if (value.isEmpty()) {
            return this;
        }

        List<String> names = new ArrayList<>();
        int i = 0;
        for (String word : SPLIT_BY_SPACE.split(value)) {
            String name = "patientName" + i++;
            names.add("(patient.lastName LIKE :" + name + " OR patient.firstName LIKE :" + name + ")");
            getParameters().put(name, startsWith(word));
        }
        getFilters().add("(" + String.join(" AND ", names) + ")");
        setNeedPatient(true);

        return this;
    }

    @Override
    public FilterBuilder setSeriesDescription() {
        String value = getTagString(SERIES_DESCRIPTION);

        if (value.isEmpty()) {
            return this;
        }

        getFilters().add("(series.seriesDescription LIKE :seriesDescription)");
        getParameters().put("seriesDescription", "%" + encoded(value) + "%");
        setNeedSeries(true);

        return this;
    }

    @Override
    public FilterBuilder setStudyDescription() {
        String value = getTagString(STUDY_DESCRIPTION);

        if (value.isEmpty()) {
            return this;
        }

        getFilters().add("(study.studyDescription LIKE :studyDescription)");
        getParameters().put("studyDescription", "%" + encoded(value) + "%");

        return this;
    }

    @Override
    public FilterBuilder setSourceAETitle() {
        String value = getTagString(SOURCE_AE_TITLE);

        if (value.isEmpty()) {
            return this;
        }

        getFilters().add("(study.sourceAE = :sourceAE)");
        getParameters().put("sourceAE", value.trim());

        return this;
    }

    /**
     * With STRICT_ACCESSION_NUMBER present (whatever its value) the number must be equal.
     */
    @Override
    public FilterBuilder setAccessionNumber() {
        String value = getTagString(ACCESSION_NUMBER);

        if (value.isEmpty()) {
            return this;
        }

        if (getFilterTags().containsKey(STRICT_ACCESSION_NUMBER)) {
            getFilters().add("(study.accessionNumber = :accessionNumber)");
            getParameters().put("accessionNumber", encoded(value));
        } else {
            getFilters().add("(study.accessionNumber LIKE :accessionNumber)");
            getParameters().put("accessionNumber", startsWith(value));
        }

        return this;
    }

    /**
     * With STRICT_PATIENT_ID present (whatever its value) the id must be equal.
     */
    @Override
    public FilterBuilder setPatientId() {
        String value = getTagString(PATIENT_ID);

        if (value.isEmpty()) {
            return this;
        }

        if (getFilterTags().containsKey(STRICT_PATIENT_ID)) {
            getFilters().add("(study.patientId = :" + PATIENT_ID_KEY + ")");
            getParameters().put(PATIENT_ID_KEY, encoded(value));
        } else {
            getFilters().add("(study.patientId LIKE :" + PATIENT_ID_KEY + ")");
            getParameters().put(PATIENT_ID_KEY, startsWith(value));
        }

        return this;
    }

    @Override
    public FilterBuilder setStudyId() {
        String value = getTagString(STUDY_ID);

        if (value.isEmpty()) {
            return this;
        }

        getFilters().add("(study.studyID LIKE :studyID)");
        getParameters().put("studyID", startsWith(value));

        return this;
    }

    private String encoded(String value) {
        return CommonUtil.getEncoded(value.trim(), getEncodeFrom(), getEncodeTo());
    }

    private String startsWith(String value) {
        return encoded(value) + "%";
    }
}
