/*
 * Static helpers shared by the plugin: null-tolerant emptiness checks and conversions, JSON
 * reading and writing with Jackson, file reads, writes and directory creation, and parsing of
 * small text formats such as comma lists, hex-tag maps, yyyyMMdd dates and HHmmss times. Most
 * helpers log a failure and return a fallback instead of throwing: an empty string, zero, null,
 * false or an empty collection. getStreamData alone declares IOException to its callers.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtils {
    private static final Logger LOG = LoggerFactory.getLogger(CommonUtils.class);

    private CommonUtils() {
    }

    /**
     * Whitespace-only strings count as empty, so "  " gives true; the list, path and map overloads
     * below do not trim.
     */
    public static boolean isEmpty(String item) {
        if (Objects.isNull(item)) {
            return true;
        }
        return item.trim().isEmpty();
    }

    public static boolean isEmpty(List<?> item) {
        if (Objects.isNull(item)) {
            return true;
        }
        return item.isEmpty();
    }

    public static boolean isEmpty(Path item) {
        return Objects.isNull(item) || item.toString().isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> item) {
        if (Objects.isNull(item)) {
            return true;
        }
        return item.isEmpty();
    }

    /**
     * Returns "" for null and String.valueOf otherwise, so getters built on it never return null.
     */
    public static String getString(Object item) {
        if (Objects.isNull(item)) {
            return "";
        }

        return String.valueOf(item);
    }

    /**
     * Trims, then parses, so " 42 " gives 42. Null, blank, non-numeric text such as "4x" and
     * values beyond int range all give 0, so a real 0 cannot be told apart from a failure.
     */
    public static int getInt(String value) {
        if (!isEmpty(value)) {
            try {
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                LOG.error("Failed to parse number:{}", value, e);
            }
        }

        return 0;
    }

    /**
     * For example, getSize(0, 1) and getSize(-5, 1) give 1, while getSize(3, 1) gives 3.
     */
    public static int getSize(int size, int defaultSize) {
        if (size <= 0) {
            return defaultSize;
        }
        return size;
    }

    /**
     * Decodes with the platform default charset and leaves the stream open for the caller. A read
     * error returns "" and discards any bytes already read.
     */
    public static String inputStreamToString(InputStream inputStream) {
        if (Objects.isNull(inputStream)) {
            return "";
        }

        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }

            return result.toString(Charset.defaultCharset().name());
        } catch (Exception e) {
            LOG.error("Failed to get stream output", e);
        }

        return "";
    }

    /**
     * Returns a tolerant reader: unknown JSON keys are ignored, and "" or [] where a single object
     * is expected become null instead of failing.
     */
    public static ObjectMapper getMapperToDeserialize() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
                .configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    public static boolean pathExist(Path filePath) {
        // The emptiness check runs first, so a null path gives false rather than throwing.
        if (!isEmpty(filePath)) {
            return filePath.toFile().exists();
        }
        return false;
    }

    public static String getPathContent(Path filePath) {
        try {
            // Files.readString decodes as UTF-8, and the result is trimmed. A missing or
            // unreadable file gives "".
            return Files.readString(filePath).trim();
        } catch (Exception e) {
            LOG.error("Failed to read data:{}", filePath, e);
        }
        return "";
    }

    /**
     * Returns null when the file is absent, blank or not valid JSON for responseType, so callers
     * must null-check the result.
     */
    public static <T> T parseJson(Path filePath, TypeReference<T> responseType) {
        if (pathExist(filePath)) {
            String data = getPathContent(filePath);
            if (!isEmpty(data)) {
                try {
                    return getMapperToDeserialize().readValue(data, responseType);
                } catch (Exception e) {
                    LOG.error("Failed to parse string for {}", filePath, e);
                }
            }
        }
        return null;
    }

    public static <T> T parseJson(String jsonString, TypeReference<T> responseType) {
        if (!isEmpty(jsonString)) {
            try {
                return getMapperToDeserialize().readValue(jsonString, responseType);
            } catch (Exception e) {
                LOG.error("Failed to parse string for {}", jsonString, e);
            }
        }
        return null;
    }

    /**
     * Blank data is not written and returns false, leaving any existing file untouched. Otherwise
     * the file is created or truncated and synced to disk before true is returned.
     */
    public static boolean setPathContent(Path filePath, String data) {
        if (!isEmpty(data)) {
            try {
                OpenOption[] writeOptions = {StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.SYNC};
                Files.writeString(filePath, data, writeOptions);
                return true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
        return false;
    }

    public static String stringJson(Object data) {
        if (Objects.nonNull(data)) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
                // This call replaces the NON_NULL setting above, so NON_EMPTY applies. It drops
                // nulls as well as empty strings, collections and maps.
                objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_EMPTY);
                return objectMapper.writeValueAsString(data);
            } catch (Exception e) {
                LOG.error("Failed get to json string for {}", data, e);
            }
        }

        // Null input and a serialization failure both give "".
        return "";
    }

    public static boolean createDirectories(Path directoryPath) {
        // Returns true if anything already exists at the path, without checking that it is a
        // directory, or if creation succeeds. Other I/O failures give false.
        if (!pathExist(directoryPath)) {
            try {
                Files.createDirectories(directoryPath);
            } catch (FileAlreadyExistsException e) {
                LOG.error("Directories already exist={}", directoryPath, e);
                return true;
            } catch (IOException e) {
                LOG.error("Failed to create directories={}", directoryPath, e);
                return false;
            }
        }

        return true;
    }

    /**
     * Gets content of stream
     *
     * @param fileStream source stream
     * @return {@link String}
     */
    public static String getStreamData(InputStream fileStream) throws IOException {
        // Unlike inputStreamToString, this decodes as UTF-8 and closes the given stream. Read
        // errors propagate as IOException, and null gives "".
        if (Objects.nonNull(fileStream)) {
            try (InputStream configStream = fileStream;
                 ByteArrayOutputStream result = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = configStream.read(buffer)) != -1) {
                    result.write(buffer, 0, length);
                }
                return result.toString(StandardCharsets.UTF_8.name());
            }
        }
        return "";
    }

    /**
     * Returns true for empty string, or when string is -1
     *
     * @param value string to check
     * @return {@link Boolean}
     */
    public static boolean isBadUid(String value) {
        // The "-1" comparison is exact, so " -1" with a leading space is not treated as bad.
        return CommonUtils.isEmpty(value) || "-1".equals(value);
    }

    /**
     * Converts string to {@link Set}
     *
     * @param value comma separated string
     * @return {@link Set}
     */
    public static Set<String> stringToList(String value) {
        if (isEmpty(value)) {
            return new LinkedHashSet<>();
        }

        // Keeps first-seen order and collapses duplicates. Empty middle items stay as "", but
        // trailing ones vanish because split drops them: "a, b,,a," gives [a, b, ""].
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Converts string to {@link Map}
     *
     * @param value items separated by semicolon ";", each as hex tag and value separated by colon ":"
     * @return {@link Map}
     */
    public static Map<Tags, String> stringToMap(String value) {
        // The map is empty for blank input. On a failure outside the per-item catch it still holds
        // the items added before it.
        Map<Tags, String> result = new HashMap<>();
        if (isEmpty(value)) {
            return result;
        }

        try {
            String[] items = value.split(";");
            if (items.length > 0) {
                for (String item : items) {
                    if (!isEmpty(item)) {
                        String[] parts = item.split(":");
                        // Exactly one colon is required, so "0010:a:b" is skipped silently. For
                        // "00100010 : X" both parts are trimmed, and parseInt("00100010", 16)
                        // gives 1048592 as the tag number passed to findOrNewTag.
                        if (parts.length == 2) {
                            // A tag that is not hex skips only that item. Entries before and
                            // after it are kept.
                            try {
                                result.put(SearchAPI.Query.findOrNewTag(Integer.parseInt(parts[0].trim(), 16)), parts[1].trim());
                            } catch (Exception e) {
                                LOG.error("Failed to map item:{} of string:{}", item, value, e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to map string:{} to Map", value, e);
        }
        return result;
    }

    /**
     * Convert date string {@link LocalDate} string to format yyyy-MM-dd
     * @param dateString - input date string of format yyyyMMdd
     * @return formatted date string in yyyy-MM-dd format or the original string if it cannot be converted
     */
    public static String reFormatDate(String dateString) {
        // An input of exactly eight yyyyMMdd digits gets dashes inserted as yyyy-MM-dd. Any other
        // value, such as one that already has dashes, comes back trimmed but otherwise unchanged,
        // and null or blank gives "".
        dateString = CommonUtils.getString(dateString).trim();
        if (!dateString.isEmpty()) {
            try {
                LocalDate localDate = LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd"));
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                return localDate.format(formatter);
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.trace("Failed to apply date reformat from yyyyMMdd to yyyy-MM-dd for {}", dateString);
                return dateString;
            }
        }

        return "";
    }

    /**
     * Convert time string {@link LocalTime} to format HH:mm:ss
     *
     * @param timeString - input time string of format HHmmss
     * @return formatted time string in HH:mm:ss format, the original string if it cannot be converted
     */
    public static String reFormatTime(String timeString) {
        timeString = CommonUtils.getString(timeString).trim();
        if (!timeString.isEmpty()) {
            try {
                // Anything from the first dot onward is dropped before parsing, so "123045.250"
                // becomes "12:30:45". A short value such as "1230" fails to parse and comes back
                // unchanged.
                LocalTime localTime = LocalTime.parse(timeString.split("\\.")[0], DateTimeFormatter.ofPattern("HHmmss"));
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
                return localTime.format(formatter);
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.trace("Failed to apply time reformat from HHmmss to HH:mm:ss for {}", timeString);
                return timeString;
            }
        }

        return "";
    }
}
