package com.ellerel.pacs.gateway.plugin.dcm4chee2;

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
 * Study searches, as the program loads them (spring.factories). Each call is delegated to the
 * {@link Search} instance of the configured storage.
 */
public class SearchApi extends BaseSearchApi {
    @Override
    public String getType() {
        return PluginConfiguration.PLUGIN_TYPE;
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        return getSearch(extraParameters).findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        return getSearch(extraParameters).findStudy(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        return getSearch(extraParameters).findStudy(uid, fields, extraParameters);
    }

    @Override
    public Optional<Study> findStudyAttributes(String uid, ExtraParameters extraParameters) {
        return getSearch(extraParameters).findStudyAttributes(uid, extraParameters);
    }

    private SearchAPI getSearch(ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        return SearchApiFactory.getInstance((PluginConfiguration) super.getConfiguration(extraParameters));
    }

    /**
     * Each storage id will have own class instance
     */
    static class SearchApiFactory {
        static Map<String, SearchAPI> searchAPIs = new HashMap<>();

        private SearchApiFactory() {
        }

        static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
            return searchAPIs.computeIfAbsent(configuration.getId(), k -> new Search(configuration));
        }
    }
}
