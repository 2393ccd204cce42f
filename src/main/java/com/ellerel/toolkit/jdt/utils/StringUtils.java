package com.ellerel.toolkit.jdt.utils;

/**
 * String helpers of the toolkit.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for the empty string; blanks count as content.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
