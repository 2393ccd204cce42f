package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Plugin entry for events: picks the EventImp of the event's storage.
 */
public class EventApi extends BaseEventApi {

  @Override
  public String getType() {
    return PluginConfiguration.PLUGIN_TYPE;
  }

  @Override
  public void configure(Map<String, Properties> propertiesMap) {
    super.configure(propertiesMap, new PluginConfiguration());
  }

  @Override
  public void pushEvent(Event event, ExtraParameters extraParameters) {
    EventApiFactory.getInstance((PluginConfiguration) super.getConfiguration(extraParameters)).pushEvent(event, extraParameters);
  }

  /**
   * One EventImp per storage id; the first configuration seen for an id is kept.
   */
  static class EventApiFactory {
    static Map<String, EventAPI> eventAPIs = new HashMap<>();

    private EventApiFactory() {
    }

    static synchronized EventAPI getInstance(PluginConfiguration configuration) {
      return eventAPIs.computeIfAbsent(configuration.getId(), k -> new EventImp(configuration));
    }
  }
}
