package com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers;

import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.AttributeElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.medicalimaging.model.ImageSetsMetadataSummary;

/**
 * Helper class for data manipulation and conversion.
 */
public class DataHelper {

    private static final String ESCAPES_RAW   = "";
    private static final String ESCAPES_CODED = "";
    private static final String DEFAULT_DATETIME = "YYYY0101000000";
    private static final String DEFAULT_TIME = "";
    private static final List<Integer> VALID_DT_LENGTHS = Arrays.asList(4, 6, 8, 10, 12, 14);

    private static final Logger LOG = LoggerFactory.getLogger(DataHelper.class);

    private DataHelper() {
    }

    /**
     * Checks if the provided UID value is valid.
     *
     * @param value the UID value to check
     * @return true if the UID value is valid, false otherwise
     */
    public static boolean isValidUid(String value) {
        return value != null && !value.trim().isEmpty() && !"-1".equals(value);
    }

    /**
     * Converts a date value from format YYYYMMDD to YYYY-MM-DD.
     *
     * @param value    the date value to convert
     * @param field    the tag field of the date value
     * @param studyUid the study UID of the date value
     * @param storage  the storage ID of the date value
     * @return the converted date value or an empty value if the input value is not in the expected format or empty
     */
    public static String convertDate(String value, Tags field, String studyUid, String storage) {
        if (value == null || value.length() != 8) {
            LOG.warn("Incorrect date format: {} of field: {}. Study UID: {}; Storage: {}. Empty value will be returned.", value, field, studyUid, storage);
            return "";
        }

        return value.substring(0, 4) +
                "-" + value.substring(4, 6) +
                "-" + value.substring(6, 8);
    }

    /**
     * Converts a time value from format HHMMSS to HH:MM:SS.
     *
     * @param value    the time value to convert
     * @param field    the tag field of the time value
     * @param studyUid the study UID of the time value
     * @param storage  the storage ID of the time value
     * @return the converted time value or an empty value if the input value is not in the expected format or empty
     */
    public static String convertTime(String value, Tags field, String studyUid, String storage) {
        if (value == null || value.length() < 6) {
            LOG.warn("Incorrect time format: {} of field: {}. Study UID: {}; Storage: {}. Empty value will be returned.", value, field, studyUid, storage);
            return "";
        }

        return value.substring(0, 2) +
                ":" + value.substring(2, 4) +
                ":" + value.substring(4, 6);
    }

    /**
     * Parses a number of frames value to an integer.
     *
     * @param value the string value to parse
     * @return the parsed number or a null value if the input value is null or not a number
     */
    public static Integer convertNumberOfFrames(String value) {
        if (value != null) {
            try {
                return Integer.parseInt(value.strip());
            }
            catch (Exception ignored) {
                LOG.warn("Incorrect number of frames format: {}. Empty value will be returned.", value);
                return null;
            }
        }
        return null;
    }

    public static List<ImageSetsMetadataSummary> normalizeStudiesResponseByStudyUid(List<ImageSetsMetadataSummary> searchResponse) {
        Map<String, ImageSetsMetadataSummary> studies = searchResponse.stream()
                .collect(Collectors.toMap(item -> item.dicomTags().dicomStudyInstanceUID(), item -> item,
                        (item1, item2) -> item1.version() < item2.version() ? item2 : item1));

        return studies.values().stream().sorted(Comparator.comparing(ImageSetsMetadataSummary::updatedAt).reversed()).toList();
    }

    public static List<ImageSetsMetadataSummary> normalizeStudiesResponseBySeriesUid(List<ImageSetsMetadataSummary> searchResponse) {
        Map<String, ImageSetsMetadataSummary> studies = searchResponse.stream()
                .collect(Collectors.toMap(item -> item.dicomTags().dicomSeriesInstanceUID(), item -> item,
                        (item1, item2) -> item1.version() < item2.version() ? item2 : item1));

        return studies.values().stream().toList();
    }

    public static Map<String, Set<String>> getModalitiesOfStudies(List<ImageSetsMetadataSummary> searchResponse) {
        return searchResponse.stream().collect(
                Collectors.groupingBy(
                        i -> i.dicomTags().dicomStudyInstanceUID(),
                        Collectors.mapping(
                                i -> i.dicomTags().dicomSeriesModality(),
                                Collectors.filtering(
                                        Objects::nonNull, Collectors.toSet()))));
    }

    /**
     * Returns a dump string representation of a string.
     *
     * @param text the string to dump
     * @return the dump string representation
     */
    public static String getDump(String text) {
        if (text == null)
            return "null";
        return "'" + text + "'";
    }

