/*
 * Per-storage settings that report which APIs are enabled and are filled from a Properties set by
 * init. The default helpers read tag column mappings and look up keys regardless of case.
 */
package com.ellerel.gateway.sdk.common;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Locale;
import java.util.Properties;

public interface Configuration {

    boolean isStorageApiEnabled();

    boolean isSearchApiEnabled();

    boolean isEventApiEnabled();

    boolean isImageApiEnabled();

    boolean isForwardApiEnabled();

    boolean isDocumentApiEnabled();

    void init(Properties properties);

    /**
     * Each property named columns.<api-name>...<attr> whose api name maps to a known tag goes to
     * the consumer with the last dotted segment as the attribute, so columns.x.y gives attribute
     * y; a bare columns. splits to one item and is skipped.
     */
    default void parseTagsConfig(Properties properties, TriConsumer<Tags, String, String> consumer) {
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith("columns.")) {
                String[] items = name.split("\\.");
                if (items.length < 2) {
                    continue;
                }
                Tags tag = Tags.getTagsByApiName(items[1]);
                if (tag != null) {
                    String attributeName = items[items.length - 1];
                    // When the last segment repeats the api name, as in any two-segment key such
                    // as columns.x, the attribute becomes empty.
                    if (items[1].equalsIgnoreCase(attributeName)) {
                        attributeName = "";
                    }
                    consumer.apply(tag, attributeName,  properties.getProperty(name, ""));
                }
            }
        }
    }

    default String getPropertyIgnoreCase(Properties properties, String key, String defaultValue) {
        if (properties.containsKey(key)) {
            return properties.getProperty(key, defaultValue);
        }

        // Tries the key as given, then lowercased, then uppercased, so a stored mixed-case key
        // such as Foo is found only by an exact match.
        key = key.toLowerCase(Locale.ROOT);
        if (properties.containsKey(key)) {
            return properties.getProperty(key, defaultValue);
        }

        return properties.getProperty(key.toUpperCase(Locale.ROOT), defaultValue);
    }
}
