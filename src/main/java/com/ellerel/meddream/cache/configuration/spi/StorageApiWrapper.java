/*
 * Routes image storage to the first StorageAPI in list order that accepts a storage id. Callers
 * can use isApiEnabled to check beforehand whether any API would accept it.
 */
package com.ellerel.meddream.cache.configuration.spi;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;

import java.io.InputStream;
import java.util.List;

public class StorageApiWrapper {

  final List<StorageAPI> storageAPIS;

  public StorageApiWrapper(List<StorageAPI> storageAPIS) {
    this.storageAPIS = storageAPIS;
  }

  public boolean isApiEnabled(String storageId) {
    return storageAPIS.stream().anyMatch(api -> api.isAcceptableStorageId(storageId));
  }

  /**
   * Throws ApiException exactly when isApiEnabled would return false for the same id. The stream
   * is not read here, only passed on to the chosen API.
   */
  public void store(String storageId, InputStream imageInputStream, ExtraParameters extraParameters) {
    StorageAPI storageAPI = storageAPIS.stream()
      .filter(api -> api.isAcceptableStorageId(storageId))
      .findFirst()
      .orElseThrow(() -> new ApiException("No StorageApi found for storageId [" + storageId + "]"));

    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    storageAPI.store(imageInputStream, extraParams);
  }
}
