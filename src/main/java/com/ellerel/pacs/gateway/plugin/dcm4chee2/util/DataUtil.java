package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns database values into the text the gateway model carries, and back.
 */
public final class DataUtil {
    private static final Logger LOG = LoggerFactory.getLogger(DataUtil.class);

    public static final DateTimeFormatter DB_VALUE_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DB_VALUE_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final DateTimeFormatter DB_VALUE_DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** DICOM DA, the form patient birth dates are stored in. */
    private static final DateTimeFormatter DICOM_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");

    private DataUtil() {
    }

    /**
     * A string holding only whitespace counts as empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * A missing UID, or the "-1" that stands for none, is bad.
     */
    public static boolean isBadUid(String uid) {
        return isEmpty(uid) || "-1".equals(uid);
    }

    /**
     * Null gives ""; date-times are written with DB_VALUE_DATETIME_FORMATTER; anything else as its
     * text, untrimmed.
     */
    public static String convertDbValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof LocalDateTime dateTime) {
            return convertLocalDateTimeToString(DB_VALUE_DATETIME_FORMATTER, dateTime);
        }
        if (value instanceof Timestamp timestamp) {
            return convertLocalDateTimeToString(DB_VALUE_DATETIME_FORMATTER, timestamp.toLocalDateTime());
        }
        return value.toString();
    }

    public static String convertLocalDateTimeToString(DateTimeFormatter formatter, LocalDateTime dateTime) {
        return dateTime == null ? "" : dateTime.format(formatter);
    }

    /**
     * False unless both are known and the first is strictly earlier.
     */
    public static boolean dateTime1IsBeforeDateTime(LocalDateTime dateTime1, LocalDateTime dateTime2) {
        return dateTime1 != null && dateTime2 != null && dateTime1.isBefore(dateTime2);
    }

    /**
     * The three person name groups (alphabetic, ideographic, phonetic). As a DICOM person name they
     * are joined by '=' with trailing empty groups left out ("Doe^John", "Doe^John==Do^Jon");
     * otherwise '^' and '=' become spaces and the non-empty groups are joined by one space.
     */
    public static String convertNameDbValue(Object name, Object ideographicName, Object phoneticName, boolean dicomPN) {
        String[] groups = {convertDbValue(name), convertDbValue(ideographicName), convertDbValue(phoneticName)};
        StringBuilder result = new StringBuilder();
        if (dicomPN) {
            int last = groups.length - 1;
            while (last > 0 && isEmpty(groups[last])) {
                last--;
            }
            for (int i = 0; i <= last; i++) {
                result.append(i > 0 ? "=" : "").append(groups[i].trim());
            }
            return result.toString();
        }
        for (String group : groups) {
            String clean = group.replaceAll("[\\^=]", " ").trim().replaceAll("\\s+", " ");
            if (!clean.isEmpty()) {
                result.append(result.length() > 0 ? " " : "").append(clean);
            }
        }
        return result.toString();
    }

    /**
     * Reads the stored text as raw bytes (one char per byte) in the configured charset. An empty
     * charset leaves the text as it is, and so does an unknown one (logged).
     */
    public static String getUnicode(String value, String charset) {
        if (isEmpty(value) || isEmpty(charset)) {
            return value;
        }
        try {
            return new String(value.getBytes(StandardCharsets.ISO_8859_1), charset.trim());
        } catch (Exception e) {
            LOG.error("Failed to decode value with charset:{}", charset, e);
            return value;
        }
    }

    /**
     * A stored birth date (DICOM DA, "19800102") as "1980-01-02". Null gives ""; a value of
     * another form is returned trimmed as it is.
     */
    public static String formatPatientBirthDate(Object birthDate) {
        String value = convertDbValue(birthDate).trim();
        if (value.isEmpty()) {
            return value;
        }
        try {
            return LocalDate.parse(value, DICOM_DATE_FORMATTER).format(DB_VALUE_DATE_FORMATTER);
        } catch (DateTimeParseException e) {
            LOG.trace("Birth date not in DICOM form: {}", value);
            return value;
        }
    }

    public static String convertPatientBirthDate(Object birthDate) {
        return formatPatientBirthDate(birthDate);
    }

    /**
     * The file's location: filePath under its file system directory. A relative directory lies
     * under defaultStoragePath, and a file without a directory directly under it. No file path
     * gives "", which callers treat as no file.
     */
    public static String buildPathString(String dirPath, String filePath, String defaultStoragePath) {
        if (isEmpty(filePath)) {
            return "";
        }
        String base;
        if (isEmpty(dirPath)) {
            base = defaultStoragePath;
        } else if (isAbsolutePath(dirPath)) {
            base = dirPath;
        } else {
            base = joinPath(defaultStoragePath, dirPath);
        }
        return joinPath(base, filePath);
    }

    private static boolean isAbsolutePath(String path) {
        return path.startsWith("/") || path.startsWith("\\") || path.matches("^[A-Za-z]:.*");
    }

    private static String joinPath(String parent, String child) {
        if (isEmpty(parent)) {
            return child;
        }
        boolean parentEnds = parent.endsWith("/") || parent.endsWith("\\");
        boolean childStarts = child.startsWith("/") || child.startsWith("\\");
        if (parentEnds && childStarts) {
            return parent + child.substring(1);
        }
        return parentEnds || childStarts ? parent + child : parent + "/" + child;
    }

    /**
     * Percent-decodes a path. A '+' stays a '+', as in a URL path. A value that does not decode is
     * returned as it is (logged).
     */
    public static String decodeURL(String value, String encoding) {
        if (isEmpty(value)) {
            return value;
        }
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), encoding);
        } catch (Exception e) {
            LOG.warn("Failed to decode path: {}", value, e);
            return value;
        }
    }

    /**
     * The extra parameters as a name to value map, for log lines.
     */
    public static Map<String, Object> extraParamsToReadableMap(ExtraParameters extraParameters) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (extraParameters != null) {
            for (ExtraParameters.Parameter parameter : ExtraParameters.Parameter.values()) {
                if (extraParameters.hasParameter(parameter)) {
                    result.put(parameter.name(), extraParameters.getParameter(parameter));
                }
            }
        }
        return result;
    }
}
