/*
 * Storage entry point of the plugin. Each store call requires non-null extraParameters, resolves
 * the PluginConfiguration through the base class, and delegates to a StorageApiImpl cached per
 * configuration id. IOException from the file variant propagates to the caller.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseStorageApi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;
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
    Objects.requireNonNull(extraParameters, "Empty extraParameters");
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    StorageApiFactory.getInstance(configuration).store(dicomInputStream, extraParameters);
  }

  @Override
  public void store(Collection<Path> files, ExtraParameters extraParameters) throws IOException {
    Objects.requireNonNull(extraParameters, "Empty extraParameters");
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    StorageApiFactory.getInstance(configuration).store(files, extraParameters);
  }

  static class StorageApiFactory {

    /**
     * Keyed only by id, so the first configuration seen for an id decides the StorageApiImpl that
     * later calls reuse.
     */
    static Map<String, StorageAPI> storageAPIs = new HashMap<>();

    private StorageApiFactory() {
    }

    /**
     * Synchronized so concurrent first calls for one id share a single instance.
     */
    static synchronized StorageAPI getInstance(PluginConfiguration configuration) {
      storageAPIs.computeIfAbsent(configuration.getId(), k -> new StorageApiImpl(configuration));
      return storageAPIs.get(configuration.getId());
    }

  }

}
