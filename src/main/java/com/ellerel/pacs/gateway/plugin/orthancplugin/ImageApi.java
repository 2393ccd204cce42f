package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseImageApi;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Plugin entry for DICOM files: picks the ImageImp of the request's storage.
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

  private ImageAPI getInstance(ExtraParameters extraParameters) {
    return ImageApiFactory.getInstance((PluginConfiguration) super.getConfiguration(extraParameters));
  }

  @Override
  public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
    return getInstance(extraParameters).getImageInputStream(studyUid, seriesUid, imageUid, extraParameters);
  }

  @Override
  public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
    return getInstance(extraParameters).getImagePath(studyUid, seriesUid, imageUid, extraParameters);
  }

  /**
   * One ImageImp per storage id; the first configuration seen for an id is kept.
   */
  static class ImageApiFactory {
    static Map<String, ImageAPI> imageAPIs = new HashMap<>();

    private ImageApiFactory() {
    }

    static synchronized ImageAPI getInstance(PluginConfiguration configuration) {
      return imageAPIs.computeIfAbsent(configuration.getId(), k -> new ImageImp(configuration));
    }
  }
}
