/*
 * Base for API implementations that keeps one Configuration per storage id, built by configure
 * from a map of property sets. Lookups by storage id, made directly or through ExtraParameters,
 * and isAcceptableStorageId all read that map, so configure must run first.
 */
package com.ellerel.gateway.sdk.common.impl;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class BaseApi implements BaseAPI {

    /**
     * Keyed by each property set's id value, and holds only configurations whose API is enabled.
     */
    protected final Map<String, Configuration> configurations = new HashMap<>();

    /**
     * For each property set whose type equals getType, creates a fresh instance of the given
     * configuration's class, initializes it from that set and keeps it if this API is enabled. A
     * second enabled set with the same id throws, while sets with the API disabled are skipped
     * without any check.
     */
    public void configure(Map<String, Properties> propertiesMap, Configuration configuration) {
        for (Properties properties : propertiesMap.values()) {
            if (this.getType().equals(properties.getProperty("type"))) {
                Configuration newConfiguration;
                try {
                    // Class.newInstance needs an accessible no-arg constructor, and its failures
                    // are wrapped in PacsGatewayException.
                    newConfiguration = configuration.getClass().newInstance();
                } catch (IllegalAccessException | InstantiationException e) {
                    throw new PacsGatewayException("Can't instantiate " + configuration.getClass(), e);
                }
                newConfiguration.init(properties);

                if (isApiEnabled(newConfiguration)) {
                    if (configurations.containsKey(properties.getProperty("id"))) {
                        throw new PacsGatewayException(this.getName() + " is already configured for storage " + properties.getProperty("id") + " of the plugin " + this.getType());
                    }

                    configurations.put(properties.getProperty("id"), newConfiguration);
                }
            }
        }
    }

    protected Configuration getConfiguration(ExtraParameters extraParameters) {
        final String storageId = extraParameters.getParameter(ExtraParameters.Parameter.STORAGE_ID, String.class);
        return this.configurations.get(storageId);
    }

    protected Configuration getConfiguration(String storageId) {
        return this.configurations.get(storageId);
    }

    @Override
    public boolean isAcceptableStorageId(String storageId) {
        return this.configurations.containsKey(storageId);
    }

}
