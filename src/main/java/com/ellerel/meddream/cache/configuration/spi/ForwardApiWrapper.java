package com.ellerel.meddream.cache.configuration.spi;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;

import java.util.List;

/**
 * Routes each call to the first ForwardAPI, in list order, whose isAcceptableStorageId accepts the
 * storage id.
 */
public class ForwardApiWrapper {

  final List<ForwardAPI> forwardAPIS;

  ForwardApiWrapper(List<ForwardAPI> forwardAPIS) {
    this.forwardAPIS = forwardAPIS;
  }

  public String forward(String storageId, String studyUid, String destAet, ExtraParameters extraParameters) {
    return getForwardApi(storageId).forward(studyUid, destAet, withStorageId(storageId, extraParameters));
  }

  public String forward(String storageId, String studyUid, String seriesUid, String destAet, ExtraParameters extraParameters) {
    return getForwardApi(storageId).forward(studyUid, seriesUid, destAet, withStorageId(storageId, extraParameters));
  }

  public String forward(String storageId, String studyUid, String seriesUid, String imageUid, String destAet, ExtraParameters extraParameters) {
    return getForwardApi(storageId).forward(studyUid, seriesUid, imageUid, destAet, withStorageId(storageId, extraParameters));
  }

  public ForwardStatus getForwardStatus(String storageId, String forwardId, ExtraParameters extraParameters) {
    return getForwardApi(storageId).getForwardStatus(forwardId, withStorageId(storageId, extraParameters));
  }

  public List<ForwardDestination> getForwardDestinations(String storageId, ExtraParameters extraParameters) {
    return getForwardApi(storageId).getForwardDestinations(withStorageId(storageId, extraParameters));
  }

  private ForwardAPI getForwardApi(String storageId) {
    return forwardAPIS.stream()
        .filter(api -> api.isAcceptableStorageId(storageId))
        .findFirst()
        .orElseThrow(() -> new ApiException("No ForwardApi found for storageId [" + storageId + "]"));
  }

  private static ExtraParameters withStorageId(String storageId, ExtraParameters extraParameters) {
    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    return extraParams;
  }
}
