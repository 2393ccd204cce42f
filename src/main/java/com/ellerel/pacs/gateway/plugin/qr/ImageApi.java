package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.impl.BaseImageApi;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugin image API: instances served from the local cache, retrieved there by C-MOVE (CMove), for
 * the storage configurations of type QR.
 */
public class ImageApi extends BaseImageApi {

    /**
     * One CMove per storage id.
     */
    private final Map<String, CMove> images = new ConcurrentHashMap<>();

    @Override
    public String getType() {
        return PluginConfiguration.PLUGIN_TYPE;
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        return getImage(extraParameters).getImageInputStream(studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        return getImage(extraParameters).getImagePath(studyUid, seriesUid, imageUid, extraParameters);
    }

    private CMove getImage(ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, SearchApi.EMPTY_EXTRA_PARAMS);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return images.computeIfAbsent(configuration.getId(), k -> new CMove(configuration));
    }
}
