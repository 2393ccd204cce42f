package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;

import java.util.Map;
import java.util.Properties;

/**
 * Plugin event API: a destroyed HTTP session stops waiting for the moves it asked for
 * (Cache.stopCache); other events are ignored.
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
        if (event.getType() == Event.EventType.HTTP_SESSION_DESTROY && event.getData() instanceof String sessionId) {
            Cache.stopCache(sessionId);
        }
    }
}
