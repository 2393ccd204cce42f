/*
 * Stores an incoming DICOM stream for one configuration by handing it to StoreClient, but only
 * when the configured study structure type is TELEPAXX.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.store.StoreClient;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Storage implements StorageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Storage.class);

    private final PluginConfiguration pluginConfiguration;
    private final StoreClient storeClient;

    public Storage(PluginConfiguration pluginConfiguration, StoreClient storeClient) {
        this.pluginConfiguration = pluginConfiguration;
        this.storeClient = storeClient;
    }

    @Override
    public void store(InputStream dicomInputStream, ExtraParameters extraParameters) {
        // Checked on every call, so any other type throws before the stream is logged or handed to
        // the store client.
        if (!pluginConfiguration.getStudyStructureType().equals(PluginConfiguration.StudyStructureType.TELEPAXX)) {
            throw new AmazonS3PluginException("Storing is not implemented for configured 'studyStructureType'.");
        }
        LOG.debug("Storing dicom stream. Extra parameters: {}", extraParameters);
        storeClient.store(dicomInputStream, extraParameters);
    }
}
