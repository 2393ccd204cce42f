/*
 * Static helpers for turning loosely formatted values into plain strings and numbers:
 * null-tolerant emptiness and number conversion, charset re-decoding, numeric version comparison,
 * date and time recognition and reformatting, reading JPA Tuple columns, and assembling person
 * names. Date and time recognition runs through three regex-to-pattern maps filled once in the
 * static initialiser. getDateFormat and getTimeFormat pick a DateTimeFormatter pattern for a
 * string, getDateTimeFormat combines the two, and java.time then does the parsing. Most public
 * methods turn null or blank input into an empty string or zero; reFormatDate and reFormatTime
 * instead throw the plugin exception when parsing fails.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.utils;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;

import jakarta.persistence.Tuple;

import java.io.UnsupportedEncodingException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtil {
    private static final Logger LOG = LoggerFactory.getLogger(CommonUtil.class);
    /**
     * Whole-second patterns only; formatDateTime passes this map, so a date-time whose time part
     * needs any other pattern is not recognised there.
     */
    private static final Map<String, String> TIME_FORMATS_SHORT = new HashMap<>(13);
    /**
     * Keys are regexes matched against the whole string by String.matches, and values are the
     * DateTimeFormatter patterns they select. Because HashMap order is unspecified, getTimeFormat
     * ranks matches by pattern length instead of taking the first one.
     */
    private static final Map<String, String> TIME_FORMATS = new HashMap<>(13);
    private static final Map<String, String> DATE_FORMATS = new HashMap<>(4);
    private static final String HH_MM_SS = "HH:mm:ss";

    static {
        TIME_FORMATS.put("([0-9]{6})\\.([0-9]{6})", "HHmmss.SSSSSS");
        TIME_FORMATS.put("([0-9]{6})\\.([0-9]{5})", "HHmmss.SSSSS");
        TIME_FORMATS.put("([0-9]{6})\\.([0-9]{4})", "HHmmss.SSSS");
        TIME_FORMATS.put("([0-9]{6})\\.([0-9]{3})", "HHmmss.SSS");
        TIME_FORMATS.put("([0-9]{6})\\.([0-9]{2})", "HHmmss.SS");
        TIME_FORMATS.put("([0-9]{6})\\.([0-9]{1})", "HHmmss.S");
        TIME_FORMATS.put("([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]{6})", "HH:mm:ss.SSSSSS");
        TIME_FORMATS.put("([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]{5})", "HH:mm:ss.SSSSS");
        TIME_FORMATS.put("([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]{4})", "HH:mm:ss.SSSS");
        TIME_FORMATS.put("([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]{3})", "HH:mm:ss.SSS");
        TIME_FORMATS.put("([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]{2})", "HH:mm:ss.SS");
        TIME_FORMATS.put("([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]{1})", "HH:mm:ss.S");
        TIME_FORMATS.put("([0-9]{2}):([0-9]{2}):([0-9]{2})", HH_MM_SS);
        TIME_FORMATS.put("([0-9]{6})", "HHmmss");

        TIME_FORMATS_SHORT.put("([0-9]{2}):([0-9]{2}):([0-9]{2})", HH_MM_SS);
        TIME_FORMATS_SHORT.put("([0-9]{6})", "HHmmss");

        DATE_FORMATS.put("([0-9]{8})", "yyyyMMdd");
        DATE_FORMATS.put("([0-9]{4})-([0-9]{2})-([0-9]{2})", "yyyy-MM-dd");
        DATE_FORMATS.put("([0-9]{2})/([0-9]{2})/([0-9]{4})", "MM/dd/yyyy");
        DATE_FORMATS.put("([0-9]{4})\\.([0-9]{2})\\.([0-9]{2})", "yyyy.MM.dd");
    }

    private CommonUtil() {
    }

    /**
     * Whitespace-only strings count as empty, unlike the List and Map overloads, which only check
     * size.
     */
    public static boolean isEmpty(String item) {
        if (item == null) {
            return true;
        }

        return item.trim().isEmpty();
    }

    public static boolean isEmpty(List<?> item) {
        if (item == null) {
            return true;
        }

        return item.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> item) {
        if (item == null) {
            return true;
        }

        return item.isEmpty();
    }

    /**
     * Re-decodes the text: its bytes in encodingFrom are read back as encodingTo, so going from
     * UTF-8 to ISO-8859-1 turns "é" (bytes C3 A9) into "Ã©". A missing side defaults to UTF-8, and
     * if both are missing or the names are equal the data comes back unchanged. An unsupported
     * charset name is logged and the original string is returned.
     */
    public static String getEncoded(String data, String encodingFrom, String encodingTo) {
        if (isEmpty(data)) return "";

        boolean noEncodingTo = isEmpty(encodingTo);
        boolean noEncodingFrom = isEmpty(encodingFrom);

        if (noEncodingFrom && noEncodingTo) return data;
        if (noEncodingTo) encodingTo = "UTF-8";
        if (noEncodingFrom) encodingFrom = "UTF-8";

        // Names compare case-sensitively, so utf-8 against UTF-8 still goes through the byte round
        // trip.
        if (encodingFrom.equals(encodingTo)) return data;

        try {
            data = new String(data.getBytes(encodingFrom), encodingTo);
        } catch (UnsupportedEncodingException e) {
            LOG.error("Failed to encode: {}", data, e);
        }

        return data;
    }

    public static String getStringVal(Object item) {
        if (item == null) {
            return "";
        }

        return String.valueOf(item);
    }

    public static boolean hasBoolVal(Boolean item) {
        if (item == null) {
            return false;
        }
        return item;
    }

    public static int getIntVal(Integer item) {
        if (item == null) {
            return 0;
        }

        return item;
    }

    /**
     * The string is not trimmed before parsing, so " 42" passes isEmpty yet fails parseInt and
     * yields 0 with an error log; null or blank input yields 0 without logging.
     */
    public static int getIntVal(String item) {
        if (!isEmpty(item)) {
            try {
                return Integer.parseInt(item);
            } catch (NumberFormatException e) {
                LOG.error("Failed to parse number:{}", item);
                return 0;
            }
        }
        return 0;
    }

    public static long getLongVal(String item) {
        if (!isEmpty(item)) {
            try {
                return Long.parseLong(item);
            } catch (NumberFormatException e) {
                LOG.error("Failed to parse number:{}", item);
                return 0;
            }
        }
        return 0;
    }

    /**
     * True when version2 equals or is newer than version1, compared segment by segment as
     * integers. With v1 "5.23" and v2 "5.31", 31 > 23 gives true; with v1 "5.23" and v2 "5.3", 3 <
     * 23 gives false. A null or empty version on either side gives false.
     */
    public static boolean v2HigherEqualThenV1(String version1, String version2) {
        version1 = getStringVal(version1);
        version2 = getStringVal(version2);

        if (version1.isEmpty() || version2.isEmpty()) {
            return false;
        } else {
            return compareVersions(version2, version1) >= 0;
        }
    }

    /**
     * Shorter versions are padded with zeros, so "5.2" and "5.2.0" compare equal; the sign of the
     * first differing segment is returned.
     */
    private static int compareVersions(String versionA, String versionB) {
        int[] partsA = parseVersion(versionA);
        int[] partsB = parseVersion(versionB);

        int maxLength = Math.max(partsA.length, partsB.length);

        for (int i = 0; i < maxLength; i++) {
            int partA = i < partsA.length ? partsA[i] : 0;
            int partB = i < partsB.length ? partsB[i] : 0;

            int comparison = Integer.compare(partA, partB);
            if (comparison != 0) {
                return comparison;
            }
        }

        return 0;
    }

    private static int[] parseVersion(String raw) {
        String[] segments = raw.split("\\.");
        int[] numbers = new int[segments.length];

        for (int i = 0; i < segments.length; i++) {
            // A segment that is not a plain integer counts as 0, so "5.31-beta" parses as [5, 0].
            try {
                numbers[i] = Integer.parseInt(segments[i]);
            } catch (NumberFormatException e) {
                numbers[i] = 0;
            }
        }

        return numbers;
    }

    /**
     * Unlike formatDate, a parse failure or an invalid pattern throws Dcm4chee5PluginException. A
     * null or blank date yields "", while formatFrom and formatTo must be non-null because isBlank
     * is called on them.
     */
    public static String reFormatDate(String dateString, String formatFrom, String formatTo) {
        dateString = getStringVal(dateString).trim();

        if (dateString.isBlank() || formatFrom.isBlank() || formatTo.isBlank()) {
            return "";
        }

        try {
            return LocalDate.parse(dateString, DateTimeFormatter.ofPattern(formatFrom)).format(DateTimeFormatter.ofPattern(formatTo));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to apply date reformat from '{}' to '{}' for '{}'", formatFrom, formatTo, dateString);
            throw new Dcm4chee5PluginException("Failed to apply date reformat", e);
        }
    }

    /**
     * Same contract as reFormatDate but parses a LocalTime, so "101530" from HHmmss to HH:mm:ss
     * gives "10:15:30"; only truly empty format strings short-circuit here, since isEmpty is used.
     */
    public static String reFormatTime(String timeString, String formatFrom, String formatTo) {
        timeString = getStringVal(timeString).trim();

        if (timeString.isEmpty() || formatFrom.isEmpty() || formatTo.isEmpty()) {
            return "";
        }

        try {
            return LocalTime.parse(timeString, DateTimeFormatter.ofPattern(formatFrom)).format(DateTimeFormatter.ofPattern(formatTo));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to apply time reformat from '{}' to '{}' for '{}'", formatFrom, formatTo, timeString);
            throw new Dcm4chee5PluginException("Failed to apply time reformat", e);
        }
    }

    /**
     * Reverse lookup from formatter pattern to its regex; a pattern absent from the map yields "",
     * which drops that part from the regex built in getDateTimeFormat.
     */
    private static String getMapKeyByValue(Map<String, String> map, String value) {
        return map.entrySet().stream()
                .filter(item -> item.getValue().equals(value))
                .findFirst()
                .orElseGet(() -> new AbstractMap.SimpleEntry<>("", ""))
                .getKey();
    }

    /**
     * The date format comes from a leading date regex followed by anything, and the time format
     * from anything followed by a trailing time regex. The whole string must then match the two
     * regexes joined directly or by one space, so "20240131101530" gives "yyyyMMddHHmmss" and
     * "2024-01-31 10:15:30" gives "yyyy-MM-dd HH:mm:ss". The time is always searched in
     * TIME_FORMATS, and a result missing from timeFormat gets an empty regex, leaving only the
     * date regex to match the whole string.
     */
    private static String getDateTimeFormat(String dateTime, Map<String, String> dateFormat, Map<String, String> timeFormat) {
        String formatDate = getDateFormat(dateTime, "(.+|)");
        String formatTime = getTimeFormat(dateTime, "(.+|)");
        String formatDatePattern = getMapKeyByValue(dateFormat, formatDate);
        String formatTimePattern = getMapKeyByValue(timeFormat, formatTime);

        if (formatTime.isEmpty() && formatDate.isEmpty()) {
            return "";
        } else if (dateTime.matches(formatDatePattern + formatTimePattern)) {
            return formatDate + formatTime;
        } else if (dateTime.matches(formatDatePattern + " " + formatTimePattern)) {
            return formatDate + " " + formatTime;
        }
        return "";
    }

    /**
     * Returns the first match in HashMap order, or "" when none matches; trail lets the date be
     * just a prefix.
     */
    private static String getDateFormat(String dateTime, String trail) {
        for (Map.Entry<String, String> dateFormat : DATE_FORMATS.entrySet()) {
            if (dateTime.matches(dateFormat.getKey() + trail)) {
                return dateFormat.getValue();
            }
        }
        return "";
    }

    /**
     * Among all matching entries the longest formatter pattern is kept, or "" when none matches;
     * trail lets the time be just a suffix.
     */
    private static String getTimeFormat(String dateTime, String trail) {
        String best = "";
        for (Map.Entry<String, String> timeFormat : TIME_FORMATS.entrySet()) {
            if (dateTime.matches(trail + timeFormat.getKey()) && timeFormat.getValue().length() > best.length()) {
                best = timeFormat.getValue();
            }
        }
        return best;
    }

    /**
     * Keeps the text before the first dot, so "10:15:30.250" becomes "10:15:30".
     */
    private static String removeMilliseconds(String timeString) {
        if (timeString.isBlank()) {
            return timeString;
        }
        return timeString.split("\\.")[0];
    }

    /**
     * Recognised dates are rewritten as yyyy-MM-dd, so "01/31/2024" gives "2024-01-31". Null
     * yields "", and unrecognised or unparsable input is returned as given, untrimmed, with parse
     * failures logged.
     */
    public static String formatDate(String dateString) {
        dateString = getStringVal(dateString);

        if (dateString.isBlank()) {
            return dateString;
        }

        String format = getDateFormat(dateString.trim(), "") ;

        if (format.isBlank()) {
            return dateString;
        }

        try {
            return LocalDate.parse(dateString.trim(), DateTimeFormatter.ofPattern(format)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to apply date format from '{}' to 'yyyy-MM-dd' for '{}'", format, dateString, e);
            return dateString;
        }
    }

    /**
     * The fraction is dropped before matching, so only HH:mm:ss or HHmmss can be detected:
     * "101530.123" gives "10:15:30", while anything else, such as "1015", comes back unchanged.
     */
    public static String formatTime(String timeString) {
        timeString = getStringVal(timeString);

        if (timeString.isBlank()) {
            return timeString;
        }

        String timeStringNoMilli = removeMilliseconds(timeString).trim();

        String format = getTimeFormat(timeStringNoMilli, "") ;

        if (format.isBlank()) {
            return timeString;
        }

        try {
            return LocalTime.parse(timeStringNoMilli, DateTimeFormatter.ofPattern(format)).format(DateTimeFormatter.ofPattern(HH_MM_SS));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to apply time format from '{}' to 'HH:mm:ss' for '{}'", format, timeStringNoMilli, e);
            return timeString;
        }
    }

    /**
     * A trailing fraction is stripped, and the rest must combine a DATE_FORMATS date with a
     * whole-second time, so "2024.01.31 10:15:30.250" gives "2024-01-31 10:15:30"; otherwise the
     * input is returned as given.
     */
    public static String formatDateTime(String dateTime) {
        dateTime = getStringVal(dateTime);

        if (dateTime.isBlank()) {
            return dateTime;
        }

        String dateTimeNoMilli = dateTime.trim().replaceFirst("\\.[0-9]+$", "");

        String format = getDateTimeFormat(dateTimeNoMilli, DATE_FORMATS, TIME_FORMATS_SHORT) ;

        if (format.isEmpty()) {
            return dateTime;
        }

        try {
            return LocalDateTime.parse(dateTimeNoMilli, DateTimeFormatter.ofPattern(format)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to apply date reformat from '{}' to 'yyyy-MM-dd HH:mm:ss' for '{}'", format, dateTime, e);
            return dateTime;
        }
    }

    /**
     * Index -1 marks an absent column and yields "". Otherwise the value is stringified with every
     * * removed, and any exception, such as an index out of range, is logged and yields "".
     */
    public static String getData(Tuple dataMap, int index) {
        try {
            if (index == -1 || dataMap == null) {
                return "";
            }

            return getStringVal(dataMap.get(index)).replace("*", "");
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return "";
    }

    /**
     * Index -1, a null tuple or any failure reading the column as byte[] gives an empty array.
     */
    public static byte[] getDataBinary(Tuple dataMap, int index){
        try {
            if (index == -1 || dataMap == null) {
                return new byte[0];
            }

            return dataMap.get(index, byte[].class);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return new byte[0];
    }

    /**
     * Appends item2 after ", " unless it is empty or already a substring of item1: ("CT", "MR")
     * gives "CT, MR", ("CT, MR", "MR") and ("MRI", "MR") stay unchanged, and ("", "CT") gives
     * "CT". item1 must be non-null whenever item2 is non-empty.
     */
    public static String combineItems(String item1, String item2) {
        if (CommonUtil.isEmpty(item2) || item1.contains(item2)) {
            return item1;
        }
        if (!CommonUtil.isEmpty(item1)) {
            item1 = item1 + ", ";
        }

        return item1 + item2;
    }

    /**
     * With dicomPN the three groups stay raw and are joined by = in order, and a phonetic part
     * without an ideographic one gets ==, so ("Doe^John", "", "Do^Jon") gives "Doe^John==Do^Jon".
     * Otherwise ^ and = in each part become spaces, and the parts are joined by spaces and
     * trimmed, so "Doe^John" gives "Doe John".
     */
    public static String combineNameItems(String alphabeticName, String ideographicName, String phoneticName, boolean dicomPN, boolean reallyEmpty) {
        String separator = dicomPN ? "=" : " ";
        if (!dicomPN) {
            alphabeticName = getCleanPersonNameComponent(alphabeticName);
            ideographicName = getCleanPersonNameComponent(ideographicName);
            phoneticName = getCleanPersonNameComponent(phoneticName);
        }

        StringBuilder result = new StringBuilder();
        if (CommonUtil.isNotEmptyPersonNameComponent(alphabeticName, reallyEmpty)) result.append(CommonUtil.getStringVal(alphabeticName));

        boolean hasIdeographic = false;
        if (CommonUtil.isNotEmptyPersonNameComponent(ideographicName, reallyEmpty)) {
            result.append(separator).append(CommonUtil.getStringVal(ideographicName));
            hasIdeographic = true;
        }

        if (CommonUtil.isNotEmptyPersonNameComponent(phoneticName, reallyEmpty)) {
            if (!hasIdeographic && !separator.equals(" ")) result.append(separator);
            result.append(separator).append(CommonUtil.getStringVal(phoneticName));
        }

        if (dicomPN) {
            return result.toString();
        }

        return result.toString().trim();
    }

    /**
     * With reallyEmpty, a part made only of ^, = or spaces, such as "^^", counts as empty; without
     * it only null or "" do, so "^^" is still appended.
     */
    private static boolean isNotEmptyPersonNameComponent(String value, boolean reallyEmpty) {
        if (reallyEmpty) {
            return !getCleanPersonNameComponent(value).isEmpty();
        }

        return !CommonUtil.getStringVal(value).isEmpty();
    }

    /**
     * Inner runs are not collapsed: "Doe^^John" becomes "Doe  John" with two spaces.
     */
    public static String getCleanPersonNameComponent(String value) {
        return CommonUtil.getStringVal(value).replaceAll("[\\^=]", " ").trim();
    }

    /**
     * -1 is treated as a missing UID, like null or blank.
     */
    public static boolean isBadUid(String value) {
        return CommonUtil.isEmpty(value) || "-1".equals(value);
    }

    /**
     * Empty input gives 0 rather than defaultValue, and unrecognised or unparsable input gives
     * defaultValue. Time patterns with fractions can be recognised here because the full
     * TIME_FORMATS map is used. The local date-time is converted with the zone offset in effect
     * now, applied to every date alike.
     */
    public static long dateTimeToMillis(String dateTime, long defaultValue) {
        dateTime = getStringVal(dateTime).trim();

        if (dateTime.isEmpty()) {
            return 0;
        }

        String format = getDateTimeFormat(dateTime, DATE_FORMATS, TIME_FORMATS) ;

        if (format.isEmpty()) {
            return defaultValue;
        }

        try {
            return LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern(format))
                    .atOffset(OffsetDateTime.now().getOffset())
                    .toInstant()
                    .toEpochMilli();
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to apply date time reformat from '{}'", format, e);
            return defaultValue;
        }
    }

    /**
     * Inverse of dateTimeToMillis, using the same current offset. Because 0 gives "", the epoch
     * instant itself cannot be formatted; at a UTC offset, 1000 gives "1970-01-01 00:00:01".
     */
    public static String longFormatToDateTime(long value) {
        if (value == 0) {
            return "";
        }

        return LocalDateTime.ofInstant(Instant.ofEpochMilli(value), OffsetDateTime.now().getOffset()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
