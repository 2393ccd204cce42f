/*
 * Parses and validates the plugin's properties into typed settings. init reads each key through
 * getProperties, which falls back to the all-lowercase form of the key, and applies a default to
 * each optional setting. init throws AwsHealthImagingPluginException for a missing id, awsRegion
 * or datastoreId, for an unknown region, for a non-numeric integer, and when counters are enabled
 * without a URL. Lombok generates the getters. The forward, image, storage and document APIs
 * always report disabled.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.regions.Region;

@Getter
public class PluginConfiguration implements Configuration {
  private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

  public static final String PLUGIN_TYPE = "AWSHealthImaging";
  public static final int MAX_SEARCH_RESULTS = 1_000;

  /**
   * Hex strings of patient ID and accession number, the tags accepted for strict search; the set
   * cannot be modified.
   */
  public static final Set<String> SUPPORTED_STRICT_TAGS =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList(Tags.PATIENT_ID.getTagHexString(), Tags.ACCESSION_NUMBER.getTagHexString())));
  /**
   * Holds two tag-and-pattern entries separated by ';'. It is used when nonStrictSearchPattern is
   * not configured and is turned into a map by DataHelper.hexStringToMap.
   */
  public static final String DEFAULT_NON_STRICT_SEARCH_PATTERN = "00100020:*{value}*;00080050:*{value}*";
  public static final String DEFAULT_SEARCH_SYMBOLS = "*,?";
  /**
   * Used as alternateURITemplate when that property is absent.
   */
  public static final String DEFAULT_ALTERNATE_URI_TEMPLATE = "/store/{datastoreId}/imageSet/{imageSetId}/frameId/{{frameId}}/region/{regionId}";

  private String id;
  private Region awsRegion;
  private String datastoreId;
  private String qidoRsUrl;
  private int searchPageSize;
  private int timeout;
  /**
   * These initial values are overwritten by init and matter only before init runs.
   */
  private boolean dicomPersonName = true;
  private Map<String, String> nonStrictSearchPattern = new HashMap<>();
  private Set<String> searchSymbols = new HashSet<>();
  private boolean strictSearchIsEnabled = false;
  private boolean searchApiEnabled;
  private boolean eventApiEnabled;
  private boolean directAHIforPixels;
  String alternateURITemplate;
  private String cacheDirectory;
  private boolean excludeNonPrimaryImageSets = true;
  private int maxStringLengthOfJsonField;
  private boolean studyStructureCountersEnabled = false;
  private String studyCountersUrl;

  @Override
  public void init(Properties properties) {
    // id is read with getProperty directly, so unlike the other keys it has no lowercase fallback.
    id = properties.getProperty("id", "");
    // Both enable flags are read before the id check and default to true; any value other than
    // "true" (case-insensitive) gives false.
    searchApiEnabled = Boolean.parseBoolean(getProperties(properties, "searchApiEnabled", Boolean.TRUE.toString()));
    eventApiEnabled = Boolean.parseBoolean(getProperties(properties, "eventApiEnabled", Boolean.TRUE.toString()));
    if (id.isBlank()) {
      throw new AwsHealthImagingPluginException("Missing plugin property 'id'");
    }

    String awsRegionString = getProperties(properties, "awsRegion", "");
    if (awsRegionString.isBlank()) {
      throw new AwsHealthImagingPluginException("Missing plugin property 'awsRegion'");
    }

    // Underscores become dashes and the text is lowercased, so "US_EAST_1" becomes "us-east-1".
    // The Region.regions() check then rejects names the SDK does not list.
    awsRegion = Region.of(awsRegionString.replace("_", "-").toLowerCase());
    if (!Region.regions().contains(awsRegion)) {
      throw new AwsHealthImagingPluginException("Invalid 'awsRegion' value: " + awsRegionString);
    }

    datastoreId = getProperties(properties, "datastoreId", "");
    if (datastoreId.isBlank()) {
      throw new AwsHealthImagingPluginException("Missing plugin property 'datastoreId'");
    }

    qidoRsUrl = getProperties(properties, "qidoRsUrl", "");
    // searchPageSize defaults to 50 and timeout to 0. A value such as "abc" throws, naming the
    // property and the bad value.
    searchPageSize = parseIntProperty(getProperties(properties, "searchPageSize", "50"), "searchPageSize");
    timeout = parseIntProperty(getProperties(properties, "timeout", "0"), "timeout");
    dicomPersonName = Boolean.parseBoolean(getProperties(properties, "dicomPersonName", Boolean.TRUE.toString()));
    nonStrictSearchPattern = DataHelper.hexStringToMap(getProperties(properties, "nonStrictSearchPattern", DEFAULT_NON_STRICT_SEARCH_PATTERN));
    searchSymbols = DataHelper.stringToList(getProperties(properties, "searchSymbols", DEFAULT_SEARCH_SYMBOLS));
    strictSearchIsEnabled = Boolean.parseBoolean(getProperties(properties, "strictSearchIsEnabled", Boolean.FALSE.toString()));
    directAHIforPixels = Boolean.parseBoolean(getProperties(properties, "directAHIforPixels", Boolean.FALSE.toString()));
    alternateURITemplate = getProperties(properties, "alternateURITemplate", DEFAULT_ALTERNATE_URI_TEMPLATE);
    // cacheDirectory and studyCountersUrl default to null, not to an empty string.
    cacheDirectory = getProperties(properties, "cacheDirectory", null);
    excludeNonPrimaryImageSets = Boolean.parseBoolean(getProperties(properties, "excludeNonPrimaryImageSets", Boolean.TRUE.toString()));
    studyStructureCountersEnabled = Boolean.parseBoolean(getProperties(properties, "studyStructureCountersEnabled", Boolean.FALSE.toString()));
    studyCountersUrl = getProperties(properties, "studyCountersUrl", null);
    // Only an absent studyCountersUrl is rejected, and only while studyStructureCountersEnabled is
    // true.
    if (studyStructureCountersEnabled && studyCountersUrl == null) {
      throw new AwsHealthImagingPluginException("Missing plugin property 'studyCountersUrl'. Add property or set 'studyStructureCountersEnabled' to false.");
    }

    // Runs after every other setting has been read; its default limit is 25,000,000.
    configureObjectMapper(properties);

    LOG.debug("Init {} properties. {}", PLUGIN_TYPE, this);
  }

  /**
   * Turns NumberFormatException into the plugin's own exception so that a bad property is reported
   * by name.
   */
  private int parseIntProperty(String value, String propertyName) {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new AwsHealthImagingPluginException(String.format("Invalid property '%s': '%s'", propertyName, value));
    }
  }

  /**
   * Tries the exact key, then its Locale.ROOT lowercase form, so "searchPageSize" also matches
   * "searchpagesize". The default is returned only when neither key exists; a key that is present
   * with an empty value returns "".
   */
  private String getProperties(Properties properties, String key, String defaultValue) {
    if (properties.containsKey(key)) {
      return properties.getProperty(key);
    }
    key = key.toLowerCase(Locale.ROOT);
    if (properties.containsKey(key)) {
      return properties.getProperty(key);
    }

    return defaultValue;
  }

  private void configureObjectMapper(Properties properties) {
    // allow larger length json fields
    maxStringLengthOfJsonField = parseIntProperty(getProperties(properties, "maxStringLengthOfJsonField", "25000000"), "maxStringLengthOfJsonField");
  }

  /**
   * A tag with no configured pattern gets "" rather than null.
   */
  public String getNonStrictSearchPattern(String tag) {
    return nonStrictSearchPattern.getOrDefault(tag, "");
  }

  /**
   * After init, qidoRsUrl is "" when unset, so a blank URL means list searches do not use QIDO-RS.
   */
  public boolean isQidoActivated() {
    return !qidoRsUrl.isBlank();
  }

  public boolean isEventApiEnabled() {
    return eventApiEnabled;
  }

  /**
   * @return always false
   */
  @Override
  public boolean isForwardApiEnabled() {
    return false;
  }

  /**
   * @return always false
   */
  @Override
  public boolean isImageApiEnabled() {
    return false;
  }

  public boolean isSearchApiEnabled() {
    return searchApiEnabled;
  }

  /**
   * @return always false
   */
  @Override
  public boolean isStorageApiEnabled() {
    return false;
  }

  /**
   * @return always false
   */
  public boolean isDocumentApiEnabled() {
    return false;
  }

  /**
   * The two study counter settings are left out of this text.
   */
  @Override
  public String toString() {
    return "PluginConfiguration{" +
        "id='" + id + '\'' +
        ", awsRegion=" + awsRegion +
        ", datastoreId='" + datastoreId + '\'' +
        ", qidoRsUrl='" + qidoRsUrl + '\'' +
        ", searchPageSize=" + searchPageSize +
        ", timeout=" + timeout +
        ", dicomPersonName=" + dicomPersonName +
        ", nonStrictSearchPattern=" + nonStrictSearchPattern +
        ", searchSymbols=" + searchSymbols +
        ", strictSearchIsEnabled=" + strictSearchIsEnabled +
        ", searchApiEnabled=" + searchApiEnabled +
        ", eventApiEnabled=" + eventApiEnabled +
        ", directAHIforPixels=" + directAHIforPixels +
        ", alternateURITemplate='" + alternateURITemplate + '\'' +
        ", cacheDirectory='" + cacheDirectory + '\'' +
        ", excludeNonPrimaryImageSets=" + excludeNonPrimaryImageSets +
        ", maxStringLengthOfJsonField=" + maxStringLengthOfJsonField +
        '}';
  }
}
