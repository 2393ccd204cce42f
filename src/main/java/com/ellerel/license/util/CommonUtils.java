/*
 * Static helpers that tolerate null and bad input: empty checks, conversions with defaults,
 * Jackson JSON reading and writing, a hash over nested map and list values, map lookups with
 * defaults, and sleep and thread-stop helpers. Failures are logged and turned into null, "" or 0
 * rather than thrown, so callers check the returned value instead of catching. The only shared
 * state is constant: the logger, the alphabet and the line-split pattern. Every JSON call builds
 * its own ObjectMapper, so no mapper configuration is shared between calls.
 */
package com.ellerel.license.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System common utils
 */
public final class CommonUtils {
    private static final Logger LOG = LoggerFactory.getLogger(CommonUtils.class);
    private static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Pattern endLineSplit = Pattern.compile("[\\r\\n]");

    private CommonUtils() {
        // Prevent utils creation
    }

    // region ========================================== empty checks ==========================================

    public static boolean isEmpty(String value) {
        // Whitespace-only text counts as empty, so "  " gives true here and makes the other
        // helpers treat it like null.
        return value == null || value.isBlank();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    // endregion ================================= empty checks =================================

    // region ========================================== String utils ==========================================

    public static String getString(Object item) {
        if (item == null) {
            return "";
        }

        // Trimmed, so both " 5 " and a value whose toString is padded come back without
        // surrounding spaces.
        return String.valueOf(item).trim();
    }

    public static int getInt(String item) {
        if (!isEmpty(item)) {
            try {
                // Parsed as a float and cast, so decimals are truncated toward zero: "12.7" gives
                // 12 and "-3.9" gives -3. Values beyond the int range clamp to Integer.MAX_VALUE
                // or MIN_VALUE by the cast rule.
                return (int) Float.parseFloat(item);
            } catch (NumberFormatException e) {
                LOG.trace("Failed to parse number:{}", item, e);
            }
        }
        return 0;
    }
    // endregion ================================= String utils ================================

    // region ========================================== Json utils ==========================================

    /**
     * Mapper that ignores unknown properties and empty beans
     */
    private static ObjectMapper getJSParser() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON properties are skipped instead of failing the read, and beans with no
        // properties serialise as empty objects instead of throwing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        return objectMapper;
    }

    public static <T> T parseJson(String jsonString, Class<T> clazz) {
        if (!isEmpty(jsonString)) {
            try {
                // Invalid JSON or a type mismatch ends in the catch below, so the caller gets
                // null, the same as for blank input.
                return getJSParser().readValue(jsonString, clazz);
            } catch (IOException e) {
                LOG.error("Failed to parse class:{} json:{}", clazz, jsonString, e);
            }
        }
        return null;
    }

    public static <T> T mapData(Object data, Class<T> clazz) {
        if (data != null) {
            // Empty strings, maps and collections short-circuit to null before conversion, so an
            // empty source never produces a default-constructed target object.
            if ((data instanceof String str && isEmpty(str)) ||
                    (data instanceof Map<?, ?> map && isEmpty(map)) ||
                    (data instanceof Collection<?> list && isEmpty(list))) {
                return null;
            }

            try {
                // convertValue reports an incompatible shape as IllegalArgumentException, which is
                // caught so the method returns null.
                return getJSParser().convertValue(data, clazz);
            } catch (IllegalArgumentException e) {
                LOG.error("Failed to map data {}", data, e);
            }
        }
        return null;
    }

