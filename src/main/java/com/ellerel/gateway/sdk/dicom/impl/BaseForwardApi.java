/*
 * Base for ForwardAPI implementations that narrows storage id acceptance to configurations with
 * the forward API enabled.
 */
package com.ellerel.gateway.sdk.dicom.impl;

import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;

public abstract class BaseForwardApi extends BaseApi implements ForwardAPI {
	@Override
	public boolean isAcceptableStorageId(String storageId) {
		// Short-circuit && means getConfiguration runs only for ids the base check accepts.
		return super.isAcceptableStorageId(storageId) && super.getConfiguration(storageId).isForwardApiEnabled();
	}
}
