package com.ellerel.meddream.cache.configuration.spi;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.List;

/**
 * Routes each event to the first EventAPI, in list order, whose isAcceptableStorageId accepts the
 * storage id.
 */
public class EventApiWrapper {

  final List<EventAPI> eventAPIS;

  EventApiWrapper(List<EventAPI> eventAPIS) {
    this.eventAPIS = eventAPIS;
  }

  public boolean isApiEnabled(String storageId) {
    return eventAPIS.stream().anyMatch(api -> api.isAcceptableStorageId(storageId));
  }

  public void pushEvent(String storageId, Event event, ExtraParameters extraParameters) {
    EventAPI eventAPI = eventAPIS.stream()
        .filter(api -> api.isAcceptableStorageId(storageId))
        .findFirst()
        .orElseThrow(() -> new ApiException("No EventApi found for storageId [" + storageId + "]"));

    ExtraParameters extraParams = extraParameters.clone();
    extraParams.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
    eventAPI.pushEvent(event, extraParams);
  }
}