    /**
     * Checks if a string is empty or null.
     *
     * @param value the string to check
     * @return true if the string is empty or null, false otherwise
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Checks if a collection is empty or null.
     *
     * @param value the collection to check
     * @return {@code true} if the collection is empty or null, {@code false} otherwise
     */
    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    /**
     * Dumps binary data as a string, escaping non-printable characters.
     *
     * @param bytes a byte array with the input
     * @return the text representation of the dump
     */
    public static String dump(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length);
        for (byte chr : bytes) {
            int pos = ESCAPES_RAW.indexOf(chr);
            if (pos >= 0) {
                buf.append('\\');
                buf.append(ESCAPES_RAW.charAt(pos));
            }
            else if (chr > 31) {
                buf.append((char) chr);
            }
            else {
                buf.append(ESCAPES_CODED);
                buf.append(String.format(ESCAPES_CODED, chr));
            }
        }
        return buf.toString();
    }

    /**
     * Returns a string representation of a study date and time.
     *
     * @param study the study
     * @return the study date and time string
     */
    public static String getStudyDateAndTime(Study study) {
        return study.getAttribute(Tags.STUDY_DATE) + " " + study.getAttribute(Tags.STUDY_TIME);
    }

    /** Helper method to extract a string representation of an element from a {@code Map} */
    public static String getElementValueAsString(Map<String, AttributeElement> attributesWithTags, String tagId) {
        AttributeElement element = attributesWithTags.get(tagId);

        if (element == null) {
            return "";
        }
        return element.getValuesAsString();
    }

    /** Helper method to extract a name element from a {@code Map} of attributes */
    public static String getNameElement(Map<String, AttributeElement> attributesWithTags, String tagId, boolean dicomName) {
        var nameElement = attributesWithTags.get(tagId);

        if (nameElement == null) {
            return "";
        }

        String fullAlphabeticName;
        Object nameObject = nameElement.getValueAsObject();

        if (nameObject instanceof Map) {
            fullAlphabeticName = (String) ((Map<?, ?>) nameObject).get("Alphabetic");
        }
        else {
            fullAlphabeticName = nameElement.getValuesAsString();
        }

        if (fullAlphabeticName == null || nameObject == null) {
            fullAlphabeticName = "";
        }

        if (dicomName) {
            return fullAlphabeticName;
        }

        return fullAlphabeticName.replace("^", " ").trim();
    }

    /** Formats a Date-type value as {@code YYYY-MM-DD} */
    public static String formatDicomDate(String date) {
        if (date != null && date.length() == 8) {
            StringBuilder mutableCopy = new StringBuilder(date);
            return mutableCopy.substring(0, 4) + "-" + mutableCopy.substring(4, 6) + "-" + mutableCopy.substring(6, 8);
        }
        return date;
    }

    /** Formats a Time-type value as {@code HH:MM:SS} */
    public static String formatDicomTime(String time) {
        if (time != null) {
            int length = time.length();
            if (length == 2 || length == 4 || length >= 6) {
                StringBuilder normalized = new StringBuilder(time);
                if (length < 6) {
                    normalized.append(DEFAULT_TIME.substring(length));
                }
                return normalized.substring(0, 2) + ":" + normalized.substring(2, 4) + ":" + normalized.substring(4);
            }
        }
        return time;
    }

    /** Formats a {@code DICOM::DateTime}-type value as {@code YYYY-MM-DD HH:MM:SS} */
    public static String formatDicomDatetime(String datetime) {
        if (datetime != null) {
            int length = datetime.length();

            if (VALID_DT_LENGTHS.contains(length) || length > 14) {
                StringBuilder normalized = new StringBuilder(datetime);
                if (length < 14) {
                    normalized.append(DEFAULT_DATETIME.substring(length));
                }
                return formatDicomDate(normalized.substring(0, 8)) + " " + formatDicomTime(normalized.substring(8));
            }
        }
        return datetime;
    }

    public static Map<String, String> hexStringToMap(String value) {
        Map<String, String> result = new HashMap<>();

        if (isEmpty(value)) {
            return result;
        }

        try {
            String[] items = value.split(";");

            for (String item : items) {
                if (!isEmpty(item)) {
                    String[] parts = item.split(":");
                    if (parts.length == 2) {
                        // Validates that the key is a hexadecimal number
                        Integer.parseInt(parts[0].trim(), 16);
                        result.put(parts[0].trim().toUpperCase(Locale.getDefault()), parts[1].trim());
                    }
                }
            }

        }
        catch (Exception ex) {
            LOG.error("Failed to parse '{}'", value, ex);
        }

        return result;
    }

    public static Set<String> stringToList(String value) {
        if (isEmpty(value)) {
            return new LinkedHashSet<>();
        }

        return Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toCollection(LinkedHashSet::new));
    }

}
