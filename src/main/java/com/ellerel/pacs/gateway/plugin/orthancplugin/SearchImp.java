/*
 * Answers study searches against a DICOM server's REST API, or against local DICOM files when the
 * caller's extra parameters ask for that. findStudies posts the filters to the find endpoint. It
 * drops results without a study UID, sorts the rest newest first and maps each to a Study,
 * fetching its series only when modality fields are wanted. getStudy resolves one study the same
 * way and then builds its series and image tree. That tree comes from a per-study JSON file in the
 * DICOM cache directory when the cached last-update stamp allows it; otherwise it is fetched from
 * the server and written back to that file.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceInfoData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceSimplify;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.RequestedTags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.SeriesInfoData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.SeriesStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StructureSeriesData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StructureStudyData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StudyMainDicomTags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.TempStructureData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchParams;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Search implementation
 *
 */
public class SearchImp extends BaseImp implements SearchAPI {
  private static final Logger LOG = LoggerFactory.getLogger(SearchImp.class);
  /**
   * Jackson TypeReferences keep the generic element types for deserialization; they hold no state,
   * so one static instance of each is shared by all calls.
   */
  private static final TypeReference<List<StructureStudyData>> structureStudyDataTypeRef = new TypeReference<>() {};
  private static final TypeReference<List<StructureSeriesData>> structureSeriesDataTypeRef = new TypeReference<>() {};
  private static final TypeReference<List<SeriesInfoData>> structureSeriesInfoRef = new TypeReference<>() {};
  private static final TypeReference<LinkedHashMap<String, InstanceSimplify>> simplifyTypeRef = new TypeReference<>() {};
  private static final TypeReference<TempStructureData> tempStructureDataTypeRef = new TypeReference<>() {};
  /**
   * URL prefix joined with the server's internal study id, for example "/studies/" + id +
   * "/series"; a trailing path is always appended after the id.
   */
  public static final String REQUEST_STUDIES = "/studies/";

  /**
   * Holds the server URL, credentials, pool settings and cache directory read by every request and
   * cache operation here.
   */
  private final PluginConfiguration pluginConfiguration;
  /**
   * Used only when the FROM_DICOM_FILE extra parameter is set, so the server is not queried at all
   * on that path.
   */
  private final DicomParser dicomParser;

  public SearchImp(PluginConfiguration pluginConfiguration) {
    this.pluginConfiguration = pluginConfiguration;
    this.dicomParser = new DicomParser();
  }

  /**
   * Delegates to the inherited getPool keyed by this configuration's id, passing the configured
   * search pool size and 10 as the remaining arguments.
   */
  private ExecutorService getPool() {
    return getPool(pluginConfiguration.getId(), pluginConfiguration.getSearchPoolSize(), 10);
  }

  /**
   * Value passed as the repeat argument of the RequestBuilder calls for series and structure; it
   * is whatever CommonUtils.getSize returns for the configured setting with 15 as its second
   * argument.
   */
  private int getRepeat() {
    return CommonUtils.getSize(pluginConfiguration.getSearchRequestRepeat(), 15);
  }

