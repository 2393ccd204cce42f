/*
 * Default contract shared by the gateway's API interfaces. Configuration does nothing, getType,
 * getName and isApiEnabled throw until overridden, and no storage id is accepted by default.
 */
package com.ellerel.gateway.sdk.common;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.NotImplementedException;

public interface BaseAPI {

    default void configure(Map<String, Properties> propertiesMap) {
    }

    default String getType() {
        throw new NotImplementedException();
    }

    default String getName() {
        throw new NotImplementedException();
    }

    default boolean isAcceptableStorageId(String storageId) {
        return false;
    }

    default boolean isApiEnabled(Configuration configuration) {
        throw new NotImplementedException();
    }
}
