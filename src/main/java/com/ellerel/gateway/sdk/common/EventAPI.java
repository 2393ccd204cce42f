/*
 * Contract for receiving events through pushEvent, whose default throws a not-implemented
 * exception. Whether the API is enabled comes from the configuration's event flag.
 */
package com.ellerel.gateway.sdk.common;

import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;

import java.util.Map;
import java.util.Properties;

public interface EventAPI extends BaseAPI {

    String CLASS_PROPERTY = "Event-API-Class";

    /**
     * The default rejects every event, so implementations must override it to handle any.
     */
    default void pushEvent(Event event, ExtraParameters extraParameters) {
        throw new PacsGatewayMethodNotImplementedException("pushEvent not implemented");
    }

    @Override
    default void configure(Map<String, Properties> propertiesMap) {
    }

    @Override
    default boolean isApiEnabled(Configuration configuration) {
        return configuration.isEventApiEnabled();
    }

    @Override
    default String getName() {
        return "EventAPI";
    }
}