    public static String stringJson(Object data) {
        if (data != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // Null properties and empty values such as "" or empty lists are left out of the
                // output.
                objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
                objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_EMPTY);
                return objectMapper.writeValueAsString(data);
            } catch (Exception e) {
                LOG.error("Failed get to json string for {}", data, e);
            }
        }
        return "";
    }
    // endregion ================================= Json utils ================================

    // region ========================================== Object data utils ==========================================

    /**
     * create on object values MD5 hash
     */
    public static String getValuesHashCode(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
            // Only values are collected and keys are ignored. Sorting makes the hash independent
            // of map iteration order. For example, {"b":"2","a":{"x":1,"y":true}} collects
            // "2","1","true", which sort to "1,2,true" before hashing. The sort is by text, so
            // "10" comes before "9".
            List<String> res = getObjectValues(data);
            Collections.sort(res);
            // The list can still be empty when every value has a type that is not collected, and
            // then "" is returned.
            if (!res.isEmpty()) {
                return getMD5(String.join(",", res));
            }
        }
        return "";
    }

    public static String getMD5(String data) {
        if (!isEmpty(data)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data.getBytes(StandardCharsets.UTF_8));
                byte[] digest = md.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // The mask prints each signed byte as two hex digits, so -1 becomes "ff". The
                    // 16-byte digest gives 32 characters.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString().toUpperCase(Locale.getDefault());
            } catch (Exception e) {
                LOG.error("failed to form MD5 for {}", data, e);
            }
        }
        return "";
    }

    /**
     * Collect all nested map values into the result list.
     */
    private static void getObjectValues(List<String> result, Map<Object, Object> item) {
        if (!isEmpty(item)) {
            for (Map.Entry<Object, Object> mapItem : item.entrySet()) {
                // Recurses through getObjectValues(Object), so nested maps and lists at any depth
                // are flattened into one list.
                result.addAll(getObjectValues(mapItem.getValue()));
            }
        }
    }

    private static void getObjectValues(List<String> result, List<?> item) {
        if (!isEmpty(item)) {
            for (Object listItem : item) {
                result.addAll(getObjectValues(listItem));
            }
        }
    }

    public static List<String> getObjectValues(Object item) {
        List<String> result = new ArrayList<>();
        if (item != null) {
            // Only String, Integer and Boolean leaves are kept. Long, Double, null and other types
            // add nothing to the result.
            if (item instanceof String
                    || item instanceof Integer
                    || item instanceof Boolean) {
                result.add(item.toString().trim());
            } else if (item instanceof Map<?, ?> data) {
                // The raw cast lets a map with any key and value types reach the Map<Object,
                // Object> overload.
                getObjectValues(result, (Map) data);
            } else if (item instanceof List<?> list) {
                getObjectValues(result, list);
            }
        }
        return result;
    }

    // endregion ================================= Object data utils ================================

    // region ========================================== Map utils ==========================================

    public static Object getMapObject(Map<?, ?> data, String key, Object defaultValue) {
        // containsKey is checked rather than relying on a null from get, so a key mapped to null
        // returns null and not the default.
        if (!isEmpty(data) && !isEmpty(key) && data.containsKey(key)) {
            return data.get(key);
        }
        return defaultValue;
    }

    public static String getMapString(Map<?, ?> data, String key, String defaultValue) {
        if (!isEmpty(data) && !isEmpty(key) && data.containsKey(key)) {
            return getString(data.get(key));
        }
        // The default is trimmed too, and a null default becomes "".
        return getString(defaultValue);
    }

    public static int getMapInt(Map<?, ?> data, String key, int defaultValue) {
        if (!isEmpty(data) && !isEmpty(key) && data.containsKey(key)) {
            // A key that is present but not numeric gives 0, not defaultValue, because getInt
            // falls back to 0.
            return getInt(getString(data.get(key)));
        }
        return defaultValue;
    }

    // endregion ================================= Map utils ================================

    // region ========================================== Thread utils ==========================================

    public static boolean sleep(long ms) {
        // A zero delay returns false without sleeping. FileUtils.trySleepFails reads false as a
        // reason to stop retrying.
        if (ms == 0) {
            return false;
        }

        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            LOG.trace("Sleep interrupted", e);
            // The interrupt flag is restored so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static boolean activeThread(Thread someThread) {
        return someThread != null && someThread.isAlive();
    }

    public static void stopThread(Thread someThread) {
        stopThread(someThread, 1000);
    }

    public static void stopThread(Thread someThread, int timeout) {
        if (someThread != null) {
            someThread.interrupt();
            try {
                // Waits at most timeout ms, and the thread may still be running afterwards. By the
                // Thread.join contract, a timeout of 0 waits with no limit.
                someThread.join(timeout);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // endregion ================================= Thread utils ================================

    // region ========================================== common string utils ==========================================

    /**
     * get last line ending sub string
     */
    public static String lastString(String data) {
        if (isEmpty(data)) {
            return "";
        }
        // Pattern.split drops trailing empty strings, so "a\nb  \n" splits to ["a","b  "] and
        // returns "b" rather than "".
        String[] items = endLineSplit.split(data);
        return items[items.length - 1].trim();
    }

    public static long getPositive(long value) {
        if (value < 0) {
            value = 0;
        }
        return value;
    }

    public static String getCRC(String value) {
        if (isEmpty(value)) {
            return "";
        }
        CRC32 crc = new CRC32();
        crc.update(value.getBytes());
        // The unsigned CRC value is printed without leading zeros, so the result is at most 8 hex
        // digits and can be shorter.
        return Long.toHexString(crc.getValue());
    }

    /**
     * random string example 1668374403278VFM55RXO0M
     */
    public static String randomAlphaNumeric() {
        StringBuilder builder = new StringBuilder();
        // The result is the current epoch milliseconds followed by 10 characters drawn from the
        // 36-character alphabet, as in the example above.
        builder.append(System.currentTimeMillis());
        int count = 10;
        while (count-- != 0) {
            int character = (new SecureRandom().nextInt(ALPHA_NUMERIC_STRING.length()));
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }

    // endregion ========================================== common string utils ==========================================
}
