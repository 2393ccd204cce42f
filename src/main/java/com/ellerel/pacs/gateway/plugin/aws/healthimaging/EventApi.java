/*
 * Routes pushed events to one EventApiImpl per plugin configuration. configure hands the property
 * map to the base class along with a new PluginConfiguration. pushEvent gets the configuration
 * that matches the call's extra parameters and forwards the event to the implementation cached
 * under that configuration's id. The factory's map is static, so every EventApi instance shares
 * it.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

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
    // extraParameters is checked first because the configuration lookup on the next line depends
    // on it.
    Objects.requireNonNull(extraParameters, "Empty extraParameters");
    PluginConfiguration config = (PluginConfiguration) super.getConfiguration(extraParameters);
    EventApiImplFactory.getInstance(config).pushEvent(event, extraParameters);
  }


  //----------------------------------- Event API object creation --------------------------------------------

  final static class EventApiImplFactory {
    private static final Map<String, EventAPI> eventAPIs = new HashMap<>();

    private EventApiImplFactory() {
    }

    /**
     * The lock guards the plain HashMap. The first call for an id creates the implementation, and
     * later calls with the same id get that same object, even when the configuration they pass
     * differs.
     */
    static synchronized EventAPI getInstance(PluginConfiguration config) {
      eventAPIs.computeIfAbsent(config.getId(), key -> new EventApiImpl(config));
      return eventAPIs.get(config.getId());
    }
  }
}
