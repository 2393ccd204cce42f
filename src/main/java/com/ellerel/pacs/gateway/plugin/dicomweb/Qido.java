/*
 * Runs a DICOMweb QIDO study search against one configured source and returns the matches as Study
 * objects. findStudies first rejects unsupported filter tags with checkNotImplemented, then turns
 * filters and requested fields into TagsSpec maps through AttributeResolver, with
 * updateFilterItems as the callback for each filter. It then requests result pages until one comes
 * back short or null, or 1000 studies are collected. Single-instance studies of configured
 * modalities are dropped, and the rest are formatted and sorted newest first. The
 * multiple-modality exception is built once in the constructor and attached to each modality
 * filter spec.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagsSpec;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.MessageParameters;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QIDO search logic, making the REST requests to a source.
 */
class Qido {
  private static final Logger LOG = LoggerFactory.getLogger(Qido.class);

  public static final String ACTION = "/studies";
  /**
   * These tags count as supported in checkNotImplemented, but they never add to foundSupported.
   * Strict filters alone therefore cannot satisfy the rule when ignorable tags are present.
   */
  private static final List<Integer> supportedStrictFilterTags = Arrays.asList(
      Tags.STRICT_ACCESSION_NUMBER.getTag(), Tags.STRICT_PATIENT_ID.getTag(), Tags.STRICT_PATIENT_NAME.getTag());
  /**
   * A non-empty value for any of these tags counts as a real filter. That count is what lets a
   * query with ignored tags go ahead.
   */
  private static final List<Integer> supportedFilterTags = Arrays.asList(
      Tags.STUDY_INSTANCE_UID.getTag(), Tags.STUDY_DATE.getTag(), Tags.PATIENT_NAME.getTag(),
      Tags.PATIENT_ID.getTag(), Tags.ACCESSION_NUMBER.getTag(), Tags.MODALITY.getTag(),
      Tags.STUDY_DESCRIPTION.getTag(), Tags.SOURCE_AE_TITLE.getTag());
  // Filtering unknown tags is implemented only as needed. Note that if ALL filters are ignored,
  // an exception will be thrown rather than continue and query all studies on the source.
  private static final Set<Integer> ignoredFilterTags = Collections.singleton(Tags.NON_DICOM_FOLDER_STUDY_UID.getTag());
  private final int pageSize;
  private final JsonResultMapper jsonMapper;
  private final RequestBuilder requestBuilder;
  private final PluginConfiguration configuration;
  /**
   * This stays null unless the configuration explicitly returns FALSE, so a null setting means
   * multiple modalities are allowed. updateFilterItems hands it to the modality filter spec.
   */
  private UserFriendlyException multipleModalityException = null;
  
  Qido(RequestBuilder requestBuilder, PluginConfiguration configuration, JsonResultMapper jsonMapper) {
    this.requestBuilder = requestBuilder;
    this.configuration = configuration;
    this.pageSize = configuration.getSearchPageSize();
    this.jsonMapper = jsonMapper;
    if (Boolean.FALSE.equals(configuration.getMultipleModalitySupport())) {
      multipleModalityException = new UserFriendlyException(MessageCodes.MULTI_MOD_SEARCH_NOT_SUPPORTED)
          .withMessageParameter(MessageParameters.STORAGE, configuration.getId());
    }
  }
  
  /**
   * AttributeResolver calls this for each filter spec. A modality filter is queried through
   * Modalities in Study and carries the multi-value exception, which may be null. Study UID and
   * study date filters are forced to strict matching.
   */
  private void updateFilterItems(TagsSpec item) {
    if (item.getResultTag() == Tags.MODALITY) {
      item.setValueTag(Tags.MODALITIES_IN_STUDY.getTag()); // fix standard incompatibility
      item.setMessageMultipleValues(multipleModalityException); // raise error upon multiple passed modalities?
    }
    if (item.getResultTag() == Tags.STUDY_INSTANCE_UID || item.getResultTag() == Tags.STUDY_DATE) {
      item.setStrict(true); // fix standard requirement for this to be strict
    }
  }

  public static class DicomWebPluginFilterNotExistsException extends DicomWebPluginException {
    DicomWebPluginFilterNotExistsException(String message) {
      super(message);
    }
  }

  /**
   * Each findStudies call creates a new instance, so numRemoved counts only the removals from that
   * one search.
   */
  static class FilterForSingleObjectsWithCertainModality {
    private int numRemoved = 0;
    private final Set<String> disallowedModalities;

