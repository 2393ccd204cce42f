package com.ellerel.gateway.sdk.common;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * For the gateway plugins' tests: what the program hands a plugin, built from key and value pairs.
 */
public final class PluginCalls {

    private PluginCalls() {
    }

    /** One storage configuration (or part of it). */
    public static Properties properties(String... pairs) {
        Properties properties = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            properties.setProperty(pairs[i], pairs[i + 1]);
        }
        return properties;
    }

    /** What the program's API wrappers pass: the caller's parameters plus the storage id. */
    public static ExtraParameters extra(String storageId, Object... pairs) {
        ExtraParameters extraParameters = new ExtraParameters();
        extraParameters.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
        for (int i = 0; i < pairs.length; i += 2) {
            extraParameters.addParameter((ExtraParameters.Parameter) pairs[i], pairs[i + 1]);
        }
        return extraParameters;
    }

    public static SearchAPI.Query query(Map<Tags, Object> filters, Tags... fields) {
        SearchAPI.Query.Builder builder = new SearchAPI.Query.Builder();
        filters.forEach(builder::withFilter);
        Stream.of(fields).forEach(builder::withField);
        return builder.build();
    }
}
