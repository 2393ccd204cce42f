package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

/**
 * Finds {name} or {name:default} placeholders in a configuration value. Stateful: the getters
 * describe the last findFrom call.
 */
public class PlaceholderParser {

    private int startsAt;
    private int endsAt;
    private String placeholderName;
    private String defaultValue;

    public PlaceholderParser() {
        resetResults();
    }

    /**
     * Finds the next placeholder at or after fromIndex; false when there is none (or line is null).
     * A '{' without a later '}' is skipped.
     */
    public boolean findFrom(int fromIndex, String line) {
        resetResults();
        if (line == null) {
            return false;
        }
        int index = fromIndex;
        while (true) {
            startsAt = line.indexOf('{', index);
            if (startsAt < 0) {
                endsAt = -1;
                return false;
            }
            endsAt = line.indexOf('}', startsAt + 1);
            if (endsAt >= 0) {
                break;
            }
            index = startsAt + 1;
        }
        String inside = line.substring(startsAt + 1, endsAt);
        int colonPos = inside.indexOf(':');
        if (colonPos < 0) {
            placeholderName = inside;
        } else {
            placeholderName = inside.substring(0, colonPos);
            defaultValue = inside.substring(colonPos + 1);
        }
        return true;
    }

    /** Index of the opening brace. */
    public int getStartsAt() {
        return startsAt;
    }

    /** Index of the closing brace. */
    public int getEndsAt() {
        return endsAt;
    }

    public String getPlaceholderName() {
        return placeholderName;
    }

    /** Null when the placeholder has no ":default" part. */
    public String getDefaultValue() {
        return defaultValue;
    }

    private void resetResults() {
        startsAt = endsAt = -1;
        placeholderName = defaultValue = null;
    }
}
