package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.impl.BaseSearchApi;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * Plugin entry for searches: picks the SearchImp of the request's storage.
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

  private SearchAPI getInstance(ExtraParameters extraParameters) {
    return SearchApiFactory.getInstance((PluginConfiguration) super.getConfiguration(extraParameters));
  }

  @Override
  public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
    return getInstance(extraParameters).findStudies(query, extraParameters);
  }

  @Override
  public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
    return getInstance(extraParameters).findStudy(query, extraParameters);
  }

  @Override
  public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
    return getInstance(extraParameters).findStudy(uid, fields, extraParameters);
  }

  @Override
  public Optional<Study> findStudyAttributes(String uid, ExtraParameters extraParameters) {
    return getInstance(extraParameters).findStudyAttributes(uid, extraParameters);
  }

  /**
   * One SearchImp per storage id; the first configuration seen for an id is kept.
   */
  static class SearchApiFactory {
    static Map<String, SearchAPI> searchAPIs = new HashMap<>();

    private SearchApiFactory() {
    }

    static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
      return searchAPIs.computeIfAbsent(configuration.getId(), k -> new SearchImp(configuration));
    }
  }
}
