/*
 * Builds the WHERE part of a query as a list of parenthesized conditions plus a map of named
 * parameter values, which build() later joins with AND. setFilters supplies tag values, and each
 * add method reads its tag, appends at most one condition, binds the matching parameters and marks
 * which joined tables it needs through the BaseBuilder flags. Some tags act by presence alone: the
 * STRICT_* keys, PATIENT_BIRTH_DATE and PATIENT_SEX. State builds up across calls until clear()
 * resets it, so a caller clears, adds, then builds and reads the parameters.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.UidDbId;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
@SuppressWarnings("squid:S1192")
public class FilterBuilder extends BaseBuilder {

  /**
   * Name terms are split on runs of commas, whitespace, carets or equals signs, so "Doe^John" and
   * "Doe, John" both give the terms "Doe" and "John".
   */
  private static final Pattern PATIENT_NAME_SPLITER = Pattern.compile("[,\\s\\^=]+");
  
  private static final String AND = " AND ";

  private static final String ZERO_TIME = "000000";

  /**
   * Conditions are kept in the order they are added, and build() joins them with AND.
   */
  private final List<String> filterFields = new LinkedList<>();

  /**
   * Holds the tag values that the no-argument add methods read; setFilters merges into it rather
   * than replacing it.
   */
  private Map<Tags, Object> filters = new LinkedHashMap<>();

  /**
   * Keys are the ":name" placeholders used in filterFields; adding the same key again overwrites
   * the earlier value.
   */
  private final Map<String, Object> parameters = new LinkedHashMap<>();

  public FilterBuilder(PluginConfiguration cfg) {
    super(cfg);
  }

  private String getTagValue(Tags tag) {
    return CommonUtil.getStringVal(filters.get(tag));
  }

  /**
   * Merges with putAll, so keys from an earlier call stay until clear() runs.
   */
  public FilterBuilder setFilters(Map<Tags, Object> filters) {
    this.filters.putAll(filters);
    return this;
  }

  /**
   * Resets the join flags through super.clear() as well as all three collections, so one instance
   * can be reused for each new query.
   */
  @Override
  public void clear() {
    super.clear();
    filters.clear();
    filterFields.clear();
    parameters.clear();
  }
  
  public FilterBuilder addStudyUid() {
    return addStudyUid(getTagValue(Tags.STUDY_INSTANCE_UID));
  }

  public FilterBuilder addStudyUid(String value) {
    if (!value.isEmpty()) {
      filterFields.add("(study.studyUid = :studyUid)");
      // UidDbId derives a UID and a database id from the one value, and both conditions are added,
      // so a row must match both.
      if (cfg.isCombineUidWithId()) {
        UidDbId uidId = new UidDbId(value);
        parameters.put("studyUid", uidId.getUid());
        filterFields.add("(study.id = :studyDbId)");
        parameters.put("studyDbId", uidId.getId());
      } else {
        parameters.put("studyUid", value);
      }
    }
    return this;
  }

  public FilterBuilder addSeriesUid() {
    return addSeriesUid(getTagValue(Tags.SERIES_INSTANCE_UID));
  }

  public FilterBuilder addSeriesUid(String value) {
    if (!value.isEmpty()) {
      filterFields.add("(series.seriesUid = :seriesUid)");
      parameters.put("seriesUid", value);
      setNeedSeries(true);
    }
    return this;
  }

  public FilterBuilder addInstanceUid() {
    return addInstanceUid(getTagValue(Tags.SOP_INSTANCE_UID));
  }

  public FilterBuilder addInstanceUid(String value) {
    if (!value.isEmpty()) {
      filterFields.add("(instance.instanceUid = :instanceUid)");
      parameters.put("instanceUid", value);
      setNeedInstance(true);
    }
    return this;
  }

  public FilterBuilder addPatientId() {
    String value = getTagValue(Tags.PATIENT_ID);
    if (value.isEmpty()) {
      return this;
    }
    // Only the presence of the STRICT_PATIENT_ID key matters, not its value; without it the match
    // is a case-insensitive substring, e.g. "AB12" binds "%ab12%".
    if (filters.containsKey(Tags.STRICT_PATIENT_ID)) {
      filterFields.add("(patient.patientId = :patientId)");
      parameters.put("patientId", value);
    } else {
      filterFields.add("(lower(patient.patientId) LIKE :patientId)");
      parameters.put("patientId", "%" + value.toLowerCase(Locale.getDefault()) + "%");
    }
    setNeedPatient(true);
    return this;
  }

  public FilterBuilder addAccessionNumber() {
    String value = getTagValue(Tags.ACCESSION_NUMBER);
    if (value.isEmpty()) {
      return this;
    }    
    // The non-strict path lowercases and encodes the value, e.g. "Acc7" binds "%" plus the encoded
    // "acc7" plus "%".
    if (filters.containsKey(Tags.STRICT_ACCESSION_NUMBER)) {
      filterFields.add("(study.accessionNumber = :accessionNumber)");
      parameters.put("accessionNumber", value);
    } else {
      filterFields.add("(lower(study.accessionNumber) LIKE :accessionNumber)");
      parameters.put("accessionNumber", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
    }
    return this;
  }

  public FilterBuilder addStudyId() {
    String value = getTagValue(Tags.STUDY_ID);
    if (!value.isEmpty()) {
      filterFields.add("(lower(study.studyId) LIKE :studyId)");
      parameters.put("studyId", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
    }
    return this;
  }

  public FilterBuilder addStudyReceivedDate() {
    String value = getTagValue(Tags.STUDY_RECEIVED_DATE);
    if (!value.isEmpty()) {
      // No time is given, e.g. "D1-D2" gives the range from D1 00:00:00 to D2 23:59:59.
      LocalDateTime [] values = getDateTimeRange(value, "");
      addRangeItems(values, "study.createdTime", "createdTimeFrom", "createdTimeTo");
    }
    return this;
  }

  public FilterBuilder addStudyDate() {
    String value = getTagValue(Tags.STUDY_DATE);
    if (!value.isEmpty()) {
      // STUDY_TIME is paired with STUDY_DATE by range position, so "20200101-20200102" with
      // "080000-170000" spans from 08:00:00 on the first day to 17:00:00 on the second.
      LocalDateTime [] values = getDateTimeRange(value, getTagValue(Tags.STUDY_TIME));
      addRangeItems(values, "study.studyDateTime", "studyDateTimeFrom", "studyDateTimeTo");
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

    if (modalityEmpty && modalitiesInStudyEmpty) {
      return this;
    }
    // Both tags are joined into one backslash-separated list, e.g. MODALITY "CT" and
    // MODALITIES_IN_STUDY "MR\PT" give "CT\MR\PT".
    if (!modalitiesInStudyEmpty) {
      if (!modalityEmpty) {
        value += "\\";
      }
      value += valueIn;
    }

    List<String> items = new ArrayList<>();
    // The regex "\\\\" matches one backslash; empty pieces such as those from "CT\\MR" are
    // dropped, so that example gives [CT, MR].
    if (value.contains("\\")) {
      items = Arrays.stream(value.split("\\\\")).filter(item -> !CommonUtil.isEmpty(item)).collect(Collectors.toList());
    } else {
      items.add(value);
    }

    if (!items.isEmpty()) {
      // Two or more modalities bind a List to an IN clause, and one binds a plain String to an
      // equality, under the same parameter name.
      if (items.size() > 1) {
        filterFields.add("(series.modality IN (:modalities))");
        parameters.put("modalities", items);
      } else {
        filterFields.add("(series.modality = :modalities)");
        parameters.put("modalities", items.get(0));
      }
    }
    setNeedSeries(true);
    return this;
  }

  public FilterBuilder addPatientName() {
    String value = getTagValue(Tags.PATIENT_NAME);
    // STRICT_PATIENT_NAME turns on an exact match on the encoded value, and an empty name then
    // matches only blank or null names; without it, an empty name adds nothing.
    if (filters.containsKey(Tags.STRICT_PATIENT_NAME)) {
      if (value.isEmpty()) {
        filterFields.add("(patient.personName = '' OR patient.personName is null)");
      } else {
        filterFields.add("(patient.personName = :patientPersonName)");
        parameters.put("patientPersonName", getEncoded(value));
      }
      setNeedPatient(true);
    } else if (!value.isEmpty()) {
      addNames(value, "patient", "personName");
      setNeedPatient(true);
    }
    return this;
  }

  public FilterBuilder addPatientBirthDate() {
    // The filter is turned on by the key's presence, so an empty value still adds a condition,
    // which matches rows with a blank or null birth date.
    if (filters.containsKey(Tags.PATIENT_BIRTH_DATE)) {
      String value = getTagValue(Tags.PATIENT_BIRTH_DATE);
      if (value.isEmpty()) {
        filterFields.add("(patient.patientBirthDate = '' OR patient.patientBirthDate is null)");
      } else {
        filterFields.add("(patient.patientBirthDate = :patientBod)");
        // The date is compared as a date-time at midnight, e.g. "19800512" becomes
        // 1980-05-12T00:00:00.
        parameters.put("patientBod", getFormatedDateTime(value.trim(), " 000000"));
      }
      setNeedPatient(true);
    }
    return this;
  }

  public FilterBuilder addPatientSex() {
    if (filters.containsKey(Tags.PATIENT_SEX)) {
      String value = getTagValue(Tags.PATIENT_SEX);
      if (value.isEmpty()) {
        filterFields.add("(patient.patientSex = '' OR patient.patientSex is null)");
      } else {
        // Binding both cases lets "m" match a stored "M" or "m".
        filterFields.add("(patient.patientSex = :patientSex OR patient.patientSex = :patientSex1)");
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
      addNames(value, "physician", "personName");
      setNeedPhysician(true);
    }
    return this;
  }

  public FilterBuilder addStudyDescription() {
    String value = getTagValue(Tags.STUDY_DESCRIPTION);    
    if (!value.isEmpty()) {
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

  /**
   * Each flag adds a condition that keeps only rows whose deleted column is 0 or 2 on that table.
   */
  public FilterBuilder addDeleted(boolean study, boolean series, boolean patient, boolean instance) {
    if (study) {
      filterFields.add("(study.deleted IN (0, 2))");
    }
    if (series) {
      filterFields.add("(series.deleted IN (0, 2))");
    }
    if (patient) {
      filterFields.add("(patient.deleted IN (0, 2))");
    }
    if (instance) {
      filterFields.add("(instance.deleted IN (0, 2))");
    }
    return this;
  }
  
  public FilterBuilder addSeriesStudyDBIdCurrent(Long value) {
    if (value != null) {
      filterFields.add("(series.studyIdCurrent = :studyIdCurrent)");
      parameters.put("studyIdCurrent", value);
      setNeedSeries(true);
    }
    return this;
  }
  
  public FilterBuilder addInstanceSeriesDBId(Long value) {
    if (value != null) {
      filterFields.add("(instance.seriesId = :seriesId)");
      parameters.put("seriesId", value);
      setNeedInstance(true);
    }
    return this;
  }

  /**
   * values[0] is the lower bound and values[1] the upper, and either may be null. Equal ends
   * collapse to a single equality that binds only fromParam.
   */
  private void addRangeItems(LocalDateTime [] values, String columnName, String fromParam, String toParam) {
    LocalDateTime itemFrom = values[0];
    LocalDateTime itemTo = values[1];

    // Both ends are null when no range part held a non-blank date.
    if (itemFrom == null && itemTo == null) {
      return;
    }

    // For a closed range, fromParam is always bound; toParam is bound only when the ends differ,
    // which matches the placeholders in the condition.
    if (itemFrom != null && itemTo != null) {
      if (!itemFrom.equals(itemTo)) {
        filterFields.add("(" + columnName + " >= :" + fromParam + " AND " + columnName + " <= :" + toParam + ")");
        parameters.put(toParam, itemTo);
      } else {
        filterFields.add("(" + columnName + " = :" + fromParam + ")");
      }
      parameters.put(fromParam, itemFrom);
    } else if (itemFrom != null) {
      filterFields.add("(" + columnName + " >= :" + fromParam + ")");
      parameters.put(fromParam, itemFrom);
    } else {
      filterFields.add("(" + columnName + " <= :" + toParam + ")");
      parameters.put(toParam, itemTo);
    }
  }

  /**
   * Splitting "20200101-20200131" gives both ends; "20200101-" gives only the lower end because
   * split drops trailing empty strings; "-20200131" gives a blank first part, so only the upper
   * end is set; a single "20200101" sets only the lower end at 00:00:00.
   */
  private static LocalDateTime[] getDateTimeRange(String value, String timeValue) {
    LocalDateTime[] result = {null, null};
    String [] dateRange = value.split("-");
    String [] timeRange = timeValue.split("-");

    for (int j = 0; j < dateRange.length; ++j) {
      if (!dateRange[j].isBlank()) {
        result[j] = getFormatedDateTime(dateRange[j].trim(), getItemFromRange(timeRange, j));
      }
    }
    return result;
  }

  /**
   * Times pair with dates by index. A single time applies to both ends, and a missing or blank
   * time becomes midnight for the lower end and 23:59:59 for the upper end. The leading space
   * matches the "yyyyMMdd HHmmss" pattern.
   */
  private static String getItemFromRange(String [] timeRange, int i) {
    String result = "";
    if (timeRange.length > i) {
      result = timeRange[i].trim();
    } else if (timeRange.length == 1) {
      result = timeRange[0].trim();
    }
    if (result.isBlank()) {
      return " " + (i == 1 ? "235959" : ZERO_TIME);
    }
    return " " + result;
  }

  /**
   * The date and the time piece from getItemFromRange form e.g. "20200131 235959" for the
   * "yyyyMMdd HHmmss" pattern.
   */
  private static LocalDateTime getFormatedDateTime(String value, String timeValue) {
    return CommonUtil.reFormatDateTime(value + timeValue, "yyyyMMdd HHmmss");
  }

  private String getEncoded(String value) {
    return CommonUtil.getEncoded(value, cfg.getEncodingTo(), cfg.getEncoding());
  }

  /**
   * Every term must appear somewhere in the column, in any order: "Doe^John" gives two LIKE
   * conditions on "%doe%" and "%john%", joined with AND.
   */
  private void addNames(String value, String tableName, String colName) {
    List<String> names = new ArrayList<>();
    String [] items = PATIENT_NAME_SPLITER.split(value);
    int i = 0;
    for (String item : items) {
      String val = getEncoded(item.toLowerCase(Locale.getDefault()));
      if (!val.isEmpty()) {
        // The counter advances only for kept terms, so the parameter names run patientpersonName0,
        // patientpersonName1 and so on without gaps, and each call on the same table and column
        // reuses them.
        String valName = tableName + colName + i++;
        names.add("(lower(" + tableName + "." + colName + ") LIKE :" + valName + ")");
        parameters.put(valName, "%" + val + "%");
      }
    }
    
    // A single term is added as it is; several are wrapped in one extra pair of parentheses so
    // they stay one condition in the outer AND list.
    if (names.size() == 1) {
      filterFields.add(names.get(0));
    } else if (!names.isEmpty()) {
      filterFields.add("(" + String.join(AND, names) + ")");
    }
  }

  /**
   * Returns an empty string rather than a bare clause, so callers decide whether to write WHERE.
   */
  public String build() {
    if (filterFields.isEmpty()) {
      return "";
    }
    return String.join(AND, filterFields);
  }
}
