package com.ellerel.pacs.gateway.plugin.dicomweb;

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
 * Routes image calls to one cached ImageApiImpl per configuration id. Null extraParameters are
 * rejected before lookup.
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

  static class ImageApiFactory {

    /**
     * Keyed by configuration id and never evicted; later configurations with the same id reuse the
     * first instance.
     */
    static Map<String, ImageAPI> imageAPIs = new HashMap<>();

    private ImageApiFactory() {
    }

    static synchronized ImageAPI getInstance(PluginConfiguration configuration) {
      imageAPIs.computeIfAbsent(configuration.getId(), k -> new ImageApiImpl(configuration));
      return imageAPIs.get(configuration.getId());
    }
  }
}
