/*
 * Converts attribute values from parsed JSON into typed Java values, picked by each attribute's
 * DICOM value representation (VR). The VR comes from getTagVR: the tag dictionary first, then the
 * caller's private-tag VR map, but only for keys made of 8-digit hex groups. convert then sends
 * text and numeric VRs to convertToList, which yields lists, and binary VRs to Base64 decoders,
 * which yield byte, short or int arrays. Failures are logged with the image set id and come back
 * as null, an empty list or an empty array, depending on the path taken.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors.helpers;

import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.TagsDictionary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AttributeConvertor {

  /**
   * Matches one or more whole groups of exactly eight hex digits, so "00091010" and a
   * sixteen-digit key both match, but "0009,1010" does not.
   */
  public static final String HEX_TAG_PATTERN = "^([0-9A-Fa-f]{8})+$";
  /**
   * Accepts only the standard padded Base64 alphabet, with a length that is a multiple of four and
   * no whitespace. It also matches the empty string, so every decoder checks isBlank first.
   */
  private static final String BASE64_PATTERN =
      "^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$";
  /**
   * These OW attributes are decoded as unsigned 16-bit values into int arrays rather than signed
   * shorts.
   */
  private static final Set<String> OW_TAGS_TO_INTEGER_ARRAY = Set.of(
      "RedPaletteColorLookupTableData",
      "GreenPaletteColorLookupTableData",
      "BluePaletteColorLookupTableData",
      "AlphaPaletteColorLookupTableData"
  );

  /**
   * Used only in log messages, so warnings can be traced to the image set being converted.
   */
  private final String imageSetId;

  public AttributeConvertor(String imageSetId) {
    this.imageSetId = imageSetId;
  }

  /**
   * Only the first element is checked for being a non-empty map, and the cast is unchecked. Null,
   * non-list and empty input, or a first element that is not a non-empty map, give an immutable
   * empty list.
   */
  public List<Map<String, Object>> convertToListOfMaps(Object value) {
    if (value instanceof List<?> list
        && !list.isEmpty()
        && list.get(0) instanceof Map<?, ?> map
        && !map.isEmpty()) {
      return (List<Map<String, Object>>) value;
    } else {
      return List.of();
    }
  }

  /**
   * The cast is unchecked, so key and value types are not verified. Null, non-map or empty input
   * gives an immutable empty map.
   */
  public Map<String, Object> convertToMap(Object value) {
    if (value instanceof Map<?, ?> map && !map.isEmpty()) {
      return (Map<String, Object>) value;
    } else {
      return Map.of();
    }
  }

  /**
   * Returns null when the VR is unknown or unsupported. Text and numeric VRs give a list, empty if
   * any element fails, or null if a scalar fails. OB, OW and their combined forms give primitive
   * arrays.
   */
  public Object convert(String field, Object value, ConversionInfo conversionInfo) {
    String tagVR = getTagVR(field, conversionInfo.privateTagVRs());

    if (tagVR == null) {
      return null;
    }

    Object result;

    // Combined forms such as "US or SS" are matched as whole strings, exactly as the VR lookup
    // returns them.
    switch (tagVR) {
      // String
      case "AE", "AS", "AT", "CS", "DA", "LO", "LT", "DT", "SH", "ST", "TM", "UI", "UT", "PN",
           "UN", "UC", "UR" ->
          result = convertToList(field, value, this::convertToString);

      case "SS", "IS", "US", "US or SS" -> result = convertToList(field, value, this::convertToInteger);

      case "SL", "UL" -> result = convertToList(field, value, this::convertToLong);

      case "FL", "OF" -> result = convertToList(field, value, this::convertToFloat);

      // DS values arrive as decimal strings, so "1.5 " is stripped and parsed to 1.5.
      case "FD", "DS", "OD" -> result = convertToList(field, value, this::convertToDouble);

      case "OB" -> result = convertToByteArray(field, value);

      case "OW" ->
          result = convertOWTagToArray(field, value);

      case "US or OW" ->
          result = convertToShortArray(field, value);

      // The element width for this combined VR depends on the field name and on the waveform bits
      // allocated.
      case "OB or OW" ->
          result = convertToArray(field, value, conversionInfo);

      default -> {
        log.warn("Unsupported VR [{}] of attribute {}. Image Set Id: {}. Attribute will be skipped.",
            tagVR, field, imageSetId);
        result = null;
      }
    }

    return result;
  }

  /**
   * A list is all-or-nothing: under IS, ["1","x"] converts to [1, null] and is returned as []. A
   * scalar gives a single-element list, and null input or a failed scalar gives null.
   */
  private <T> List<T> convertToList(String field, Object value, BiFunction<String, Object, T> converter) {
    if (value instanceof List<?> values) {
      if (values.isEmpty()) {
        return List.of();
      }
      List<T> convertedValues = values
          .stream()
          .map(element -> converter.apply(field, element))
          .toList();
      return
          convertedValues
              .stream()
              .anyMatch(Objects::isNull)
              ? List.of()
              : convertedValues;
    } else {
      T convertedValue = converter.apply(field, value);
      return convertedValue != null ? List.of(convertedValue) : null;
    }
  }

  /**
   * Dictionary names win over the private map, and a blank private VR counts as unknown.
   */
  public String getTagVR(String field, Map<String, Object> dicomVRs) {
    TagsDictionary.DicomTag tag = TagsDictionary.getDicomTag(field);

    if (tag != null) {
      return tag.valueRepresentation();
    }
    if (field.matches(HEX_TAG_PATTERN)) {
      String privateTagVR = (String) dicomVRs.get(field);
      if (privateTagVR != null && !privateTagVR.isBlank()) {
        return privateTagVR;
      }
    }
    log.warn("Unknown VR of attribute {}. Image Set Id: {}.", field, imageSetId);
    return null;
  }

  /**
   * Numbers and booleans are turned into text with String.valueOf. Any other type, such as a
   * nested map or list, is logged and gives null.
   */
  private String convertToString(String field, Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof String stringValue) {
      return stringValue;
    }
    if (value instanceof Integer integerValue) {
      return String.valueOf(integerValue);
    }
    if (value instanceof Long longValue) {
      return String.valueOf(longValue);
    }
    if (value instanceof Double doubleValue) {
      return String.valueOf(doubleValue);
    }
    if (value instanceof Float floatValue) {
      return String.valueOf(floatValue);
    }
    if (value instanceof Boolean booleanValue) {
      return String.valueOf(booleanValue);
    }
    log.warn("Unable to convert value to String. Type: {}. Attribute: {}. Image Set Id: {}. Attribute will be skipped.",
        value.getClass().getSimpleName(), field, imageSetId);
    return null;
  }

  /**
   * Anything other than an Integer is parsed from its stripped toString, so Long 5 gives 5, but
   * Double 5.0 becomes "5.0" and fails, giving null.
   */
  public Integer convertToInteger(String field, Object value) {
    if (value == null) {
      return null;
    }
    try {
      if (value instanceof Integer integerValue) {
        return integerValue;
      } else {
        return Integer.valueOf(value.toString().strip());
      }
    } catch (Exception e) {
      log.warn("Unable to convert value [{}] to Integer. Field: {}. Image Set Id: {}. Attribute will be skipped.",
          value, field, imageSetId);
      return null;
    }
  }

  /**
   * Same parse-or-null pattern as convertToInteger, here with Long.valueOf.
   */
  private Long convertToLong(String field, Object value) {
    if (value == null) {
      return null;
    }
    try {
      if (value instanceof Long longValue) {
        return longValue;
      } else {
        return Long.valueOf(value.toString().strip());
      }
    } catch (Exception e) {
      log.warn("Unable to convert value [{}] to Long. Field: {}. Image Set Id: {}. Attribute will be skipped.",
          value, field, imageSetId);
      return null;
    }
  }

  /**
   * Same pattern, so an Integer 3 becomes "3" and then 3.0.
   */
  private Double convertToDouble(String field, Object value) {
    if (value == null) {
      return null;
    }
    try {
      if (value instanceof Double doubleValue) {
        return doubleValue;
      } else {
        return Double.valueOf(value.toString().strip());
      }
    } catch (Exception e) {
      log.warn("Unable to convert value [{}] to Double. Field: {}. Image Set Id: {}. Attribute will be skipped.",
          value, field, imageSetId);
      return null;
    }
  }

  /**
   * Same pattern, so a Double 1.5 becomes "1.5" and then 1.5f.
   */
  private Float convertToFloat(String field, Object value) {
    if (value == null) {
      return null;
    }
    try {
      if (value instanceof Float floatValue) {
        return floatValue;
      } else {
        return Float.valueOf(value.toString().strip());
      }
    } catch (Exception e) {
      log.warn("Unable to convert value [{}] to Float. Field: {}. Image Set Id: {}. Attribute will be skipped.",
          value, field, imageSetId);
      return null;
    }
  }

  private Object convertToArray(String field, Object value, ConversionInfo conversionInfo) {
    // Only the first allocated-bits value is read, and an empty list defaults to 16.
    int waveformBitsAllocated = conversionInfo.waveFormAllocatedBits().isEmpty()
        ? 16
        : conversionInfo.waveFormAllocatedBits().get(0);

    // OverlayData always becomes shorts. The four waveform fields become bytes only when bits
    // allocated is exactly 8, and shorts for any other value.
    if ("OverlayData".equals(field)) {
      return convertToShortArray(field, value);
    } else if ("WaveformData".equals(field)) {
      return waveformBitsAllocated == 8
          ? convertToByteArray(field, value)
          : convertToShortArray(field, value);
    } else if ("WaveformPaddingValue".equals(field)) {
      return waveformBitsAllocated == 8
          ? convertToByteArray(field, value)
          : convertToShortArray(field, value);
    } else if ("ChannelMaximumValue".equals(field)) {
      return waveformBitsAllocated == 8
          ? convertToByteArray(field, value)
          : convertToShortArray(field, value);
    } else if ("ChannelMinimumValue".equals(field)) {
      return waveformBitsAllocated == 8
          ? convertToByteArray(field, value)
          : convertToShortArray(field, value);
    } else {
      // Any other field with this combined VR gives null, not an empty array.
      log.warn("Field {} is not supported. Image Set Id: {}. Attribute will be skipped.", field, imageSetId);
      return null;
    }
  }

  private Object convertOWTagToArray(String field, Object value) {
    if (OW_TAGS_TO_INTEGER_ARRAY.contains(field)) {
      return convertToIntegerArray(field, value);
    }
    return convertToShortArray(field, value);
  }

  /**
   * On invalid input this returns an empty array rather than null, so the attribute is still
   * emitted, with no bytes.
   */
  private byte[] convertToByteArray(String field, Object value) {
    if (value instanceof String stringValue
        && !stringValue.isBlank()
        && stringValue.matches(BASE64_PATTERN)) {
      return Base64.getDecoder().decode(stringValue);
    }
    log.warn("Unable convert to byte array. Expecting Base64 string. Field: {}. Image Set Id: {}. Attribute will be skipped.",
        field, imageSetId);
    return new byte[0];
  }

  private short[] convertToShortArray(String field, Object value) {
    if (value instanceof String stringValue
        && !stringValue.isBlank()
        && stringValue.matches(BASE64_PATTERN)) {

      // Example: "AQI=" decodes to bytes 1, 2, which read little-endian give the single short
      // 0x0201, that is 513.
      byte[] bytesArray = Base64.getDecoder().decode(stringValue);
      // An odd byte count is padded with a trailing zero byte. Otherwise the last byte would be
      // dropped, because the short buffer only yields whole pairs. Three bytes become four, giving
      // two shorts.
      byte[] bytesArrayToCopy = bytesArray.length % 2 != 0
          ? Arrays.copyOf(bytesArray, bytesArray.length + 1)
          : bytesArray;

      short[] shortsArray = new short[bytesArrayToCopy.length / 2];
      ByteBuffer.wrap(bytesArrayToCopy)
          .order(ByteOrder.LITTLE_ENDIAN)
          .asShortBuffer()
          .get(shortsArray);
      return shortsArray;
    }
    log.warn("Unable convert to short array. Expecting Base64 string. Field: {}. Image Set Id: {}. Attribute will be skipped.",
        field, imageSetId);
    return new short[0];
  }

  private int[] convertToIntegerArray(String field, Object value) {
    if (value instanceof String stringValue
        && !stringValue.isBlank()
        && stringValue.matches(BASE64_PATTERN)) {

      byte[] bytesArray = Base64.getDecoder().decode(stringValue);
      byte[] bytesArrayToCopy = bytesArray.length % 2 != 0
          ? Arrays.copyOf(bytesArray, bytesArray.length + 1)
          : bytesArray;

      ByteBuffer bb = ByteBuffer.wrap(bytesArrayToCopy).order(ByteOrder.LITTLE_ENDIAN);
      int[] result = new int[(bytesArrayToCopy.length) / 2];
      // read 16-bit values as unsigned
      for (int i = 0; i < result.length; i++) {
        // Masking lifts the sign, so bytes FF FF give 65535 instead of -1.
        result[i] = bb.getShort() & 0xffff;
      }
      return result;
    }
    log.warn("Unable convert to int array. Expecting Base64 string. Field: {}. Image Set Id: {}. Attribute will be skipped.",
        field, imageSetId);
    return new int[0];
  }

  /**
   * privateTagVRs maps hex tag keys to VR strings. For waveFormAllocatedBits, only the first
   * element is read.
   */
  public record ConversionInfo(Map<String, Object> privateTagVRs,
                               List<Integer> waveFormAllocatedBits) {

  }
}
