/*
 * Routes image requests to one of several ImageAPI implementations chosen by storage id. Each
 * public method scans the list in order and takes the first API whose isAcceptableStorageId
 * accepts the id, throwing ApiException when none does. It then clones the caller's
 * ExtraParameters, adds the storage id under STORAGE_ID, and delegates with the other arguments
 * unchanged. Calls share no state beyond the list fixed at construction.
 */
package com.ellerel.meddream.cache.configuration.spi;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

public class ImageApiWrapper {
  private static final String NO_IMAGE_API_FOUND_FOR_STORAGE_ID = "No ImageApi found for storageId [";

  /**
   * Order matters: when more than one API accepts a storage id, the earliest one in this list
   * handles it.
   */
  final List<ImageAPI> imageAPIS;

  ImageApiWrapper(List<ImageAPI> imageAPIS) {
    this.imageAPIS = imageAPIS;
  }

  public InputStream getImageInputStream(String storageId, String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) {
    // For storageId "pacs1" with no accepting API, this throws ApiException with the message No
    // ImageApi found for storageId [pacs1].
    ImageAPI imageAPI = imageAPIS.stream()
        .filter(api -> api.isAcceptableStorageId(storageId))
        .findFirst()
        .orElseThrow(() -> new ApiException(NO_IMAGE_API_FOUND_FOR_STORAGE_ID + storageId + "]"));

    // The storage id is added to the clone, not to the argument the caller passed. A null
    // extraParameters fails here with NullPointerException.
    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    return imageAPI.getImageInputStream(studyUid, seriesUid, instanceUid, extraParams);
  }

  public Path getImagePath(String storageId, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
    ImageAPI imageAPI = imageAPIS.stream()
        .filter(api -> api.isAcceptableStorageId(storageId))
        .findFirst()
        .orElseThrow(() -> new ApiException(NO_IMAGE_API_FOUND_FOR_STORAGE_ID + storageId + "]"));

    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    return imageAPI.getImagePath(studyUid, seriesUid, imageUid, extraParams);
  }

  public BasicFileAttributes getImageAttributes(String storageId, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException {
    ImageAPI imageAPI = imageAPIS.stream()
        .filter(api -> api.isAcceptableStorageId(storageId))
        .findFirst()
        .orElseThrow(() -> new ApiException(NO_IMAGE_API_FOUND_FOR_STORAGE_ID + storageId + "]"));

    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    return imageAPI.getImageAttributes(studyUid, seriesUid, imageUid, extraParams);
  }
}
