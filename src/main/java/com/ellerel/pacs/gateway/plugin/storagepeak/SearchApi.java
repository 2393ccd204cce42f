/*
 * Plugin entry point that picks the configuration for each request from its extra parameters and
 * hands the call to a Search bound to that configuration. Search objects are cached in a static
 * map keyed by configuration id, so the first configuration seen for an id decides which Search
 * serves that id from then on.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak;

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
 * Plugin implementation class.
 */
public class SearchApi extends BaseSearchApi {

    /**
     * Message of the NullPointerException thrown when a call arrives without extraParameters.
     */
    public static final String EMPTY_EXTRA_PARAMS = "Empty extraParameters";

	@Override
	public String getType() {
        return "StoragePeak";
	}

	/**
	 * Creates and initializes concrete plugin configuration object from properties.
	 */
	@Override
	public void configure(Map<String, Properties> propertiesMap) {
		// Gives the base class a fresh PluginConfiguration to fill from the properties.
		super.configure(propertiesMap, new PluginConfiguration());
	}

    @Override public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
		// The base class picks the configuration from extraParameters, and a configuration of any
		// other type fails here with ClassCastException.
		PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudies(query, extraParameters);
    }

    @Override public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
		PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(query, extraParameters);
    }

    @Override public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
		PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(uid, fields, extraParameters);
    }
    
    static class SearchApiFactory {
        private SearchApiFactory() {}
        
        /**
         * Shared by all SearchApi instances; access goes through the synchronized getInstance.
         */
        static Map<String, SearchAPI> searchAPIs = new HashMap<>();
        
        static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
            // Creates a Search only for an id not seen before; a later configuration with the same
            // id reuses the Search built from the first one.
            searchAPIs.computeIfAbsent(configuration.getId(), k -> new Search(configuration));
            return searchAPIs.get(configuration.getId());
        }
    }
}
