/*
 * Joins restriction lists into a single comma-separated string and builds or parses "TAG_VALUE_"
 * entries of the form tag:=value. Each element is Base64-encoded before joining, so commas inside
 * values survive, and splitRestrictions reverses that encoding.
 */
package com.ellerel.meddream.content.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class RestrictionsUtils {
    private RestrictionsUtils() {
    }

    public static String joinRestrictions(List<String> list) {
        // The Base64 alphabet contains no comma, so the join is unambiguous; an empty list yields
        // "".
        return String.join(",", list.stream().map(v -> Base64.getEncoder().encodeToString(v.getBytes(StandardCharsets.UTF_8))).toList());
    }

    public static List<String> splitRestrictions(String list) {
        // For "", split returns one empty element that decodes to "", so the result is [""]; text
        // that is not valid Base64 makes the decoder throw IllegalArgumentException.
        return Arrays.stream(list.split(",")).map(v -> new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8)).toList();
    }

    public static String makeTagValueRestriction(String tag, String value) {
        return "TAG_VALUE_" + tag + ":=" + value;
    }

    public static String getRestrictionTag(String value) {
        if (value.startsWith("TAG_VALUE_")) {
            // Without a limit, "TAG_VALUE_0010:=a:=b" still gives parts[0] "TAG_VALUE_0010", so
            // the tag returned is "0010".
            String[] parts = value.split(":=");
            return parts[0].replace("TAG_VALUE_", "");
        } else {
            throw new IllegalArgumentException("Missing tag value prefix.");
        }
    }

    public static String getRestrictionValue(String value) {

        if (value.startsWith("TAG_VALUE_")) {
            // limit keeps empty values and values containing ":=" intact
            String[] parts = value.split(":=", 2);
            // "TAG_VALUE_x:=" returns ""; input with no ":=" gives a one-element array, so this
            // index throws ArrayIndexOutOfBoundsException.
            return parts[1];
        } else {
            throw new IllegalArgumentException("Missing tag value prefix.");
        }
    }
}
