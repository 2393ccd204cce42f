/*
 * Search entry point of the plugin. Each lookup requires non-null extraParameters, resolves the
 * PluginConfiguration for them through the base class, and delegates to a SearchApiImpl cached per
 * configuration id.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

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

public class SearchApi extends BaseSearchApi {
  public static final String EMPTY_EXTRA_PARAMS = "Empty extraParameters";

  @Override
  public String getType() {
    return PluginConfiguration.PLUGIN_TYPE;
  }

  @Override
  public void configure(Map<String, Properties> propertiesMap) {
    super.configure(propertiesMap, new PluginConfiguration());
  }

  @Override
  public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
    Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
    // The cast assumes the base class returns the PluginConfiguration that configure registered.
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return SearchApiFactory.getInstance(configuration).findStudies(query, extraParameters);
  }

  @Override
  public Optional<Study> findStudy(SearchAPI.Query query, ExtraParameters extraParameters) {
    Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return SearchApiFactory.getInstance(configuration).findStudy(query, extraParameters);
  }

  @Override
  public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
    Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return SearchApiFactory.getInstance(configuration).findStudy(uid, fields, extraParameters);
  }

  @Override
  public Optional<Study> findStudyAttributes(String uid, ExtraParameters extraParameters) {
    Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return SearchApiFactory.getInstance(configuration).findStudyAttributes(uid, extraParameters);
  }

  static class SearchApiFactory {

    /**
     * This cache is keyed only by configuration id. The first configuration seen for an id builds
     * the instance, and later calls with the same id reuse it even if their configuration object
     * differs.
     */
    static Map<String, SearchAPI> searchAPIs = new HashMap<>();

    private SearchApiFactory() {
    }

    /**
     * Synchronized so that concurrent first calls for one id create a single instance. Every read
     * and write of the map goes through here.
     */
    static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
      searchAPIs.computeIfAbsent(configuration.getId(), k -> new SearchApiImpl(configuration));
      return searchAPIs.get(configuration.getId());
    }

  }

}
