package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl.EventApiImplV1;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Plugin entry for events: picks the EventApiImplV1 of the event's storage.
 */
public class EventApi extends BaseEventApi {

	/**
	 * Keeps one EventApiImplV1 per storage id, as DocumentApi does for documents.
	 */
	public static final class EventApiImplFactory {
	    static Map<String, EventAPI> eventAPIs = new HashMap<>();

	    private EventApiImplFactory() {
	    }

	    static synchronized EventAPI getInstance(final PluginConfiguration configuration) {
	    	return eventAPIs.computeIfAbsent(configuration.getStorageId(), k -> new EventApiImplV1(configuration));
	    }
	}

	@Override
	public String getType() {
		return "Filesystem-Non-Dicom";
	}

	@Override
	public void configure(Map<String, Properties> propertiesMap) {
		super.configure(propertiesMap, new PluginConfiguration());
	}

	@Override
	public void pushEvent(Event event, ExtraParameters extraParameters) {
		final var configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		EventApiImplFactory.getInstance(configuration).pushEvent(event, extraParameters);
	}
}
