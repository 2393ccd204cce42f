/*
 * Turns the values of a DICOM JSON attribute into Java objects chosen by the attribute's VR, and
 * logs each failure with the study UID, response index and attribute path held by the instance.
 * convert dispatches on the VR to per-type converters. Most of these go through convertToList,
 * which maps every element of a list value and collapses the whole result to an empty list if any
 * element fails. OB and OW either keep a bulk data URI as text or decode inline Base64 into byte
 * or little-endian short arrays. checkVoiLutPresence reuses convert on the first item of a
 * sequence to report which nested attributes carry values.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import com.ellerel.pacs.gateway.plugin.dicomweb.AttributeElement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts dicom response JSON attribute into correct java object according to its DICOM VR.
 */
public class AttributeConverter {
    private static final Logger LOG = LoggerFactory.getLogger(AttributeConverter.class);
    /**
     * uid and index only feed log messages and the two getters; they never affect a conversion
     * result.
     */
    private final String uid;
    private final int index;

    /**
     * Create converter for dicom response JSON attributes
     * @param studyUidForLogs study id, used for error messages
     * @param rspIndexForLogs response index, used for error messages
     */
    public AttributeConverter(String studyUidForLogs, int rspIndexForLogs) {
        this.uid = studyUidForLogs;
        this.index = rspIndexForLogs;
    }
    
    /**
     * Get current study UID for logging purposes
     * @return uid
     */
    public String getStudyUidForLogs() {
        return uid;
    }
    
    /**
     * Get current index used for logging
     * @return index
     */
    public int getRspIndexForLogs() {
        return index;
    }

