/*
 * Static helpers that turn raw database field values into clean strings, check whether a UID is
 * usable, flatten extra parameters into a map, read file sizes and quote strings for logging. None
 * of the methods keep any state. MAPPER is a shared, preconfigured Jackson mapper.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class DataUtil {
  
  /**
   * Unknown JSON properties are ignored instead of causing an error, so extra fields in incoming
   * payloads do not break deserialization.
   */
  public static final ObjectMapper MAPPER = new ObjectMapper().
      configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  
  private DataUtil() {
    super();
  }
  
  /**
   * A UID that is null, empty, only whitespace, or the literal "-1" counts as missing.
   */
  public static boolean isBadUid(String uid) {
    return uid == null || uid.trim().isEmpty() || "-1".equals(uid);
  }
  
  /**
   * Keys are the enum constant names, and parameters whose value is null are left out. A null or
   * empty input returns a new empty map rather than null.
   */
  public static Map<String, Object> extraParamsToReadableMap(ExtraParameters extraParameters) {
    Map<String, Object> extraParametersMap = new HashMap<>();

    if (extraParameters == null || extraParameters.isEmpty()) {
      return extraParametersMap; 
    }
    
    for (ExtraParameters.Parameter item : ExtraParameters.Parameter.values()) {
      Object param = extraParameters.getParameter(item);
      if (param != null) {
        extraParametersMap.put(item.name(), param);
      }        
    }
    
    return extraParametersMap;
  }
  
  /*
   * Converts database date to YYYY-MM-DD format
   */
  public static String convertDate(Object sourceDate) {
    // The value is trimmed first, so a null or "*" field becomes "", fails the length check and
    // yields "". For example, "12345678" becomes "1234-56-78".
    String dateValue = convertDbValueNoLeadingTrailingSpaces(sourceDate);
    if (dateValue.length() != 8) {
      return "";
    }
    dateValue = dateValue.substring(0, 4) + "-" + dateValue.substring(4, 6) + "-" + dateValue.substring(6, 8);
    return dateValue;
  }
  
  public static String convertDbValueNoLeadingTrailingSpaces(Object dbField) {
    return convertDbValue(dbField).trim();
  }
  
  public static String convertDbValue(Object dbField) {
    // A "*" field, even with padding, is treated as no value, just like null. Any other value
    // keeps its original spacing.
    if (dbField != null && !dbField.toString().trim().equals("*")) {
      return dbField.toString();
    } else {
      return "";
    }
  }

  public static long getFileSize(final Path file) {
    try {
      return Files.size(file);
    } catch (IOException e) {
      // -1 signals that the size could not be read, so callers must check for it before using the
      // result.
      return -1;
    }
  }

  /* 
   * Returns the string wrapped in single quotes, or "null" for null
   * */
  public static String getDump(String s) {
    if (s == null) {
      return "null";
    }
    return "'" + s + "'";
  }
}
