/*
 * Base for ImageAPI implementations that narrows storage id acceptance to configurations with the
 * image API enabled.
 */
package com.ellerel.gateway.sdk.dicom.impl;

import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.dicom.ImageAPI;

public abstract class BaseImageApi extends BaseApi implements ImageAPI {
	@Override
	public boolean isAcceptableStorageId(String storageId) {
		// Because && short-circuits, the configuration is only looked up after the base check
		// passes.
		return super.isAcceptableStorageId(storageId) && super.getConfiguration(storageId).isImageApiEnabled();
	}
}
