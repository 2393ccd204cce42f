package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseImageApi;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Instance files, as the program loads them (spring.factories). Each call is delegated to the
 * {@link Image} instance of the configured storage.
 */
public class ImageApi extends BaseImageApi {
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

    private ImageAPI getImage(ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        return ImageApiFactory.getInstance((PluginConfiguration) super.getConfiguration(extraParameters));
    }

    /**
     * Each storage id will have own class instance
     */
    static class ImageApiFactory {
        static Map<String, ImageAPI> imageAPIs = new HashMap<>();

        private ImageApiFactory() {
        }

        static synchronized ImageAPI getInstance(PluginConfiguration configuration) {
            return imageAPIs.computeIfAbsent(configuration.getId(), k -> new Image(configuration));
        }
    }
}
