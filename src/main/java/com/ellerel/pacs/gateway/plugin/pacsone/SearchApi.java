package com.ellerel.pacs.gateway.plugin.pacsone;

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
 * Study searches.
 * <p>
 * Each call is delegated to the {@link Search} instance of the configured storage.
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
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(uid, fields, extraParameters);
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
