package com.ellerel.meddream.cache.configuration.spi;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

/**
 * Routes each call to the first DocumentAPI, in list order, whose isAcceptableStorageId accepts
 * the storage id.
 */
public class DocumentApiWrapper {

  final List<DocumentAPI> documentAPIS;

  DocumentApiWrapper(List<DocumentAPI> documentAPIS) {
    this.documentAPIS = documentAPIS;
  }

  public InputStream getDocumentInputStream(String storageId, String uid, ExtraParameters extraParameters) {
    return getDocumentApi(storageId).getDocumentInputStream(uid, withStorageId(storageId, extraParameters));
  }

  public DocumentAPI.Thumbnail getDocumentThumbnail(String storageId, String uid, ExtraParameters extraParameters) {
    return getDocumentApi(storageId).getDocumentThumbnail(uid, withStorageId(storageId, extraParameters));
  }

  public String getContentType(String storageId, String uid, ExtraParameters extraParameters) {
    return getDocumentApi(storageId).getContentType(uid, withStorageId(storageId, extraParameters));
  }

  public Path getDocumentPath(String storageId, String uid, ExtraParameters extraParameters) {
    return getDocumentApi(storageId).getDocumentPath(uid, withStorageId(storageId, extraParameters));
  }

  public BasicFileAttributes getDocumentAttributes(String storageId, String uid, ExtraParameters extraParameters) throws IOException {
    return getDocumentApi(storageId).getDocumentAttributes(uid, withStorageId(storageId, extraParameters));
  }

  private DocumentAPI getDocumentApi(String storageId) {
    return documentAPIS.stream()
        .filter(api -> api.isAcceptableStorageId(storageId))
        .findFirst()
        .orElseThrow(() -> new ApiException("No DocumentApi found for storageId [" + storageId + "]"));
  }

  private static ExtraParameters withStorageId(String storageId, ExtraParameters extraParameters) {
    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    return extraParams;
  }
}
