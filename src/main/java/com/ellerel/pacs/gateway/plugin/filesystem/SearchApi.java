package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.impl.BaseSearchApi;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

/**
 * Entry point that selects a FileSystemSearchAPI per request, using the configuration resolved from
 * that request's extra parameters.
 */
public class SearchApi extends BaseSearchApi {

    private static final String EMPTY_EXTRA_PRM = "Empty extraParameters";

    public String getType() {
        return "FileSystem";
    }

    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudies(query, extraParameters);
    }

    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(query, extraParameters);
    }

    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(uid, fields, extraParameters);
    }

    static class SearchApiFactory {
        static Map<String, SearchAPI> searchAPIs = new HashMap<>();

        private SearchApiFactory() {
        }

        /**
         * Keeps one FileSystemSearchAPI, and so one parser with its study cache, per storage id, as
         * ImageApi does for images.
         */
        static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
            return searchAPIs.computeIfAbsent(configuration.getStorageId(), k -> new FileSystemSearchAPI(configuration));
        }
    }
}