    /**
     * Dicom response attribute conversion switch to select actual conversion by VR
     * @param tagHex raw dicom tag string
     * @param tagVR result VR
     * @param element given attribute to convert
     * @param pathForLogs path of containing attributes, used for error messages
     * @return converted object that may be or may be not an array
     */
    public Object convert(String tagHex, String tagVR, AttributeElement element, String pathForLogs) {
        // The result is a List for most VRs, a String for PN, a byte[] or short[] for inline OB/OW
        // data, and null for unknown VRs. A List branch can also give null when a single scalar
        // value fails to convert.
        Object result;
        // tagVR must not be null, since a switch on a null String throws NullPointerException.
        switch (tagVR) {
            // AT values are kept as text too, and numbers or booleans arriving here are turned
            // into their string form by convertToString.
            case "AE", "AS", "CS", "DA", "LO", "LT", "DT", "SH", "ST", "TM", "UI", "UN", "UT", "AT" -> // String
                    result = convertToList(tagHex, element.getRawValue(), pathForLogs, this::convertToString);
            // Only the first map of the PN value is read. Any value that is not a non-empty list
            // starting with a non-empty map becomes an empty list, which makes convertPatientName
            // return "".
            case "PN" -> //PatientName
                    result = convertPatientName(tagHex, toListOfMaps(element.getRawValue()), pathForLogs);
            // Text such as " 42 " is stripped before parsing, giving 42. A list like ["1","x"]
            // maps to [1, null] and is then replaced by an empty list.
            case "IS", "US", "SS" -> //Integer
                    result = convertToList(tagHex, element.getRawValue(), pathForLogs, this::convertToInteger);
            case "SL", "UL" -> // Long
                    result = convertToList(tagHex, element.getRawValue(), pathForLogs, this::convertToLong);
            case "FL", "OF" -> // Float
                    result = convertToList(tagHex, element.getRawValue(), pathForLogs, this::convertToFloat); 
            case "FD", "DS", "OD" -> // Double
                    result = convertToList(tagHex, element.getRawValue(), pathForLogs, this::convertToDouble);
            // One branch keeps the bulk data URI as a string list. The other decodes the inline
            // Base64 text into bytes, and an absent or blank inline value gives an empty array
            // rather than null.
            case "OB" -> // Byte Array
                    result = "".equals(tagHex) ? /*BulkDataURI*/ convertToList(tagHex, element.getBulkDataURI(), pathForLogs, this::convertToString)
                            : /*Base64 InlineBinary*/ convertToByteArray(tagHex, element.getInlineBinary(), pathForLogs);
            // This is the same split as OB, except that the decoded bytes are paired into
            // little-endian shorts.
            case "OW" -> //Short Array
                    result = "".equals(tagHex) ? /*BulkDataURI*/ convertToList(tagHex, element.getBulkDataURI(), pathForLogs, this::convertToString)
                            : /*Base64 InlineBinary*/ convertToShortArray(tagHex, element.getInlineBinary(), pathForLogs);
            // Unknown VRs give null after a warning, so callers must handle null as well as an
            // empty list.
            default -> {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Unsupported VR '{}' of attribute {} in response #{} for study {}", 
                            tagVR, getFullPathRef(pathForLogs, tagHex), index, uid);
                }
                result = null;
            }
        }
        return result;
    }

    /**
     * Accepts only a non-empty list whose first element is a non-empty map. Because the cast is
     * unchecked, later elements and key types are not verified. Anything else, null included,
     * gives an empty immutable list.
     */
    private static List<Map<String, Object>> toListOfMaps(Object value) {
        if (value instanceof List<?> list
                && !list.isEmpty()
                && list.get(0) instanceof Map<?,?> map
                && !map.isEmpty()) {
            return (List<Map<String, Object>>) list;
        } else {
            return List.of();
        }
    }

    /**
     * Check VOI LUT presence status for the study
     * @param dataset dataset object
     * @return vOI LUT status
     */
    public VoiLutStatus checkVoiLutPresence(Map<String, AttributeElement> dataset) {
        // Each flag needs the level before it: a present container, then a non-empty first item,
        // then a check of each attribute for values.
        boolean hasContainer = false,
                hasDescriptor = false,
                hasExplanation = false,
                hasData = false;
        AttributeElement voiLutSequence = dataset.get("");
        if (voiLutSequence != null) {
            hasContainer = true;
            // Only the first item of the sequence is inspected, so later items never change the
            // status.
            List<Map<String, Object>> items = toListOfMaps(voiLutSequence.getRawValue());
            if (!items.isEmpty()) {
                Map<String, Object> firstItem = items.get(0);
                hasDescriptor = hasNotEmptyAttribute(firstItem, "");
                hasExplanation = hasNotEmptyAttribute(firstItem, "");
                hasData = hasNotEmptyAttribute(firstItem, "");
            }
        }
        return new AttributeConverter.VoiLutStatus(hasContainer, hasDescriptor, hasExplanation, hasData);
    }

    /**
     * Returns true only when convert yields a non-empty List; a String, an array or a null result
     * all count as absent. A present entry must be a Map, otherwise the cast throws
     * ClassCastException.
     */
    private boolean hasNotEmptyAttribute(Map<String, Object> objMap, String tagHex) {
        if (objMap.containsKey(tagHex)) {
            Object valueObj = objMap.get(tagHex);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) valueObj;
            String vr = (String) map.get("");
            Object value = map.get("Value");
            // The element is rebuilt from the VR and the Value entry only. "!!!" is passed as the
            // log path, so warnings raised during this check show that marker before the tag.
            Object converted = convert(tagHex, vr, new AttributeElement(vr, value, "", ""), "!!!");
            if (converted instanceof List<?> objList) {
                return !objList.isEmpty();
            }
        }
        return false;
    }

    /**
     * A scalar value becomes a one-element list, or null when it fails to convert, e.g. "5" with
     * the integer converter gives [5]. A list value is converted element by element, and the whole
     * list is dropped on any failure, so partial results are never returned.
     */
    private <T> List<T> convertToList(String field, Object value, String pathForLogs, TriFunction<String, Object, String, T> converter) {
        if (value instanceof List<?> values) {
            if (values.isEmpty()) {
                return List.of();
            }
            List<T> convertedValues = values.stream().map(element -> converter.apply(field, element, pathForLogs)).toList();
            // Stream.toList keeps null elements, which is what lets this check see failed
            // conversions.
            return convertedValues.stream().anyMatch(Objects::isNull) ? List.of() : convertedValues;
        } else {
            T convertedValue = converter.apply(field, value, pathForLogs);
            return convertedValue != null ? List.of(convertedValue) : null;
        }
    }

    /**
     * Null passes through as null, which convertToList counts as a failure. Unsupported types such
     * as maps or lists are logged and also give null.
     */
    private String convertToString(String tagHex, Object value, String pathForLogs) {
        if (value == null) {
            return null;
        } else if (value instanceof String stringValue) {
            return stringValue;
        } else if (value instanceof Integer integerValue) {
            return String.valueOf(integerValue);
        } else if (value instanceof Long longValue) {
            return String.valueOf(longValue);
        } else if (value instanceof Double doubleValue) {
            return String.valueOf(doubleValue);
        } else if (value instanceof Boolean booleanValue) {
            return String.valueOf(booleanValue);
        } else {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Unable to convert value to String. Type {}, attribute {} in response #{} for study {}",
                        value.getClass().getSimpleName(), getFullPathRef(pathForLogs, tagHex), index, uid);
            }
            return null;
        }
    }

    /**
     * The first entry must be a HashMap instance, because it is cast to HashMap rather than Map.
     * The method returns "" when no Alphabetic entry exists, and null when that entry is not a
     * String.
     */
    private String convertPatientName(String tagHex, List<Map<String, Object>> patientNames, String pathForLogs) {
        if (!patientNames.isEmpty()) {
            HashMap<String, Object> patientName = (HashMap<String,Object>) patientNames.get(0);
            if (patientName.containsKey("Alphabetic")) {
                Object obj = patientName.get("Alphabetic");
                if (obj instanceof String alphabetic) {
                    // A blank Alphabetic string falls through to the final return and gives "".
                    if (!alphabetic.isBlank()) {
                        // Carets become spaces and the ends are trimmed, e.g. "A^B^^" becomes "A B
                        // " and then "A B".
                        return alphabetic.replace("^", " ").trim();
                    }
                } else {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Unable to convert a Patient Name. Offending type {}, attribute {} in response #{} for study {}",
                                obj.getClass().getSimpleName(), getFullPathRef(pathForLogs, tagHex), index, uid);
                    }
                    return null;
                }
            }
        }
        return "";
    }

    /**
     * Values that are not Integer go through their text form. A Long 5 becomes 5, while a Double
     * 3.0 gives "3.0", fails to parse, is logged and returns null.
     */
    private Integer convertToInteger(String tagHex, Object value, String pathForLogs) {
        if (value == null) {
            return null;
        }
        try {
            if (value instanceof Integer integerValue) {
                return integerValue;
            }
            return Integer.valueOf(value.toString().strip());
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Unable to convert value [{}] to Integer, attribute {} in response #{} for study {}",
                        value, getFullPathRef(pathForLogs, tagHex), index, uid);
            }
            return null;
        }
    }

    /**
     * An Integer 7 becomes 7L through its text form, while a Double such as 2.5 fails and is
     * logged.
     */
    private Long convertToLong(String tagHex, Object value, String pathForLogs) {
        if (value == null) {
            return null;
        }
        try {
            if (value instanceof Long longValue) {
                return longValue;
            }
            return Long.valueOf(value.toString().strip());
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Unable to convert value [{}] to Long, attribute {} in response #{} for study {}",
                        value, getFullPathRef(pathForLogs, tagHex), index, uid);
            }
            return null;
        }
    }

    /**
     * Integers and longs become doubles through their text, e.g. 3 gives 3.0. DS strings like "
     * 1.5 " parse after strip.
     */
    private Double convertToDouble(String tagHex, Object value, String pathForLogs) {
        if (value == null) {
            return null;
        }
        try {
            if (value instanceof Double doubleValue) {
                return doubleValue;
            }
            return Double.valueOf(value.toString().strip());
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Unable to convert value [{}] to Double, attribute {} in response #{} for study {}",
                        value, getFullPathRef(pathForLogs, tagHex), index, uid);
            }
            return null;
        }
    }

    /**
     * There is no direct type check here: every value goes through toString, e.g. the Double 2.5
     * gives "2.5" and then 2.5f.
     */
    private Float convertToFloat(String tagHex, Object value, String pathForLogs) {
        if (value == null) {
            return null;
        }
        try {
            return Float.valueOf(value.toString().strip());
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Unable to convert value [{}] to Float, attribute {} in response #{} for study {}",
                        value, getFullPathRef(pathForLogs, tagHex), index, uid);
            }
            return null;
        }
    }

    /**
     * Never returns null. A null or blank value gives an empty array, and so do non-string input
     * and invalid Base64 text, both of which are logged. The basic decoder rejects line breaks, so
     * wrapped Base64 text lands in the catch.
     */
    private byte[] convertToByteArray(String tagHex, Object value, String pathForLogs) {
        if (value != null) {
            String fullRef = getFullPathRef(pathForLogs, tagHex);
            if (value instanceof String stringValue) {
                try {
                    if (!stringValue.isBlank())
                        return Base64.getDecoder().decode(stringValue);
                } catch (Exception e) {
                    // The exception is the last argument and has no placeholder, so SLF4J logs its
                    // stack trace.
                    LOG.warn("Failed conversion from Base64 to byte array. Attribute {} in response #{} for study {}",
                            fullRef, index, uid, e);
                }
            } else {
                LOG.warn("Can't convert from non-Base64 format to byte array. Offending type {}, attribute {} in response #{} for study {}",
                        value.getClass().getSimpleName(), fullRef, index, uid);
            }
        }
        return new byte[0];
    }

    /**
     * Works like the byte version, except that invalid Base64 returns an empty array at once and
     * valid bytes are paired into shorts.
     */
    private short[] convertToShortArray(String tagHex, Object value, String pathForLogs) {
        if (value != null) {
            String fullRef = getFullPathRef(pathForLogs, tagHex);
            if (value instanceof String stringValue) {
                byte[] bytesArray = null;
                try {
                    if (!stringValue.isBlank()) {
                        bytesArray = Base64.getDecoder().decode(stringValue);
                    }
                } catch (Exception e)
                {
                    LOG.warn("Failed conversion from Base64 to short array. Attribute {} in response #{} for study {}",
                            fullRef, index, uid, e);
                    return new short[0];
                }
                if (bytesArray != null)
                    return bytesToShorts(bytesArray);
            } else {
                LOG.warn("Can't convert from non-Base64 format to short array. Offending type {}, attribute {} in response #{} for study {}",
                        value.getClass().getSimpleName(), fullRef, index, uid);
            }
        }
        return new short[0];
    }

    private short[] bytesToShorts(byte[] bytesArray) {
        // An odd byte count is padded with one zero byte, so bytes 01 02 03 become the shorts
        // 0x0201 and 0x0003.
        byte[] bytesArrayToCopy = (bytesArray.length % 2 != 0) ? Arrays.copyOf(bytesArray, bytesArray.length + 1) : bytesArray;
        short[] shortsArray = new short[bytesArrayToCopy.length / 2];
        ByteBuffer.wrap(bytesArrayToCopy)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(shortsArray);
        return shortsArray;
    }

    private static String getFullPathRef(final String containers, final String tag) {
        // A null or blank path gives just the tag; otherwise the parts are joined, e.g. "A/B" and
        // "C" give "A/B/C".
        return CommonUtils.isEmpty(containers) ? tag : containers + "/" + tag;
    }

    /**
     * VOI LUT relation record stuct
     * @param containerPresent container presence
     * @param descriptorPresent descriptor presence
     * @param explanationPresent explanation presence
     * @param dataPresent data part presence
     */
    public record VoiLutStatus(boolean containerPresent, boolean descriptorPresent, boolean explanationPresent, boolean dataPresent) {}
}
