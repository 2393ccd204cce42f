/*
 * Event API base that accepts a storage id only when that id is configured and its configuration
 * enables events.
 */
package com.ellerel.gateway.sdk.common.impl;

import com.ellerel.gateway.sdk.common.EventAPI;

public abstract class BaseEventApi extends BaseApi implements EventAPI {

    @Override
    public boolean isAcceptableStorageId(String storageId) {
        return super.isAcceptableStorageId(storageId)
            && super.getConfiguration(storageId).isEventApiEnabled();
    }

}
