/*
 * Entry point for gateway events: it reads the plugin configuration selected by the extra
 * parameters and hands each event to an EventImpl, which is created once per configuration id and
 * then reused.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak;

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
        return "StoragePeak";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        // Null extra parameters fail at once with a NullPointerException, because the
        // configuration lookup depends on them.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        EventApiFactory.getInstance(configuration).pushEvent(event, extraParameters);
    }

    static class EventApiFactory{
        /**
         * Static, so it is shared by every EventApi instance; entries are never replaced, and each
         * EventImpl keeps the configuration it was built with.
         */
        static Map<String, EventAPI> eventAPIs = new HashMap<>();

        private EventApiFactory() {
        }

        /**
         * Synchronized because the map is a plain HashMap, which also makes computeIfAbsent create
         * at most one EventImpl per id.
         */
        static synchronized EventAPI getInstance(PluginConfiguration configuration){
            return eventAPIs.computeIfAbsent(configuration.getId(), k -> new EventImpl(configuration));
        }
    }
}
