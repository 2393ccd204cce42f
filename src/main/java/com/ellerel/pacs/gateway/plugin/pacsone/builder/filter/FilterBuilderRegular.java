package com.ellerel.pacs.gateway.plugin.pacsone.builder.filter;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Text filters match case-insensitively anywhere in the value, and modality is matched on the
 * series rows, so the series table is joined for it.
 */
public class FilterBuilderRegular extends FilterBuilder {

    public FilterBuilderRegular(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    /**
     * MODALITY and MODALITIES_IN_STUDY are merged; values are split on backslashes, commas and
     * spaces. One value is an equality, several an IN list.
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

        if (items.size() == 1) {
            getFilters().add("(series.modality = :modality)");
            getParameters().put("modality", items.get(0));
        } else {
            getFilters().add("(series.modality IN (:modality))");
            getParameters().put("modality", items);
        }
        setNeedSeries(true);

        return this;
    }

    /**
     * Each word of the name (split on spaces and carets) must occur in the last, first or middle
     * name, so "Doe^John" and "john doe" find the same patients.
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
            names.add("(lower(patient.lastName) LIKE :" + name + " OR lower(patient.firstName) LIKE :" + name
                    + " OR lower(patient.middleName) LIKE :" + name + ")");
            getParameters().put(name, contains(word));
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

        getFilters().add("(lower(series.seriesDescription) LIKE :seriesDescription)");
        getParameters().put("seriesDescription", contains(value));
        setNeedSeries(true);

        return this;
    }

    @Override
    public FilterBuilder setStudyDescription() {
        String value = getTagString(STUDY_DESCRIPTION);

        if (value.isEmpty()) {
            return this;
        }

        getFilters().add("(lower(study.studyDescription) LIKE :studyDescription)");
        getParameters().put("studyDescription", contains(value));

        return this;
    }

    @Override
    public FilterBuilder setSourceAETitle() {
        String value = getTagString(SOURCE_AE_TITLE);

        if (value.isEmpty()) {
            return this;
        }

        getFilters().add("(lower(study.sourceAE) LIKE :sourceAE)");
        getParameters().put("sourceAE", contains(value));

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
            getFilters().add("(lower(study.accessionNumber) LIKE :accessionNumber)");
            getParameters().put("accessionNumber", contains(value));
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
            getFilters().add("(patient.patientId = :" + PATIENT_ID_KEY + ")");
            getParameters().put(PATIENT_ID_KEY, encoded(value));
        } else {
            getFilters().add("(lower(patient.patientId) LIKE :" + PATIENT_ID_KEY + ")");
            getParameters().put(PATIENT_ID_KEY, contains(value));
        }
        setNeedPatient(true);

        return this;
    }

    @Override
    public FilterBuilder setStudyId() {
        String value = getTagString(STUDY_ID);

        if (value.isEmpty()) {
            return this;
        }

        getFilters().add("(lower(study.studyID) LIKE :studyID)");
        getParameters().put("studyID", contains(value));

        return this;
    }

    private String encoded(String value) {
        return CommonUtil.getEncoded(value.trim(), getEncodeFrom(), getEncodeTo());
    }

    private String contains(String value) {
        return "%" + encoded(value.toLowerCase(Locale.ROOT)) + "%";
    }
}
