/*
 * Plugin-facing image API. Each call requires extra parameters, selects the configuration they
 * name, and delegates to the Image built for that configuration id. That Image is created on first
 * use and reused afterwards, so its path cache and location mappings persist across calls. Its
 * type name matches the event API's, so both belong to the same plugin.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak;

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

    @Override
    public String getType() {
        return "StoragePeak";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        // Null extra parameters fail with a NullPointerException before any configuration lookup;
        // the other two methods below follow the same pattern.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImageInputStream(studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImagePath(studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public BasicFileAttributes getImageAttributes(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImageAttributes(studyUid, seriesUid, imageUid, extraParameters);
    }

    static class ImageApiFactory{
        /**
         * Static and shared by all ImageApi instances. An existing entry is never replaced, so an
         * Image keeps the configuration and mappings it was built with for as long as the map
         * holds it.
         */
        static Map<String, ImageAPI> imageAPIs = new HashMap<>();

        private ImageApiFactory() {
        }

        /**
         * Synchronized because the map is a plain HashMap. The get after computeIfAbsent returns
         * the same instance that computeIfAbsent stored or found.
         */
        static synchronized ImageAPI getInstance(PluginConfiguration configuration){
            imageAPIs.computeIfAbsent(configuration.getId(), k -> new Image(configuration));
            return imageAPIs.get(configuration.getId());
        }
    }
}
