/*
 * Base for StorageAPI implementations that narrows storage id acceptance to configurations with
 * the storage API enabled.
 */
package com.ellerel.gateway.sdk.dicom.impl;

import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.dicom.StorageAPI;

public abstract class BaseStorageApi extends BaseApi implements StorageAPI {
	@Override
	public boolean isAcceptableStorageId(String storageId) {
		// The configuration lookup happens only after the base check accepts the id.
		return super.isAcceptableStorageId(storageId) && super.getConfiguration(storageId).isStorageApiEnabled();
	}
}
