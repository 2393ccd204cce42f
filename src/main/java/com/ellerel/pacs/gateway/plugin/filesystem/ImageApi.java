/*
 * Plugin entry point of type FileSystem that routes each image request to a FileSystemImageAPI
 * chosen by storage id. The configuration is resolved per request from extraParameters by the SDK
 * base class, then ImageApiFactory returns the cached instance for that configuration's storage
 * id, creating it on first use.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseImageApi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class ImageApi extends BaseImageApi {

    private static final String EMPTY_EXTRA_PRM = "Empty extraParameters";

    public String getType() {
        return "FileSystem";
    }

    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        // A null extraParameters fails fast with a NullPointerException carrying the shared
        // message, before any configuration lookup.
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImageInputStream(studyUid, seriesUid, imageUid, extraParameters);
    }

    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImagePath(studyUid, seriesUid, imageUid, extraParameters);
    }

    public BasicFileAttributes getImageAttributes(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImageAttributes(studyUid, seriesUid, imageUid, extraParameters);
    }

    static class ImageApiFactory {
        /**
         * Static and shared by all ImageApi objects; access goes through the synchronized
         * getInstance.
         */
        static Map<String, ImageAPI> imageAPIs = new HashMap<>();

        private ImageApiFactory() {
        }

        static synchronized ImageAPI getInstance(PluginConfiguration configuration) {
            // computeIfAbsent builds an API only for an unseen storage id, so a later
            // configuration with the same id reuses the instance built from the first one, along
            // with its timeout and retry settings.
            imageAPIs.computeIfAbsent(configuration.getStorageId(), k -> new FileSystemImageAPI(configuration));
            return imageAPIs.get(configuration.getStorageId());
        }
    }
}