    FilterForSingleObjectsWithCertainModality(Set<String> modalities) {
      disallowedModalities = modalities;
    }

    int getNumRemoved() {
      return numRemoved;
    }

    /**
     * Returns false only when the set is non-empty, Number of Study Related Instances reads
     * exactly "1", and the whole Modalities in Study string is in the set. For example, with set
     * {"SR"}, a study with instances "1" and modalities "SR" is dropped. With instances "2", or
     * with that attribute missing (which defaults to "0"), the study is kept. A multi-valued
     * modality string only matches if it equals a set entry as a whole.
     */
    boolean mustKeep(Map<String, AttributeElement> result) {
      if (!disallowedModalities.isEmpty()) {
        String numInstances = "0";
        AttributeElement attr = result.get("00201208"); // Number of Study Related Instances
        if (attr != null) {
          numInstances = attr.getValuesAsString();
        }
        if ("1".equals(numInstances)) {
          String modalities = "";
          attr = result.get("00080061"); // Modalities in Study
          if (attr != null) {
            modalities = attr.getValuesAsString();
          }
          if (disallowedModalities.contains(modalities)) {
            numRemoved++;
            return false;
          }
        }
      }
      return true;
    }
  }

  /**
   * Search for studies according to the given query.
   * If filters use tags that are not supported, an exception will be thrown.
   *
   * @param query the search query
   * @return the matching studies
   */
  public Collection<Study> findStudies(SearchAPI.Query query) {
    Instant startTime = Instant.now();
    Map<Tags, Object> filters = query.getTagsFilters();
    Set<Tags> fields = query.getTagsFields();
    if (LOG.isDebugEnabled()) {
      LOG.debug("findStudies started for storageId={}, filters={} and fields={}",
          CommonUtils.getDump(configuration.getId()), filters, fields);
    }
    // Validation runs before any mapping or request, so an unknown filter tag fails without
    // contacting the source.
    checkNotImplemented(query.getFilters());
    Map<Tags, TagsSpec> filterMapping= AttributeResolver.filterTagsToSpec(filters, configuration, this::updateFilterItems);
    Map<Tags, TagsSpec> fieldMapping = AttributeResolver.fieldTagsToSpec(fields, configuration);
        
    // Some metadata is always needed
    fieldMapping.computeIfAbsent(Tags.STUDY_INSTANCE_UID, 
         k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID));
    adjustModalityIfStandard(fieldMapping);
    // This caps the total number of studies collected across all pages, not the size of each page.
    int remaining = 1000; // max nr. of studies in Query Results for QIDO to play ball
    int offset = 0;
    LinkedList<LinkedHashMap<String, AttributeElement>> allStudies = new LinkedList<>();
    int iteration = 1;
    // With pageSize 400, the requests are offset 0 limit 400, offset 400 limit 400, then offset
    // 800 limit 200. If the second page returns only 150 rows, the loop stops with 550 studies. A
    // pageSize above 1000 gives a single request with limit 1000.
    while (remaining > 0) {
      int limit = Math.min(pageSize, remaining);
      if (iteration > 1) {
        LOG.debug("Attempting search page #{} with offset={} and limit={}", iteration, offset, limit);
      }
      LinkedList<LinkedHashMap<String, AttributeElement>> studies;
      // try-with-resources closes the request once the response has been mapped, including when
      // mapping throws.
      try (Request request = requestBuilder.buildRequest("", "", "",
          QueryParamsBuilder.getQueryParamsForRequest(configuration, fieldMapping, filterMapping, offset, limit ))) {
        studies = getJsonMapper().mapSuccessResponse(request, JsonResultMapper.DICOM_ATTRIBUTES_LIST);
      }
      // A null mapped response ends paging, and the pages already collected are kept.
      if (studies == null) {
        remaining = 0;
      } else {
        allStudies.addAll(studies);
        // A page shorter than the limit means the source has nothing more to return, so no extra
        // empty request is sent.
        if (studies.size() < limit) {
          remaining = 0;
        } else {
          remaining -= limit;
          offset += limit;
        }
      }
      iteration++;
    }
    FilterForSingleObjectsWithCertainModality filter =
        new FilterForSingleObjectsWithCertainModality(configuration.getSearchSkipsSingleObjOfMods());
    // Filtering happens on the raw attribute maps before formatting. The sort uses plain string
    // order of "date time" in descending order. toList returns an unmodifiable list.
    Collection<Study> result = allStudies.stream()
        .filter(filter::mustKeep)
        .map(s -> formatStudy(fieldMapping, s))
        .sorted(Comparator.comparing(Qido::getStudyDateAndTime).reversed()).toList();
    if (LOG.isDebugEnabled()) {
      String removedObjects = "";
      if (filter.getNumRemoved() > 0) {
        removedObjects = " (" + filter.getNumRemoved() + " removed due to searchSkipsSingleObjOfMods)";
      }
      LOG.debug("findStudies finished for storageId={}, {} result(s){}, done in {} ms",
          CommonUtils.getDump(configuration.getId()), result.size(), removedObjects,
          Duration.between(startTime, Instant.now()).toMillis());
    }
    return result;
  }
  
  /**
   * The value tag is replaced only when it still equals the result tag's own tag. A modality field
   * that the configuration has remapped to another tag is left alone.
   */
  private static void adjustModalityIfStandard(Map<Tags, TagsSpec> fields) {
    TagsSpec modSpec = fields.get(Tags.MODALITY);
    if (modSpec != null && modSpec.getValueTag() == modSpec.getResultTag().getTag()) {
      modSpec.setValueTag(Tags.MODALITIES_IN_STUDY.getTag()); // fix standard incompatibility
    }
  }

  /**
   * Throws at the first tag that is neither supported, strict nor ignorable. After the loop it
   * also throws if ignorable tags were seen but no non-strict supported tag had a non-empty value.
   * For example, {NON_DICOM_FOLDER_STUDY_UID, STRICT_PATIENT_ID} throws, while
   * {NON_DICOM_FOLDER_STUDY_UID, PATIENT_ID="X"} passes. An empty map passes because nothing
   * ignorable was found.
   */
  public static void checkNotImplemented(Map<Integer,Object> filters) {
    List<String> foundIgnorable = new ArrayList<>();
    int foundSupported = 0;
    for (Map.Entry<Integer, Object> item : filters.entrySet()) {
      int tag = item.getKey();
      boolean strict = supportedStrictFilterTags.contains(tag);
      if (supportedFilterTags.contains(tag) || strict) {
        foundSupported += (!strict && !AttributeResolver.isEmptyValue(item.getValue())) ? 1 : 0;
      } else if (ignoredFilterTags.contains(tag)) {
        foundIgnorable.add(Tags.getTagHexString(tag));
      } else {
        String notImplementedTag = Tags.getTagHexString(tag);
        LOG.error("Search filter {} is not implemented.", notImplementedTag);
        throw new DicomWebPluginFilterNotExistsException("Search filter " + notImplementedTag + " is not implemented.");
      }
    }
    if (!foundIgnorable.isEmpty() && foundSupported == 0) {
      throw new DicomWebPluginFilterNotExistsException(
          "After ignoring known unsupported filter(s) " + foundIgnorable + ", "
              + "no filters remain. Will not query the PACS to prevent too many results.");
    }
  }
  
  /**
   * The sort key joins date and time so that studies on the same date are ordered by time.
   */
  private static String getStudyDateAndTime(Study s) {
    return s.getAttribute(Tags.STUDY_DATE) + " " + s.getAttribute(Tags.STUDY_TIME);
  }
  
  /**
   * The UID is looked up under the hex tag from the field mapping, which may be a remapped tag.
   * When it is missing, the error is logged and the Study still gets a null UID. The UID is set
   * again after resolveValues so the explicitly read value wins.
   */
  private Study formatStudy(Map<Tags, TagsSpec> fieldMapping, Map<String, AttributeElement> result) {
    String studyInstanceUid;
    AttributeElement uidAttribute = result.get(AttributeResolver.getTagHexString(fieldMapping, Tags.STUDY_INSTANCE_UID));
    if (uidAttribute == null) {
      studyInstanceUid = null;
      LOG.error("Search response without a Study Instance UID, study can't be opened in Viewer: {}", result);
    } else {
      studyInstanceUid = uidAttribute.getValuesAsString();
    }
    Study study = new Study(studyInstanceUid);
    AttributeResolver.resolveValues(study, result, fieldMapping, configuration);
    study.setAttribute(Tags.STUDY_INSTANCE_UID, studyInstanceUid);
    return study;
  }
  
  /**
   * findStudies reads the mapper through this method rather than through the field directly.
   */
  JsonResultMapper getJsonMapper() {
    return jsonMapper;
  }
}
