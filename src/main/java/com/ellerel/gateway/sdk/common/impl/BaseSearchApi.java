/*
 * Search API base that accepts a storage id only when that id is configured and its configuration
 * enables search.
 */
package com.ellerel.gateway.sdk.common.impl;

import com.ellerel.gateway.sdk.common.SearchAPI;

public abstract class BaseSearchApi extends BaseApi implements SearchAPI {

    @Override
    public boolean isAcceptableStorageId(String storageId) {
        return super.isAcceptableStorageId(storageId)
            && super.getConfiguration(storageId).isSearchApiEnabled();
    }

}
