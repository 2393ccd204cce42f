package com.ellerel.meddream.util;

import com.google.common.base.Splitter;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts DICOM person names from a configurable input layout to a configurable output layout.
 */
public final class AttributeFormat {
    private static final Pattern FORMAT_SPLITTER = Pattern.compile("\\{(\\w+)\\}");
    private static final Pattern SEPARATOR_SPLITTER = Pattern.compile("[^\\p{L}\\p{N}]");
    private static final Set<String> SUPPORTED_PN_FORMAT_VALUES = new HashSet<>(
            Arrays.asList("{lastName}", "{firstName}", "{middleName}", "{prefix}", "{suffix}")
    );
    public static final String DEFAULT_PN_FORMAT_IN = "{lastName}^{firstName}^{middleName}^{prefix}^{suffix}";
    public static final String DEFAULT_PN_FORMAT_OUT = "{prefix} {lastName} {firstName} {middleName} {suffix}";

    private AttributeFormat() {
    }

    /**
     * Null settings or empty formats fall back to the defaults. "=" separates the DICOM PN
     * component groups; each group is formatted on its own and the results are joined with a
     * space, so "Doe^John" gives "Doe John".
     */
    public static String formatPN(String patientName, SystemFileSettingsResource.PersonNameConfiguration pnProperties) {
        if (StringUtils.isEmpty(patientName)) {
            return "";
        }
        String formatIn = "";
        String formatOut = "";

        if (pnProperties != null) {
            formatIn = pnProperties.getFormatIn();
            formatOut = pnProperties.getFormatOut();
        }
        String[] components = patientName.split("=");
        for (int i = 0; i < components.length; i++) {
            components[i] = formatPNComponent(components[i], formatIn, formatOut);
        }

        return String.join(" ", components).trim();
    }

    public static String formatPNComponent(String patientName, String formatIn, String formatOut) {
        if (StringUtils.isEmpty(patientName)) {
            return "";
        }

        String valueOut = formatOut;
        if (formatOut == null || formatOut.isEmpty()) {
            valueOut = DEFAULT_PN_FORMAT_OUT;
        }
        if (formatIn == null || formatIn.isEmpty()) {
            formatIn = DEFAULT_PN_FORMAT_IN;
        }
        // Every supported placeholder starts as "", so placeholders absent from the name vanish
        // from the output; the double spaces this leaves are collapsed below.
        Map<String, String> formatParts = new LinkedHashMap<>();
        SUPPORTED_PN_FORMAT_VALUES.forEach(item -> formatParts.put(item, ""));

        List<String> separators = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        parseFormatIn(formatIn, separators, keys);
        parsedByFormatIn(patientName, separators, keys, formatParts);

        for (Map.Entry<String, String> formatPart : formatParts.entrySet()) {
            valueOut = valueOut.replace(formatPart.getKey(), formatPart.getValue());
        }
        while (valueOut.contains("  ")) {
            valueOut = valueOut.replace("  ", " ");
        }

        return valueOut.trim();
    }

    /**
     * Consumes the name one separator at a time and gives the text before each separator to the
     * matching key. Whatever remains after the last separator goes to the next key, with "^"
     * stripped. Empty pieces and empty keys are skipped.
     */
    private static void parsedByFormatIn(String value, List<String> separators, List<String> keys, Map<String, String> formatParts) {
        int i = 0;
        for (String separator : separators) {
            SeparatedValue separatedValue = splitNameBySeparator(value, separator);
            String key = keys.get(i++);
            if (!key.isEmpty() && !separatedValue.getFirst().isEmpty()) {
                formatParts.put(key, separatedValue.getFirst());
            }
            value = separatedValue.getLast();
        }

        if (i < keys.size() && !value.isEmpty()) {
            formatParts.put(keys.get(i), removeKnownSeparators(value));
        }
    }

    /**
     * Builds separators and keys in parallel; the literal text between supported placeholders
     * becomes separators. Unsupported placeholders are not keys, so their text stays in the gap
     * and their braces become separators.
     */
    private static void parseFormatIn(String formatIn, List<String> separators, List<String> keys) {
        int endPos = 0;
        Matcher matcher = FORMAT_SPLITTER.matcher(formatIn);
        while (matcher.find()) {
            String key = matcher.group(0);
            if (SUPPORTED_PN_FORMAT_VALUES.contains(key)) {
                int startPos = matcher.start(0);
                if (startPos > 0) {
                    separators.addAll(getSeparators(formatIn.substring(endPos, startPos)));
                    // Leading literal text gets an empty key, so the name text before the first
                    // separator is discarded.
                    if (keys.isEmpty()) {
                        keys.add("");
                    }
                }
                endPos = matcher.end(0);
                keys.add(key);
            }
        }
        if (endPos < formatIn.length()) {
            separators.addAll(getSeparators(formatIn.substring(endPos)));
        }
        // Trailing separators get empty keys, so keys are never fewer than separators.
        while (keys.size() < separators.size()) {
            keys.add("");
        }
    }

    @Getter
    private static class SeparatedValue {
        private final String first;
        private final String last;

        public SeparatedValue(String first, String last) {
            this.first = first;
            this.last = last;
        }
    }

    /**
     * If the separator is absent, the index clamps to the end: the whole value becomes the first
     * part and the remainder is "".
     */
    private static SeparatedValue splitNameBySeparator(String value, String separator) {
        List<String> values = Splitter.on(separator).splitToList(value);
        String val = values.get(0);
        int index = val.length() + separator.length();
        if (value.length() < index) {
            index = value.length();
        }

        return new SeparatedValue(
                removeKnownSeparators(val),
                value.substring(index)
        );
    }

    /**
     * A gap of several characters yields each non-letter, non-digit character as its own
     * separator, so ", " gives "," and " ". An all-alphanumeric gap is kept whole, and a gap of
     * one character or fewer is used as-is.
     */
    private static List<String> getSeparators(String value) {
        List<String> result = new ArrayList<>();
        if (value.length() > 1) {
            Matcher matcher = SEPARATOR_SPLITTER.matcher(value);
            while (matcher.find()) {
                result.add(matcher.group(0));
            }
            if (result.isEmpty()) {
                result.add(value);
            }
        } else {
            result.add(value);
        }

        return result;
    }

    private static String removeKnownSeparators(String value) {
        return value.replace("^", "");
    }
}
