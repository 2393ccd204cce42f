package com.ellerel.meddream.util;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CommonUtil {
    private static final Pattern UNSAFE_PATH_CHARS = Pattern.compile("[\\n\\r\\t\\\\/:*?\"<>|]");
    public static final SecureRandom RANDOM = new SecureRandom();

    private CommonUtil() {
    }

    /**
     * Replaces newline, carriage return, tab, "/" and "\" with "_"; null passes through.
     */
    public static String sanitize(String value) {
        return value != null ? value.replaceAll("[\n\r\t\\/\\\\]", "_") : null;
    }

    /**
     * Trims, then removes path separators and characters reserved in Windows file names. Null or
     * empty gives "".
     */
    public static String sanitizeString(String value) {
        if (!StringUtils.isEmpty(value)) {
            return UNSAFE_PATH_CHARS.matcher(value.trim()).replaceAll("");
        }
        return "";
    }

}
