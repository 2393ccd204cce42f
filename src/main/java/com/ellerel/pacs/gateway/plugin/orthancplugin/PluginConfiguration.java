/*
 * Holds the plugin settings read from Properties. init overwrites most fields only when their key
 * is present, so the field initializers act as defaults. The search pattern, search symbols and
 * the three API flags are always reassigned, falling back to built-in defaults when absent. The
 * no-arg constructor leaves the pattern map and symbol set empty until init runs.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PluginConfiguration implements Configuration {
  public static final String PLUGIN_TYPE = "Orthanc";
  /**
   * SearchBuilder.applyPatternAndEscapeSpaces replaces {value} in the pattern for a tag with the
   * space-escaped filter value.
   */
  public static final String DEFAULT_NON_STRICT_SEARCH_PATTERN = "00100020:*{value}*;00080050:*{value}*";
  /**
   * Symbols that, when found as substrings in a filter value, make SearchBuilder pass the value
   * through unchanged or, in strict mode, reject it.
   */
  public static final String DEFAULT_SEARCH_SYMBOLS = "*,?";

  private String id;

  private String baseUrl;
  private String username;
  private String password;
  private String dicomCacheDirectory;
  private int searchPoolSize = 10;
  private int searchRequestRepeat = 15;
  private int imagePoolSize = 10;
  private int imageRequestRepeat = 5;
  private boolean cacheDicomFiles = true;
  private boolean pythonPlugin = false;
  // when null, strict search is decided per request by the presence of strict filter tags
  private Boolean strictSearchIsEnabled;

  private boolean searchApiEnabled;
  private boolean imageApiEnabled;
  private boolean eventApiEnabled;
  private boolean studyStructureCountersEnabled;
  private Map<Tags, String> nonStrictSearchPattern = new HashMap<>();
  private Set<String> searchSymbols = new HashSet<>();

  public PluginConfiguration() {
  }

  public PluginConfiguration(Properties properties) {
    init(properties);
  }

  public void init(Properties properties) {
    // Read unconditionally, so id is null when the key is absent.
    id = properties.getProperty("id");

    // both spellings are accepted, the lowercase one wins
    if (properties.containsKey("baseUrl")) {
      baseUrl = properties.getProperty("baseUrl");
    }
    if (properties.containsKey("baseurl")) {
      baseUrl = properties.getProperty("baseurl");
    }
    if (properties.containsKey("username")) {
      username = properties.getProperty("username");
    }
    if (properties.containsKey("password")) {
      password = properties.getProperty("password");
    }
    if (properties.containsKey("dicomCacheDirectory")) {
      dicomCacheDirectory = properties.getProperty("dicomCacheDirectory");
    }
    if (properties.containsKey("searchPoolSize")) {
      // Integer.parseInt throws NumberFormatException on a non-numeric value, which aborts init
      // with the earlier fields already assigned.
      searchPoolSize = Integer.parseInt(properties.getProperty("searchPoolSize"));
    }
    if (properties.containsKey("searchRequestRepeat")) {
      searchRequestRepeat = Integer.parseInt(properties.getProperty("searchRequestRepeat"));
    }
    if (properties.containsKey("imagePoolSize")) {
      imagePoolSize = Integer.parseInt(properties.getProperty("imagePoolSize"));
    }
    if (properties.containsKey("imageRequestRepeat")) {
      imageRequestRepeat = Integer.parseInt(properties.getProperty("imageRequestRepeat"));
    }
    if (properties.containsKey("strictSearchIsEnabled")) {
      // Boolean.parseBoolean yields true only for "true" in any case; any other present value,
      // including an empty one, gives false.
      strictSearchIsEnabled = Boolean.parseBoolean(properties.getProperty("strictSearchIsEnabled"));
    }
    if (properties.containsKey("cacheDicomFiles")) {
      cacheDicomFiles = Boolean.parseBoolean(properties.getProperty("cacheDicomFiles"));
    }
    if (properties.containsKey("pythonPlugin")) {
      pythonPlugin = Boolean.parseBoolean(properties.getProperty("pythonPlugin"));
    }
    if (properties.containsKey("studyStructureCountersEnabled")) {
      studyStructureCountersEnabled = Boolean.parseBoolean(properties.getProperty("studyStructureCountersEnabled"));
    }

    // Absent keys take the defaults here, so calling init again resets these even if earlier
    // properties set them.
    nonStrictSearchPattern = CommonUtils.stringToMap(properties.getProperty("nonStrictSearchPattern", DEFAULT_NON_STRICT_SEARCH_PATTERN));
    searchSymbols = CommonUtils.stringToList(properties.getProperty("searchSymbols", DEFAULT_SEARCH_SYMBOLS));

    // These three flags default to true when absent, whereas studyStructureCountersEnabled
    // defaults to false.
    searchApiEnabled = Boolean.parseBoolean(properties.getProperty("searchApiEnabled", Boolean.TRUE.toString()));
    imageApiEnabled = Boolean.parseBoolean(properties.getProperty("imageApiEnabled", Boolean.TRUE.toString()));
    eventApiEnabled = Boolean.parseBoolean(properties.getProperty("eventApiEnabled", Boolean.TRUE.toString()));


  }

  public String getId() {
    return id;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getDicomCacheDirectory() {
    return dicomCacheDirectory;
  }

  public int getSearchPoolSize() {
    return searchPoolSize;
  }

  public int getSearchRequestRepeat() {
    return searchRequestRepeat;
  }

  public int getImagePoolSize() {
    return imagePoolSize;
  }

  public int getImageRequestRepeat() {
    return imageRequestRepeat;
  }

  /**
   * May return null; SearchBuilder.setFilters treats null as "decide per request".
   */
  public Boolean getStrictSearchIsEnabled() {
    return strictSearchIsEnabled;
  }

  public boolean isCacheDicomFiles() {
    return cacheDicomFiles;
  }

  public boolean isPythonPlugin() {
    return pythonPlugin;
  }


  public boolean getStudyStructureCountersEnabled() {
    return studyStructureCountersEnabled;
  }

  @Override
  public boolean isSearchApiEnabled() {
    return searchApiEnabled;
  }

  @Override
  public boolean isImageApiEnabled() {
    return imageApiEnabled;
  }

  /**
   * Hard-coded false regardless of properties, like the forward and storage flags below.
   */
  @Override
  public boolean isDocumentApiEnabled() {
    return false;
  }

  @Override
  public boolean isEventApiEnabled() {
    return eventApiEnabled;
  }

  @Override
  public boolean isForwardApiEnabled() {
    return false;
  }

  @Override
  public boolean isStorageApiEnabled() {
    return false;
  }

  public String getNonStrictSearchPattern(Tags tag) {
    // A tag without a configured pattern yields "", which SearchBuilder treats as "no pattern".
    return nonStrictSearchPattern.getOrDefault(tag, "");
  }

  /**
   * Returns the internal set itself, not a copy.
   */
  public Set<String> getSearchSymbols() {
    return searchSymbols;
  }
}
