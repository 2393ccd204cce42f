/*
 * Version 4 of the request payload: everything from the v3 request plus a list of plugin
 * configurations, each a plugin name with its Parameter list. Both constructors pass 4 as the
 * version, and toString prints the inherited fields alongside the new list. Jackson leaves null
 * fields out when serializing.
 */
package com.ellerel.token.model.v4;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.token.model.Parameter;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Request extends com.ellerel.token.model.v3.Request {

    /**
     * This field is set only through the one-argument constructor: there is no setter, and the
     * no-argument constructor leaves it null.
     */
    List<PluginConfiguration> pluginConfigurations;

    public Request() {
        super(4);
    }

    /**
     * Stores the given list reference as-is, so the caller's later changes to that list remain
     * visible here.
     */
    public Request(List<PluginConfiguration> pluginConfigurations) {
        super(4);
        this.pluginConfigurations = pluginConfigurations;
    }

    public List<PluginConfiguration> getPluginConfigurations() {
        return pluginConfigurations;
    }

    /**
     * toString reads the inherited fields directly, so they must stay visible to this subclass.
     */
    @Override
    public String toString() {
        return "Request{" +
                "items=" + items +
                ", permissions=" + permissions +
                ", restrictions=" + restrictions +
                ", user=" + user +
                ", storageConfigurations=" + storageConfigurations +
                ", segmentation=" + segmentation +
                ", pluginConfigurations=" + pluginConfigurations +
                '}';
    }

    /**
     * A plugin name with its parameters. No setters exist, so the two-argument constructor is the
     * only method that assigns these fields.
     */
    public static class PluginConfiguration implements Serializable {

        private static final long serialVersionUID = -1181100264833826167L;

        String pluginName;
        List<Parameter> parameters;

        public PluginConfiguration() {
        }

        public PluginConfiguration(String pluginName, List<Parameter> parameters) {
            this.pluginName = pluginName;
            this.parameters = parameters;
        }

        public String getPluginName() {
            return pluginName;
        }

        public List<Parameter> getParameters() {
            return parameters;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PluginConfiguration that)) return false;
            // Equality of the parameter lists depends on Parameter.equals and on element order.
            return Objects.equals(pluginName, that.pluginName) && Objects.equals(parameters, that.parameters);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pluginName, parameters);
        }

        @Override
        public String toString() {
            return "PluginConfiguration{" +
                    "pluginName='" + pluginName + '\'' +
                    ", parameters=" + parameters +
                    '}';
        }
    }
}
