/*
 * Turns search criteria held in a map of Tags to values into a query condition string with named
 * parameters. The caller sets filters, calls the add methods it needs, then calls build() and
 * binds every entry of parameters under its name. Each add method reads one or two tags and, when
 * there is a value, appends one condition to filterFields and puts its bound values into
 * parameters. Most add methods also raise inherited flags such as setNeedSeries or
 * setNeedPatientName for the table aliases their conditions use. filterFields and parameters grow
 * until clear() is called.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

public class FilterBuilder extends BaseBuilder {
    /**
     * Splits on any run of commas, whitespace, carets or equals signs, so "Doe^John" and "Doe,
     * John" both give "Doe" and "John".
     */
    private static final Pattern PATIENT_NAME_SPLITER = Pattern.compile("[,\\s\\^=]+");
    private static final String AND = " AND ";
    private static final String OR = " OR ";
    /**
     * Conditions in the order the add methods were called; build() joins them with AND.
     */
    @Getter
    private final List<String> filterFields = new LinkedList<>();
    @Getter @Setter
    private Map<Tags, Object> filters = new HashMap<>();
    @Getter
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public FilterBuilder(PluginConfiguration cfg) {
        super(cfg);
    }

    /**
     * Every caller calls isEmpty on the result straight away, so an absent tag and an empty value
     * are handled the same way.
     */
    private String getTagValue(Tags tag) {
        return CommonUtil.getStringVal(filters.get(tag));
    }

    @Override
    public void clear() {
        // The filters map is kept, so the same criteria can be built again from scratch after this
        // call.
        super.clear();
        filterFields.clear();
        parameters.clear();
    }

    public FilterBuilder addSOPClassUID() {
        String value = getTagValue(Tags.SOP_CLASS_UID);
        if (!value.isEmpty()) {
            filterFields.add("(instance.sopClassUID = :sopClassUID)");
            parameters.put("sopClassUID", value);
            // The condition uses the instance alias, so the inherited flag for it is raised along
            // with it.
            setNeedInstance(true);
        }
        return this;
    }

    public FilterBuilder addSOPInstanceUID() {
        String value = getTagValue(Tags.SOP_INSTANCE_UID);
        if (!value.isEmpty()) {
            filterFields.add("(instance.sopInstanceUID = :sopInstanceUID)");
            parameters.put("sopInstanceUID", value);
            setNeedInstance(true);
        }
        return this;
    }

    public FilterBuilder addTransferSyntaxUID() {
        String value = getTagValue(Tags.TRANSFER_SYNTAX_UID);
        if (!value.isEmpty()) {
            filterFields.add("(location.transferSyntaxUID = :transferSyntaxUID)");
            parameters.put("transferSyntaxUID", value);
            setNeedInstance(true);
            // The condition uses the location alias, so both the instance and the location flags
            // are raised.
            setNeedLocation(true);
        }
        return this;
    }

    public FilterBuilder addStudyUID() {
        String value = getTagValue(Tags.STUDY_INSTANCE_UID);
        if (!value.isEmpty()) {
            addStudyUID(value);
        }
        return this;
    }

    /**
     * Takes the value directly instead of reading filters. An empty value adds nothing, and unlike
     * the other study methods no flag is raised.
     */
    public FilterBuilder addStudyUID(String value) {
        if (!value.isEmpty()) {
            filterFields.add("(study.studyUID = :studyUID)");
            parameters.put("studyUID", value);
        }
        return this;
    }

    public FilterBuilder addSeriesUID() {
        String value = getTagValue(Tags.SERIES_INSTANCE_UID);
        if (!value.isEmpty()) {
            filterFields.add("(series.seriesInstanceUID = :seriesInstanceUID)");
            parameters.put("seriesInstanceUID", value);
            setNeedSeries(true);
        }
        return this;
    }

    public FilterBuilder addPatientID() {
        String value = getTagValue(Tags.PATIENT_ID);
        if (value.isEmpty()) return this;
        // Only the presence of the STRICT_PATIENT_ID key is checked, not its value. Otherwise the
        // match is a case-insensitive substring: "AB12" is bound as "%ab12%".
        if (filters.containsKey(Tags.STRICT_PATIENT_ID)) {
            filterFields.add("(patientIds.patientId = :patientId)");
            parameters.put("patientId", value);
        } else {
            filterFields.add("(lower(patientIds.patientId) LIKE :patientId)");
            parameters.put("patientId", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        setNeedPatientID(true);

        return this;
    }

    public FilterBuilder addAccessionNumber() {
        String value = getTagValue(Tags.ACCESSION_NUMBER);
        if (value.isEmpty()) return this;
        if (filters.containsKey(Tags.STRICT_ACCESSION_NUMBER)) {
            filterFields.add("(study.accessionNumber = :accessionNumber)");
            parameters.put("accessionNumber", value);
        } else {
            filterFields.add("(lower(study.accessionNumber) LIKE :accessionNumber)");
            // Lowercased first, then passed through getEncoded, then wrapped in %, so "Acc-7"
            // becomes "%" plus the encoded "acc-7" plus "%".
            parameters.put("accessionNumber", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        }

        return this;
    }

    public FilterBuilder addStudyID() {
        String value = getTagValue(Tags.STUDY_ID);
        if (!value.isEmpty()) {
            filterFields.add("(lower(study.studyID) LIKE :studyID)");
            parameters.put("studyID", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        }

        return this;
    }

    public FilterBuilder addStudyReceivedDate() {
        String value = getTagValue(Tags.STUDY_RECEIVED_DATE);
        if (!value.isEmpty()) {
            // "20200101-20200131" gives createdTimeFrom "2020.01.01 00:00:00" and createdTimeTo
            // "2020.01.31 23:59:59", which become a >= / <= pair on study.createdTime.
            String[] values = getDateTimeRange(value, "yyyyMMdd", "yyyy.MM.dd");
            addRangeItems(values, "study.createdTime", "createdTimeFrom",
                    "createdTimeTo");
        }

        return this;
    }

    public FilterBuilder addStudyDate() {
        String value = getTagValue(Tags.STUDY_DATE);
        if (!value.isEmpty()) {
            // Both bounds keep the yyyyMMdd form. A lone "20200101" fills only the lower bound, so
            // it becomes study.studyDate >= :studyDateFrom.
            String[] values = getDateRange(value, "yyyyMMdd");
            addRangeItems(values, "study.studyDate", "studyDateFrom", "studyDateTo");
        }

        return this;
    }

    public FilterBuilder addStudyTime() {
        String value = getTagValue(Tags.STUDY_TIME);
        if (!value.isEmpty()) {
            String[] values = getTimeRange(value, "HHmmss");
            addRangeItems(values, "study.studyTime", "studyTimeFrom", "studyTimeTo");
        }

        return this;
    }

    public FilterBuilder addSourceAE() {
        String value = getTagValue(Tags.SOURCE_AE_TITLE);
        if (!value.isEmpty()) {
            filterFields.add("(lower(series.sourceAE) LIKE :sourceAE)");
            parameters.put("sourceAE", "%" + value.toLowerCase(Locale.getDefault()) + "%");
            setNeedSeries(true);
        }

        return this;
    }

    public FilterBuilder addModality() {
        String value = getTagValue(Tags.MODALITY);
        String valueIn = getTagValue(Tags.MODALITIES_IN_STUDY);
        boolean modalityEmpty = value.isEmpty();
        boolean modalitiesInStudyEmpty = valueIn.isEmpty();
        // Nothing is added and no flag is raised only when both modality tags are empty.
        if (modalityEmpty && modalitiesInStudyEmpty) {
            return this;
        }
        // Both tags are merged into one backslash-separated list: MODALITY "CT" with
        // MODALITIES_IN_STUDY "MR\PT" gives "CT\MR\PT", which becomes three items and an IN
        // condition.
        if (!modalitiesInStudyEmpty) {
            if (!modalityEmpty)
                value += "\\";
            value += valueIn;
        }
        List<String> items = new ArrayList<>();
        if (value.contains("\\")) {
            // The regex is one literal backslash. Empty pieces are dropped, so a value such as "\"
            // adds no condition, yet the series flag below is still raised.
            String[] values = value.split("\\\\");
            items = Arrays.stream(values).filter(item -> !CommonUtil.isEmpty(item)).collect(Collectors.toList());
        } else {
            items.add(value);
        }
        if (!items.isEmpty()) {
            if (items.size() > 1) {
                filterFields.add("(series.modality IN (:modalities))");
                parameters.put("modalities", items);
            } else {
                // A single item is bound as a plain String rather than a List. Both forms share
                // the parameter name modalities.
                filterFields.add("(series.modality = :modalities)");
                parameters.put("modalities", items.get(0));
            }
        }
        setNeedSeries(true);

        return this;
    }

    public FilterBuilder addPatientName() {
        String value = getTagValue(Tags.PATIENT_NAME);
        String tableName = "patientName";
        // With the STRICT_PATIENT_NAME key, an empty name selects patients with no name, and a
        // non-empty name is matched case-sensitively. It is matched component by component when
        // cfg.getDicomPersonName() is TRUE, and by substring otherwise.
        if (filters.containsKey(Tags.STRICT_PATIENT_NAME)) {
            if (value.isEmpty()) {
                addPatientNamesEmpty();
            } else if (Boolean.TRUE.equals(cfg.getDicomPersonName())) {
                addNamesStrict(value, tableName);
            } else {
                addNames(value, tableName, false);
            }
            setNeedPatientName(true);
        } else if (!value.isEmpty()) {
            addNames(value, tableName, true);
            setNeedPatientName(true);
        }

        return this;
    }

    /**
     * Matches when there is no name row (nameFk is null) or when every name column is '' or null.
     * Which columns are checked depends on pacsVersion23. No parameter is bound.
     */
    private void addPatientNamesEmpty() {
        List<String> fields = new ArrayList<>();
        if (pacsVersion23) {
            FieldBuilder.PERSON_NAME_FIELDS.forEach(name -> fields.add("(patientName." + name + " = '' OR patientName."
                    + name + " is null)"));
        } else {
            FieldBuilder.PERSON_NAME_OLD_FIELDS.forEach(components ->
                    components.forEach(name -> {
                        fields.add("(patientName." + name + " = '' OR patientName."
                                + name + " is null)");
                    }));
        }
        filterFields.add("(patients.nameFk is null"
                + " OR (" + String.join(AND, fields) + "))");
    }

    public FilterBuilder addPatientBirthDate() {
        // Presence of the key decides this. An empty value matches stored birth dates of '*' or ''
        // rather than being skipped.
        if (filters.containsKey(Tags.PATIENT_BIRTH_DATE)) {
            String value = getTagValue(Tags.PATIENT_BIRTH_DATE);
            if (value.isEmpty()) {
                filterFields.add("(patients.patientBirthDate = '*' OR "
                        + "patients.patientBirthDate = '')");
            } else {
                filterFields.add("(patients.patientBirthDate = :patientBod)");
                // Dashes are removed, so "1990-05-01" is bound as "19900501".
                parameters.put("patientBod", value.replace("-", ""));
            }
            setNeedPatient(true);
        }
        return this;
    }

    public FilterBuilder addPatientSex() {
        if (filters.containsKey(Tags.PATIENT_SEX)) {
            String value = getTagValue(Tags.PATIENT_SEX);
            if (value.isEmpty()) {
                filterFields.add("(patients.patientSex = '*' OR "
                        + "patients.patientSex = '')");
            } else {
                // Both casings are bound, so "m" matches stored "M" or "m".
                filterFields.add("(patients.patientSex = :patientSex OR "
                        + "patients.patientSex = :patientSex1)");
                parameters.put("patientSex", value.toUpperCase(Locale.getDefault()));
                parameters.put("patientSex1", value.toLowerCase(Locale.getDefault()));
            }
            setNeedPatient(true);
        }
        return this;
    }

    public FilterBuilder addReferringPhysicianName() {
        String value = getTagValue(Tags.REFERRING_PHYSICIAN_NAME);
        if (!value.isEmpty()) {
            addNames(value, "refPhysician", true);
            setNeedReferringPhysician(true);
        }
        return this;
    }

    public FilterBuilder addStudyDescription() {
        String value = getTagValue(Tags.STUDY_DESCRIPTION);
        if (! value.isEmpty()) {
            filterFields.add("(lower(study.studyDescription) LIKE :studyDescription)");
            parameters.put("studyDescription", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        }
        return this;
    }

    public FilterBuilder addSeriesDescription() {
        String value = getTagValue(Tags.SERIES_DESCRIPTION);
        if (!value.isEmpty()) {
            filterFields.add("(lower(series.seriesDescription) LIKE :seriesDescription)");
            parameters.put("seriesDescription", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
            setNeedSeries(true);
        }
        return this;
    }

    public FilterBuilder addObjectType() {
        // Added only when CommonUtil.v2HigherEqualThenV1 accepts "5.6" against the configured PACS
        // version. The value is bound as the integer 0, not a String.
        if (CommonUtil.v2HigherEqualThenV1("5.6", cfg.getPacsVersion())) {
            filterFields.add("location.objectType = :objectType");
            parameters.put("objectType", 0);
            setNeedLocation(true);
        }
        return this;
    }

    /**
     * values must have two entries, and an empty entry means an open bound. For example,
     * ["20200101","20200131"] gives a >= / <= pair, equal entries give one equality,
     * ["20200101",""] gives only >=, and ["","20200131"] gives only <=.
     */
    private void addRangeItems(String[] values, String columnName, String fromParam, String toParam) {
        String itemFrom = values[0];
        String itemTo = values[1];
        if (itemFrom.isEmpty() && itemTo.isEmpty()) return;
        if (!itemFrom.isEmpty() && !itemTo.isEmpty()) {
            // Equal bounds become one equality on fromParam and toParam is not bound.
            if (!itemFrom.equals(itemTo)) {
                filterFields.add("(" + columnName + " >= :" + fromParam + " AND " + columnName
                        + " <= :" + toParam + ")");
                parameters.put(toParam, itemTo);
            } else {
                filterFields.add("(" + columnName + " = :" + fromParam + ")");
            }
            // fromParam is bound in both the two-sided and the equality branch.
            parameters.put(fromParam, itemFrom);
        } else if (!itemFrom.isEmpty()) {
            filterFields.add("(" + columnName + " >= :" + fromParam + ")");
            parameters.put(fromParam, itemFrom);
        } else {
            filterFields.add("(" + columnName + " <= :" + toParam + ")");
            parameters.put(toParam, itemTo);
        }
    }

    /**
     * "20200101-20200131" gives "2020.01.01 00:00:00" and "2020.01.31 23:59:59"; only the first
     * two pieces are used.
     */
    private static String[] getDateTimeRange(String value, String formatFrom, String formatTo) {
        String[] result = new String[]{"", ""};
        // String.split drops trailing empty pieces, so "20200101-" and "20200101" both yield one
        // piece and leave the upper bound "". "-20200131" yields an empty first piece.
        String[] dateRange = value.split("-");
        for (int i = 0, count = Math.min(dateRange.length, 2); i < count; ++i) {
            String dateFormed = CommonUtil.reFormatDate(dateRange[i].trim(), formatFrom, formatTo);
            // Results of 10 characters or fewer are taken as date-only; the lower bound is given
            // the start of the day and the upper bound its end.
            if (!dateFormed.isEmpty() && dateFormed.length() < 11) {
                dateFormed += i == 0 ? " 00:00:00" : " 23:59:59";
            }
            result[i] = dateFormed;
        }

        return result;
    }

    /**
     * The same split as the date ranges, with each piece reformatted from and to the same pattern,
     * for example "080000-120000" with HHmmss.
     */
    private static String[] getTimeRange(String value, String format) {
        String[] result = new String[]{"", ""};
        String[] dateRange = value.split("-");
        for (int i = 0, count = Math.min(dateRange.length, 2); i < count; ++i) {
            result[i] = CommonUtil.reFormatTime(dateRange[i].trim(), format, format);
        }

        return result;
    }

    private static String[] getDateRange(String value, String format) {
        String[] result = new String[]{"", ""};
        String[] dateRange = value.split("-");
        for (int i = 0, count = Math.min(dateRange.length, 2); i < count; ++i) {
            result[i] = CommonUtil.reFormatDate(dateRange[i].trim(), format, format);
        }

        return result;
    }

    /**
     * Passes the configured encodingTo and encoding to CommonUtil.getEncoded in that order. It is
     * used on every LIKE value of the description, ID and name filters, and on the accession
     * number, but not on the patient ID or source AE.
     */
    private String getEncoded(String value) {
        return CommonUtil.getEncoded(value, cfg.getEncodingTo(), cfg.getEncoding());
    }

    /**
     * Each piece gets its own parameter, tableName plus a counter that advances only for kept
     * pieces. "Doe John" on patientName binds patientName0 "%doe%" and patientName1 "%john%". Each
     * piece may match any name column, and all pieces must match.
     */
    private void addNames(String value, String tableName, boolean useLowerCase) {
        List<String> names = new ArrayList<>();
        String[] items = PATIENT_NAME_SPLITER.split(value);
        String val;
        int i = 0;
        for (String item : items) {
            if (useLowerCase)
                val = getEncoded(item.toLowerCase(Locale.getDefault()));
            else
                val = getEncoded(item);

            if (!val.isEmpty()) {
                names.add(appendNameParts(tableName, val, i++, useLowerCase));
            }
        }
        if (! names.isEmpty()) {
            filterFields.add("(" + String.join(AND, names) + ")");
        }
    }

    /**
     * Splits on '=' into at most three component groups, padding missing ones with "". With
     * pacsVersion23, each group is compared with PERSON_NAME_FIELDS entries 0 to 2 as tableName0
     * to tableName2. Otherwise each group is split on '^' into five parts, giving fifteen
     * equalities tableName0 to tableName14, and empty parts must equal the encoded "". This relies
     * on PERSON_NAME_FIELDS having three entries and PERSON_NAME_OLD_FIELDS three lists of at
     * least five.
     */
    private void addNamesStrict(String value, String tableName) {
        String[] components = value.split("=");
        int componentCount = Math.min(components.length, 3);
        String[] comp = new String[] {"", "", ""};
        System.arraycopy(components, 0, comp, 0, componentCount);
        String name, colName;
        if (pacsVersion23) {
            for (int i = 0; i < 3; i++) {
                name = FieldBuilder.PERSON_NAME_FIELDS.get(i);
                colName = tableName + i;
                filterFields.add(tableName + "." + name + " = :" + colName);
                parameters.put(colName, getEncoded(comp[i]));
            }
        } else {
            String[] items;
            for (int i = 0, k = 0; i < 3; i++) {
                // "Doe^John" becomes parts "Doe", "John", "", "", "", so tableName0 is bound to
                // "Doe", tableName1 to "John", and the remaining parts of that group to "".
                items = comp[i].split("\\^");
                int itemsCount = Math.min(items.length, 5);
                String[] val = new String[] {"", "", "", "", ""};
                System.arraycopy(items, 0, val, 0, itemsCount);
                for (int j = 0; j < 5; j++) {
                    name = FieldBuilder.PERSON_NAME_OLD_FIELDS.get(i).get(j);
                    colName = tableName + k;
                    filterFields.add(tableName + "." + name + " = :" + colName);
                    parameters.put(colName, getEncoded(val[j]));
                    k++;
                }
            }
        }
    }

    /**
     * Every column comparison in the returned OR group shares the one parameter colName.
     */
    private String appendNameParts(String tableName, String value, int index, boolean useLowerCase) {
        String searchStart = "";
        String searchEnd = "";
        if (useLowerCase) {
            searchStart = "lower(";
            searchEnd = ")";
        }
        String colName = tableName + index;
        List<String> components = new ArrayList<>();
        if (pacsVersion23) {
            for (String name : FieldBuilder.PERSON_NAME_FIELDS) {
                components.add(searchStart + tableName + "." + name + searchEnd + " LIKE :" + colName);
            }
        } else {
            for (List<String> parts : FieldBuilder.PERSON_NAME_OLD_FIELDS) {
                int itemsCount = 3;
                // Values of four characters or fewer are searched in every part of each name
                // group, and longer values only in the first three parts. For example, "jo" checks
                // all parts while "johnson" checks three, so each group needs at least three
                // parts.
                if (value.length() < 5) {
                    itemsCount = parts.size();
                }
                for (int j = 0; j < itemsCount; j++) {
                    components.add(searchStart + tableName + "." + parts.get(j) + searchEnd
                            + " LIKE :" + colName);
                }
            }
        }
        // The value is wrapped in % here for a substring match. It was already lowercased and
        // encoded by addNames when useLowerCase is set.
        parameters.put(colName, "%" + value + "%");
        if (components.isEmpty()) return "";

        return "(" + String.join(OR, components) + ")";
    }

    /**
     * Returns the bare conditions joined by AND, with no leading WHERE, or "" when no add method
     * contributed anything. The values in getParameters() must be bound for every :name in the
     * result.
     */
    public String build() {
        if (filterFields.isEmpty()) {
            return "";
        }

        return String.join(AND, filterFields);
    }
}
