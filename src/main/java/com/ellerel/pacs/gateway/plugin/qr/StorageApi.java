package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.impl.BaseStorageApi;

import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Plugin storage API: instances sent to the PACS by C-STORE (CStore), for the storage
 * configurations of type QR that enable it.
 */
public class StorageApi extends BaseStorageApi {

    @Override
    public String getType() {
        return PluginConfiguration.PLUGIN_TYPE;
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public void store(InputStream imageInputStream, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, SearchApi.EMPTY_EXTRA_PARAMS);
        new CStore((PluginConfiguration) super.getConfiguration(extraParameters)).store(imageInputStream, extraParameters);
    }
}
