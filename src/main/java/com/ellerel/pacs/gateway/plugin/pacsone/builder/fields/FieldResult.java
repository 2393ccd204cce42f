/*
 * Copies one result row of a builder's query into a Study's attributes. Each with method looks up
 * its tag's position in the FieldBuilder that built the query and, when the tag was selected,
 * reads that cell, converts it by trimming, re-encoding, or name or date formatting, and sets the
 * attribute; unselected tags are skipped. withStudy must be called first, because the with methods
 * write into that study.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.fields;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

public class FieldResult {
    protected Study study;
    protected final Object[] queryResults;
    private final FieldBuilder builder;

    /**
     * The row and the builder must belong together: positions come from the builder's fieldIndex,
     * so the builder must not be cleared or reused before the row is read.
     */
    public FieldResult(Object[] queryResults, FieldBuilder builder) {
        this.queryResults = queryResults;
        this.builder = builder;
    }

    public FieldResult withStudy(Study study) {
        this.study = study;

        return this;
    }

    public FieldResult withStudyUID() {
        fillField(STUDY_INSTANCE_UID, value -> getUnicode(value.trim()));

        return this;
    }

    public String getStudyUID() {
        // Returns an empty string when the UID column was not selected.
        return getField(STUDY_INSTANCE_UID).trim();
    }

    public FieldResult withStudyDate() {
        addAttributeDate(STUDY_DATE);

        return this;
    }

    public FieldResult withStudyTime() {
        fillField(STUDY_TIME, String::trim);

        return this;
    }

    public FieldResult withStudyDescription() {
        fillField(STUDY_DESCRIPTION, value -> getUnicode(value.trim()));

        return this;
    }

    public FieldResult withPatientName() {
        // Reads the seven name columns starting at the stored index, then re-encodes the combined
        // name.
        BiFunction<Object[], Integer, String> processResult = this::getPatientName;

        fillField(PATIENT_NAME, processResult.andThen(this::getUnicode));

        return this;
    }

    public FieldResult withPatientId() {
        fillField(PATIENT_ID, this::getUnicode);

        return this;
    }

    public FieldResult withPatientBirthDate() {
        addAttributeDate(PATIENT_BIRTH_DATE);

        return this;
    }

    public FieldResult withAccessionNumber() {
        fillField(ACCESSION_NUMBER, this::getUnicode);

        return this;
    }

    public FieldResult withReceived() {
        fillField(STUDY_RECEIVED_DATE, String::trim);

        return this;
    }

    public FieldResult withSourceAE() {
        fillField(SOURCE_AE_TITLE);

        return this;
    }

    public FieldResult withStudyId() {
        fillField(STUDY_ID, this::getUnicode);

        return this;
    }

    public FieldResult withReferringPhysician() {
        fillField(REFERRING_PHYSICIAN_NAME, this::getCleanNameIfNeed);

        return this;
    }

    public boolean getAllowRecord() {
        Integer index = builder.getFieldIndex(FieldBuilder.ALOW_RECORD);

        // A missing allow column or a null value allows the record. Lower-cased text containing
        // true or false decides directly; otherwise the value goes through CommonUtil.getInt, so
        // "1" allows and "0" denies.
        if (index != null && queryResults[index] != null) {
            String result = queryResults[index].toString().toLowerCase(Locale.ROOT);

            if (result.contains("true")) {
                return true;
            } else if (result.contains("false")) {
                return false;
            } else {
                return CommonUtil.getInt(queryResults[index].toString()) > 0;
            }
        }

        return true;
    }

    public FieldResult withModality() {
        fillField(MODALITY, this::recombineModality);

        return this;
    }

    public FieldResult appendStudyModality() {
        Integer index = builder.getFieldIndex(MODALITY);

        if (index != null) {
            // Merges this row's modality into the study's existing MODALITY attribute, so rows
            // that differ only in modality can be folded into one study.
            String modality = CommonUtil.getData(queryResults, index).trim();

            study.setAttribute(MODALITY, CommonUtil.combineItems(CommonUtil.getString((Object) study.getAttribute(MODALITY)).trim(), modality));
        }

        return this;
    }

    public void fillField(Tags tag, UnaryOperator<String> process) {
        BiFunction<Object[], Integer, String> processResult = CommonUtil::getData;

        fillField(tag, processResult.andThen(process));
    }

    public void fillField(Tags tag) {
        fillField(tag, CommonUtil::getData);
    }

    /**
     * Every fill variant ends here, and nothing is set when the tag has no recorded position.
     */
    public void fillField(Tags tag, BiFunction<Object[], Integer, String> processResult) {
        Integer index = builder.getFieldIndex(tag);

        if (index != null) {
            study.setAttribute(tag, processResult.apply(queryResults, index));
        }
    }

    public void addAttributeDate(Tags tag) {
        Integer index = builder.getFieldIndex(tag);

        if (index != null) {
            // PostgreSQL values are formatted with CommonUtil.dateToString; other databases are
            // read as text.
            if (builder.isPostgreSql()) {
                study.setAttribute(tag, CommonUtil.dateToString(queryResults[index]).trim());
            } else {
                study.setAttribute(tag, CommonUtil.getData(queryResults, index).trim());
            }
        }
    }

    public String getField(Tags tag) {
        Integer index = builder.getFieldIndex(tag);

        if (index != null) {
            return CommonUtil.getData(queryResults, index);
        }

        // Unselected tags read as an empty string, not null.
        return "";
    }

    public String getUnicode(String data) {
        return CommonUtil.getEncoded(data, builder.getConfig().getEncoding(), builder.getConfig().getEncodingTo());
    }

    /**
     * Expects seven consecutive cells, laid out as the builders' addPatientName selects them; the
     * first five are joined with ^ into the alphabetic group before being combined with the
     * ideographic and phonetic parts.
     */
    public String getPatientName(Object[] queryResults, int index) {
        String lastName = CommonUtil.getData(queryResults, index);
        String firstName = CommonUtil.getData(queryResults, index+1);
        String middleName = CommonUtil.getData(queryResults, index+2);
        String prefix = CommonUtil.getData(queryResults, index+3);
        String suffix = CommonUtil.getData(queryResults, index+4);
        String ideographic = CommonUtil.getData(queryResults, index+5);
        String phonetic = CommonUtil.getData(queryResults, index+6);

        String alphabetic = lastName + "^" + firstName + "^" + middleName + "^" + prefix + "^" + suffix;

        return CommonUtil.combineNameItems(alphabetic, ideographic, phonetic, builder.getConfig().isDicomPersonName());
    }

    private String getCleanNameIfNeed(String value) {
        if (builder.getConfig().isDicomPersonName()) {
            return value;
        } else {
            return CommonUtil.getCleanPersonNameComponent(value);
        }
    }

    public String recombineModality(String value) {
        // Splits on any whitespace or comma and drops empty pieces and duplicates, e.g. "CT,MR CT"
        // gives CT and MR; HashSet keeps no order, so the joined result may list them in any
        // order.
        String[] items = value.trim().split("[\\s,]");

        Set<String> result = new HashSet<>();

        for (String item : items) {
            if (!CommonUtil.isEmpty(item)) {
                result.add(item.trim());
            }
        }

        return String.join(", ", result);
    }
}
