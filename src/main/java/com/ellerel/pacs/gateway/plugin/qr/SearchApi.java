package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.impl.BaseSearchApi;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

/**
 * Plugin search API: studies by C-FIND (CFindStudies), one study's structure by C-FIND
 * (CFindStudy), for the storage configurations of type QR.
 */
public class SearchApi extends BaseSearchApi {

    public static final String EMPTY_EXTRA_PARAMS = "Empty extraParameters";

    @Override
    public String getType() {
        return PluginConfiguration.PLUGIN_TYPE;
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        return new CFindStudies(getConfiguration(extraParameters)).findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        return new CFindStudy(getConfiguration(extraParameters)).findStudy(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        return new CFindStudy(getConfiguration(extraParameters)).findStudy(uid, fields, extraParameters);
    }

    @Override
    protected PluginConfiguration getConfiguration(ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        return (PluginConfiguration) super.getConfiguration(extraParameters);
    }
}
