/*
 * Serves as the entry point for storing. It requires ExtraParameters, uses the base class to pick
 * the PluginConfiguration for the request and forwards the stream to a Storage cached per
 * configuration id.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseStorageApi;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomCache;
import com.ellerel.pacs.gateway.plugin.amazon.s3.store.StoreClient;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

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
    public void store(InputStream dicomInputStream, ExtraParameters extraParameters) {
        // Reuses the search message, so a null extraParameters fails with "Empty extraParameters".
        Objects.requireNonNull(extraParameters, SearchApi.EMPTY_EXTRA_PARAMS);
        final PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        StorageApiFactory.getInstance(configuration).store(dicomInputStream, extraParameters);
    }

    static class StorageApiFactory {

        static Map<String, StorageAPI> storageAPIs = new HashMap<>();

        private StorageApiFactory() {
        }

        /**
         * Built once per id under the class lock. A DicomCache on the configured cache directory
         * goes into a StoreClient, and later calls with that id reuse the same Storage.
         */
        static synchronized StorageAPI getInstance(PluginConfiguration configuration) {
            storageAPIs.computeIfAbsent(configuration.getId(),
                    k -> new Storage(configuration, new StoreClient(configuration, new DicomCache(configuration.getDicomCacheDirectory()))));
            return storageAPIs.get(configuration.getId());
        }

    }
}
