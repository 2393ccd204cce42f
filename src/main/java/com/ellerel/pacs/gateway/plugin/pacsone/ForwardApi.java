/*
 * Entry point for forwarding under the type "PacsOne" that routes each call to a Forward for one
 * storage. Every operation first requires non-null extraParameters, then asks the base class to
 * resolve a PluginConfiguration from them. It then delegates to the Forward cached for that
 * configuration's id. configure hands the properties map and a new PluginConfiguration to
 * BaseForwardApi.configure.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseForwardApi;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Forwarding of studies, series or instances.
 * <p>
 * Each call is delegated to the {@link Forward} instance of the configured storage.
 */

public class ForwardApi extends BaseForwardApi {
    @Override
    public String getType() {
        return "PacsOne";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public String forward(String studyUid, String destAet, ExtraParameters extraParameters) {
        // A null extraParameters fails at once with a NullPointerException reading "Empty
        // extraParameters", before any configuration lookup. The cast expects the base class to
        // return a PluginConfiguration. The four other operations follow the same three steps.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ForwardApiFactory.getInstance(configuration).forward(studyUid, destAet, extraParameters);
    }

    @Override
    public String forward(String studyUid, String seriesUid, String destAet, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ForwardApiFactory.getInstance(configuration).forward(studyUid, seriesUid, destAet, extraParameters);
    }

    @Override
    public String forward(String studyUid, String seriesUid, String imageUid, String destAet, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ForwardApiFactory.getInstance(configuration).forward(studyUid, seriesUid, imageUid, destAet, extraParameters);
    }

    @Override
    public ForwardStatus getForwardStatus(String forwardId, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ForwardApiFactory.getInstance(configuration).getForwardStatus(forwardId, extraParameters);
    }

    @Override
    public List<ForwardDestination> getForwardDestinations(ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ForwardApiFactory.getInstance(configuration).getForwardDestinations(extraParameters);
    }

    /**
     * Each storage id will have own class instance
     */
    static class ForwardApiFactory {
        /**
         * A plain HashMap keyed by storage id, read and filled here only inside the synchronized
         * getInstance. Nothing in this class removes entries.
         */
        static Map<String, ForwardAPI> forwardAPIs = new HashMap<>();

        private ForwardApiFactory() {
        }

        /**
         * computeIfAbsent builds a Forward only on the first request for an id. Later calls with a
         * changed configuration under the same id still get the instance built from the first
         * configuration.
         */
        static synchronized ForwardAPI getInstance(PluginConfiguration configuration) {
            forwardAPIs.computeIfAbsent(configuration.getId(), k -> new Forward(configuration));
            return forwardAPIs.get(configuration.getId());
        }
    }
}
