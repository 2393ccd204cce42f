package com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers;

import java.util.Map;

/**
 * Fills "{name}" placeholders of a template from a map of named values. "{{" and "}}" stand for
 * literal braces, so "{{frameId}}" comes out as "{frameId}" for a later step to fill. A placeholder
 * without a known value is kept as it is.
 */
public final class NamedParametersFormatter {

    private NamedParametersFormatter() {
    }

    public static String format(String template, Map<String, String> values) {
        StringBuilder result = new StringBuilder(template.length());
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if ((c == '{' || c == '}') && i + 1 < template.length() && template.charAt(i + 1) == c) {
                result.append(c);
                i += 2;
                continue;
            }
            int end = c == '{' ? template.indexOf('}', i) : -1;
            if (end > i) {
                String name = template.substring(i + 1, end);
                String value = values.get(name);
                result.append(value != null ? value : template.substring(i, end + 1));
                i = end + 1;
                continue;
            }
            result.append(c);
            i++;
        }
        return result.toString();
    }
}