  /**
   * Find the studies corresponding to the specific filters C-FIND request
   *
   * @param query           query with filters and fields
   * @param extraParameters extra parameters
   * @return collection with studies data
   */
  @Override
  public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
    Map<Tags, Object> filters = query.getTagsFilters();
    Set<Tags> fields = query.getTagsFields();
    if (LOG.isDebugEnabled()) {
      LOG.debug("Find studies in storageID '{}' with filters {} and fields {}", pluginConfiguration.getId(), filters, fields);
    }
    // The DICOM-file path ignores whether the filters are supported, unlike the server path below.
    if (isReadFromDicomFileEnabled(extraParameters)) {
      return dicomParser.getStudies(filters, fields, pluginConfiguration.getDicomCacheDirectory());
    }
    // A null result means SearchBuilder found a filter it cannot express, and the method then
    // returns an empty list without contacting the server.
    StudiesSearchParams params = getStudiesRequest(filters);
    if (params != null) {
      Instant startTime = Instant.now();
      List<StructureStudyData> studyList = getFindStudyStructureData(params);
      LOG.debug("Initial search results: {} record(s) in {} ms.", studyList.size(),
          Duration.between(startTime, Instant.now()).toMillis());
      if (!studyList.isEmpty()) {
        // The sorted stage on a parallel stream still gives an ordered result, and collecting to a
        // List keeps that order, so callers receive newest-first studies. The per-study series
        // requests in map can run concurrently.
        Collection<Study> result = studyList.parallelStream()
            .filter(studyData -> !studyData.getMainDicomTags().getStudyInstanceUID().isEmpty())
            .sorted(this::compareStudyDateTime)
            .map(studyData -> getStudies(studyData, fields))
            .collect(Collectors.toList());
        LOG.debug("findStudies: total time {} ms", Duration.between(startTime, Instant.now()).toMillis());
        return result;
      }
    }
    return Collections.emptyList();
  }

  /**
   * Every failure, whether network, HTTP or JSON parsing, is logged with the parameters and
   * rethrown as OrthancPluginException, so callers never see a partial list. The RequestBuilder is
   * closed by try-with-resources before the catch runs.
   */
  private List<StructureStudyData> getFindStudyStructureData(StudiesSearchParams params) {
    try {
      try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(), "/tools/find",
          pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), 5)) {
        builder.makePost(getPool(), params);
        return builder.getRequest().getResponse(structureStudyDataTypeRef);
      }
    } catch (Exception e) {
      LOG.error("Failed to find studies/study in storageID '{}' with parameters {}", pluginConfiguration.getId(), params);
      throw new OrthancPluginException("Failed to find studies/study", e);
    }
  }

  /**
   * Orders by study date, then by study time when the dates are equal, and inverts the sign so
   * later studies come first. For example, equal dates with times "120000" and "090000" give
   * compareTo greater than zero, which becomes -1, so the 12:00 study sorts ahead. The result is
   * always -1, 0 or 1.
   */
  private int compareStudyDateTime(StructureStudyData studyData1, StructureStudyData studyData2) {
    StudyMainDicomTags tags1 = studyData1.getMainDicomTags();
    StudyMainDicomTags tags2 = studyData2.getMainDicomTags();
    int result = tags1.getStudyDate().compareTo(tags2.getStudyDate());
    if (result == 0) {
      result = tags1.getStudyTime().compareTo(tags2.getStudyTime());
    }
    if (result > 0) {
      result = -1;
    } else if (result < 0) {
      result = 1;
    }
    return result;
  }

  /**
   * Find the study corresponding to the specific filters C-FIND request
   *
   * @param query           query with filters and fields
   * @param extraParameters extra parameters
   * @return optional study data
   */
  @Override
  public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
    // A query without a study UID filter yields "", which goes to getStudy and faces its bad-UID
    // check there. A null result from getStudy becomes Optional.empty(), but an invalid UID throws
    // instead.
    String uid = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
    return Optional.ofNullable(getStudy(uid, query.getTagsFields(), extraParameters));
  }

  /**
   * Find the study corresponding to the specific UID directly
   *
   * @param uid             study UID
   * @param fields          return data fields
   * @param extraParameters extra parameters
   * @return optional study data
   */
  @Override
  public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
    // Converts raw integer tag codes to Tags before taking the same path as the query-based
    // overload.
    return Optional.ofNullable(getStudy(uid, Query.mapTagsFields(fields), extraParameters));
  }

  private StudiesSearchParams getStudiesRequest(Map<Tags, Object> filters) {
    SearchBuilder builder = new SearchBuilder(pluginConfiguration);
    builder.setFilters(filters);
    if (builder.hasNotImplemented()) {
      return null;
    }
    // Each add step contributes its part to the find request from the filters set above;
    // buildExpand produces the parameters sent to the find endpoint.
    return builder.addUID()
        .addDate()
        .addPatientID()
        .addPatientName()
        .addAccessionNumber()
        .addModality()
        .addDescription()
        .buildExpand();
  }

  /**
   * The series list is fetched only when MODALITY or MODALITIES_IN_STUDY is requested. If that
   * request fails, the error is logged and seriesDataList stays null, so the study is still
   * returned from its main tags alone and one bad study does not abort the whole search.
   */
  private Study getStudies(StructureStudyData studyData, Collection<Tags> fields) {
    Instant startTime = Instant.now();
    List<StructureSeriesData> seriesDataList = null;
    if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
      String studyId = studyData.getId();
      try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(), REQUEST_STUDIES + studyId + "/series",
          pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), getRepeat())) {
        builder.makeGet(getPool());
        LOG.debug("shared-tags for {} finished in {} ms.", studyId, Duration.between(startTime, Instant.now()).toMillis());
        seriesDataList = builder.getRequest().getResponse(structureSeriesDataTypeRef);
      } catch (Exception e) {
        LOG.error("Failed to get series for storageID:{} study:{}", pluginConfiguration.getId(), studyData, e);
      }
    }
    return ResultBuilder.buildStudySearchResult(studyData, seriesDataList, fields);
  }

  /**
   * Get study by UID
   *
   * @param studyUid        study UID
   * @param fields          required fields
   * @param extraParameters extra parameters
   * @return study data
   */
  public Study getStudy(String studyUid, Collection<Tags> fields, ExtraParameters extraParameters) {
    // Validation runs before either data source is consulted, so both paths throw on a rejected
    // UID.
    if (CommonUtils.isBadUid(studyUid)) {
      LOG.debug("Invalid data storageID:{}, study UID:{}", pluginConfiguration.getId(), studyUid);
      throw new OrthancPluginException("Invalid study UID");
    }
    if (isReadFromDicomFileEnabled(extraParameters)) {
      return dicomParser.getStudy(studyUid, fields, pluginConfiguration.getDicomCacheDirectory());
    }
    // Only the UID filter is set here; other filters from the caller play no part in a
    // single-study lookup.
    StudiesSearchParams params = new SearchBuilder(pluginConfiguration).setUID(studyUid).buildExpand();
    Instant startTime = Instant.now();
    List<StructureStudyData> studyList = getFindStudyStructureData(params);
    LOG.debug("Collect structure: found study:{} in {} ms", studyList, Duration.between(startTime, Instant.now()).toMillis());
    Study study = null;
    if (!studyList.isEmpty()) {
      // Only the first match is used. If the find returns nothing, or the structure cannot be
      // parsed, the method returns null and logs a warning.
      study = getStudyStructure(studyUid, studyList.get(0), fields);
    }
    if (study == null && LOG.isWarnEnabled()) {
      LOG.warn("Failed to find storageID:{}, study UID:{}", pluginConfiguration.getId(), studyUid);
    }
    LOG.debug("Collect structure: total time {} ms", Duration.between(startTime, Instant.now()).toMillis());
    return study;
  }

  /**
   * True only when the parameter is the String "1" or the Integer 1; values such as "true", "yes"
   * or 2 leave the server path in use. The parentheses around the two alternatives make the
   * presence check apply to both.
   */
  private boolean isReadFromDicomFileEnabled(ExtraParameters extraParameters) {
    return extraParameters != null &&
        extraParameters.hasParameter(ExtraParameters.Parameter.FROM_DICOM_FILE) &&
        (extraParameters.getParameter(ExtraParameters.Parameter.FROM_DICOM_FILE) instanceof String &&
            "1".equals(extraParameters.getParameter(ExtraParameters.Parameter.FROM_DICOM_FILE, String.class)) ||
            (extraParameters.getParameter(ExtraParameters.Parameter.FROM_DICOM_FILE) instanceof Integer &&
                extraParameters.getParameter(ExtraParameters.Parameter.FROM_DICOM_FILE, Integer.class) == 1));
  }

  /**
   * Cache rules: without a cache directory the server is always queried. With one, a missing file
   * or an empty cached structure forces a fetch. A cached entry is reused when its stored
   * last-update is empty or equals the server's value, and refetched only when both are non-empty
   * and differ.
   */
  private Study getStudyStructure(String studyUid, StructureStudyData studyData, Collection<Tags> fields) {
    if (!CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory())) {
      boolean needStructure = true;
      String newLastDate = studyData.getLastUpdate();
      String oldDate = "";
      TempStructureData structureData = CommonUtils.parseJson(getStructurePath(studyUid), tempStructureDataTypeRef);
      if (structureData != null && !structureData.getStructure().isEmpty()) {
        oldDate = structureData.getLastUpdate();
        needStructure = !oldDate.isEmpty() && !newLastDate.equals(oldDate);
      }
      LOG.debug("Check structure storageID:{}, study UID:{}, study data:{}, old last update:{}, from server last updated:{}, need update:{}",
          pluginConfiguration.getId(), studyUid, studyData, oldDate, newLastDate, needStructure);
      if (!needStructure) {
        // The parse format follows the flag stored with the cached entry, not the current
        // configuration, because the cached JSON was written in that entry's own format.
        if (structureData.isUsePythonPlugin()) {
          // An empty date is passed so that saveStructure returns early and does not rewrite the
          // file that was just read.
          return getInfoStudy(structureData.getStructure(), studyUid, studyData, fields, "");
        }
        return getSimplifyStudy(structureData.getStructure(), studyUid, studyData, fields, "");
      }
    }
    return getStudyStructureFromServer(studyUid, studyData, fields);
  }

  private Study getStudyStructureFromServer(String studyUid, StructureStudyData studyData, Collection<Tags> fields) {
    Instant startTime = Instant.now();
    // The endpoint depends on configuration: "/info" returns per-series data with nested
    // instances, and "/instances-tags?simplify" returns a map of instances with flat tags. The two
    // responses are handled by getInfoStudy and getSimplifyStudy.
    String urlPart = "/instances-tags?simplify";
    if (pluginConfiguration.isPythonPlugin()) {
      urlPart = "/info";
    }
    try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(), REQUEST_STUDIES + studyData.getId() + urlPart,
        pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), getRepeat())) {
      builder.makeGet(getPool());
      LOG.debug("Study {} finished in {} ms", urlPart, Duration.between(startTime, Instant.now()).toMillis());
      // The body is read fully into a string so it can be parsed and also written unchanged into
      // the cache file.
      String structure = CommonUtils.getStreamData(builder.getRequest().getStream());
      if (pluginConfiguration.isPythonPlugin()) {
        return getInfoStudy(structure, studyUid, studyData, fields, studyData.getLastUpdate());
      }
      return getSimplifyStudy(structure, studyUid, studyData, fields, studyData.getLastUpdate());
    } catch (Exception e) {
      LOG.error("Failed to load {} for storageID:{}, study UID:{}, study data:{}", urlPart, pluginConfiguration.getId(),
          studyUid, studyData, e);
      throw new OrthancPluginException("Failed to load structure");
    }
  }

  /**
   * Study and patient attributes come from the find result's main tags, while series and images
   * come from the parsed list. The cache is written before the Study is built, so a structure that
   * parses is cached even if formatting later fails.
   */
  private Study getInfoStudy(String structure, String studyUid, StructureStudyData studyData, Collection<Tags> fields,
                             String newLastDate) {
    Study study = null;
    List<SeriesInfoData> seriesInfoList = CommonUtils.parseJson(structure, structureSeriesInfoRef);
    if (seriesInfoList != null) {
      saveStructure(seriesInfoList, studyUid, newLastDate, true, studyData.getRequestedTags());
      study = ResultBuilder.formatStudy(studyData.getMainDicomTags(), fields);
      ResultBuilder.updatePatientStudy(study, studyData.getPatientMainDicomTags(), fields);
      updateStudyWithSeries(study, seriesInfoList, fields);
      updateStudyWithModality(study, fields);
      updateStudyWithStatistics(study, studyData.getRequestedTags());
    }
    if (study == null && LOG.isWarnEnabled()) {
      LOG.warn("Failed to form study from /info for storageID:{}, study UID:{}, study data:{}",
          pluginConfiguration.getId(), studyUid, studyData);
    }
    return study;
  }

  /**
   * Everything, including study and patient attributes, is taken from the instances themselves. An
   * empty map yields a null study and the warning below.
   */
  private Study getSimplifyStudy(String structure, String studyUid, StructureStudyData studyData, Collection<Tags> fields,
                                 String newLastDate) {
    Study study = null;
    Map<String, InstanceSimplify> instances = CommonUtils.parseJson(structure, simplifyTypeRef);
    if (instances != null) {
      saveStructure(instances, studyUid, newLastDate, false, studyData.getRequestedTags());
      study = formatStudyFromInstances(instances.values(), fields);
      updateStudyWithModality(study, fields);
      updateStudyWithStatistics(study, studyData.getRequestedTags());
    }
    if (study == null && LOG.isWarnEnabled()) {
      LOG.warn("Failed to form study from /instances-tags?simplify for storageID:{}, study UID:{}, study data:{}",
          pluginConfiguration.getId(), studyUid, studyData);
    }
    return study;
  }

  /**
   * Resolves to <cache directory for this configuration id>/<study UID>/struct, so each study has
   * its own folder holding one file.
   */
  private Path getStructurePath(String studyUid) {
    return getCacheDirectory(pluginConfiguration.getDicomCacheDirectory(), pluginConfiguration.getId())
        .resolve(studyUid)
        .resolve("struct");
  }

  /**
   * Maps null, "" and the literal text "null" to null. Numeric text such as "42" becomes 42, and
   * any other text throws NumberFormatException from Integer.valueOf.
   */
  private static Integer castToInteger(String numberStr) {
    if ((numberStr == null) || numberStr.isEmpty() ||
        numberStr.equals("null")) {
      return null;
    }
    return Integer.valueOf(numberStr);
  }

  /**
   * Writes nothing when there is no cache directory, the date is empty or data is null. The
   * structure is serialized to a JSON string and nested inside the TempStructureData JSON, along
   * with the instance and series counts when requested tags are present.
   */
  private void saveStructure(Object data, String studyUid, String date, boolean usePythonPlugin,
                             RequestedTags requestedTags) {
    if (CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory()) || date.isEmpty() || data == null) {
      return;
    }
    Path structPath = getStructurePath(studyUid);
    TempStructureData structure = new TempStructureData();
    structure.setLastUpdate(date);
    structure.setUsePythonPlugin(usePythonPlugin);
    structure.setStructure(CommonUtils.stringJson(data));
    if (requestedTags != null) {
      structure.setNumberOfStudyRelatedInstances(castToInteger(requestedTags.getNumberOfStudyRelatedInstances()));
      structure.setNumberOfStudyRelatedSeries(castToInteger(requestedTags.getNumberOfStudyRelatedSeries()));
    }
    Path cacheDirectory = structPath.getParent();
    // The per-study folder is created on first save; failure to create it throws instead of
    // letting the write fail later.
    if ((cacheDirectory != null) && !cacheDirectory.toFile().exists() && !CommonUtils.createDirectories(cacheDirectory)) {
      throw new OrthancPluginException("Failed to create directory");
    }
    LOG.debug("Save structure data for storageID:{}, path:{}, lastUpdate:{}, usePythonPlugin:{}",
        pluginConfiguration.getId(), structPath, date, usePythonPlugin);
    CommonUtils.setPathContent(structPath, CommonUtils.stringJson(structure));
  }

  /**
   * Instances are sorted by series number, then instance number, so images reach each series in
   * that order. The first instance also supplies the study and patient attributes. Later instances
   * are grouped into series by SeriesInstanceUID, and the first instance of each series creates
   * it. An empty collection returns null.
   */
  private static Study formatStudyFromInstances(Collection<InstanceSimplify> instances, Collection<Tags> fields) {
    List<InstanceSimplify> sortedInstances = instances
        .stream()
        .sorted(
            Comparator.comparing(SearchImp::getSeriesNumberFromSimplify)
                .thenComparing(SearchImp::getImageNumber))
        .toList();
    Study result = null;
    for (InstanceSimplify instance : sortedInstances) {
      Image image = ResultBuilder.formatImage(instance, fields);
      String seriesUid = instance.getSeriesInstanceUID();
      if (result == null) {
        result = ResultBuilder.formatStudy(instance, fields);
        ResultBuilder.updatePatientStudy(result, instance, fields);
      }
      if (result.hasSeries(seriesUid)) {
        result.getSeries(seriesUid).addImage(image);
        continue;
      }
      Series series = ResultBuilder.formatSeries(instance, fields);
      series.addImage(image);
      result.addSeries(series);
    }
    return result;
  }

  /**
   * Collects distinct non-empty modalities in series order and joins them with ", ". For example,
   * series with CT, CT and PT give "CT, PT". Only Tags.MODALITY is set, even when just
   * MODALITIES_IN_STUDY was requested. The attribute is left untouched when no series has a
   * modality, and a null study is ignored.
   */
  private static void updateStudyWithModality(Study study, Collection<Tags> fields) {
    if ((study != null) && (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY))) {
      Collection<Series> seriesItems = study.getSeries();
      List<String> modalities = new ArrayList<>();
      for (Series series : seriesItems) {
        String modality = CommonUtils.getString(series.getAttribute(Tags.MODALITY));
        if (!modality.isEmpty() && !modalities.contains(modality)) {
          modalities.add(modality);
        }
      }
      if (!modalities.isEmpty()) {
        study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
      }
    }
  }

  private static Integer getSeriesNumberFromSimplify(InstanceSimplify element) {
    return CommonUtils.getInt(element.getSeriesNumber());
  }

  private static Integer getSeriesNumber(SeriesStructureIn element) {
    return CommonUtils.getInt(element.getSeriesNumber());
  }

  /**
   * Accepts any InstanceStructureIn, which lets the same key sort both simplified instances and
   * per-series info instances.
   */
  private static Integer getImageNumber(InstanceStructureIn element) {
    return CommonUtils.getInt(element.getInstanceNumber());
  }

  /**
   * Series are added in ascending series number, and each series' images in ascending instance
   * number, matching the order used for simplified instances.
   */
  private static void updateStudyWithSeries(Study result, List<SeriesInfoData> seriesInfoList, Collection<Tags> fields) {
    List<SeriesInfoData> sortedSeries = seriesInfoList.stream()
        .sorted(Comparator.comparing(SearchImp::getSeriesNumber))
        .toList();
    for (SeriesInfoData seriesInfo : sortedSeries) {
      Series series = ResultBuilder.formatSeries(seriesInfo, fields);
      List<InstanceInfoData> instanceInfoDataList = seriesInfo.getInstances().stream()
          .sorted(Comparator.comparing(SearchImp::getImageNumber))
          .toList();
      instanceInfoDataList.forEach(item -> series.addImage(ResultBuilder.formatImage(item, fields)));
      result.addSeries(series);
    }
  }

  /**
   * Copies the study-level instance and series counts from the find result's requested tags. A
   * missing or "null" count sets the attribute to null, and numeric text that cannot be parsed
   * throws NumberFormatException.
   */
  private static void updateStudyWithStatistics(Study result, RequestedTags requestedTags) {
    if (requestedTags == null || result == null) {
      return;
    }
    result.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES,
        castToInteger(requestedTags.getNumberOfStudyRelatedInstances()));
    result.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES,
        castToInteger(requestedTags.getNumberOfStudyRelatedSeries()));
  }
}
