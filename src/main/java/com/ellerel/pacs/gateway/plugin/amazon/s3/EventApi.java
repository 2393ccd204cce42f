package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Entry point of the event API for this plugin type: the configuration is resolved from
 * extraParameters on each call, with one EventApiImpl cached per configuration id.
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
        Objects.requireNonNull(extraParameters, SearchApi.EMPTY_EXTRA_PARAMS);
        final PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        EventApiFactory.getInstance(configuration).pushEvent(event, extraParameters);
    }

    static class EventApiFactory {
        static Map<String, EventAPI> eventAPIs = new HashMap<>();

        private EventApiFactory() {
        }

        static synchronized EventAPI getInstance(PluginConfiguration configuration) {
            eventAPIs.computeIfAbsent(configuration.getId(), k -> new EventApiImpl(configuration));
            return eventAPIs.get(configuration.getId());
        }
    }
}
