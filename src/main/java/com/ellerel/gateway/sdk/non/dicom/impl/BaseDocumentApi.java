/*
 * Base for DocumentAPI implementations that accepts a storage id only when the inherited check
 * passes and that id's configuration enables the document API.
 */
package com.ellerel.gateway.sdk.non.dicom.impl;

import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;

public abstract class BaseDocumentApi extends BaseApi implements DocumentAPI {
	@Override
	public boolean isAcceptableStorageId(String storageId) {
		// Short-circuit && skips the configuration lookup for ids the base check rejects.
		return super.isAcceptableStorageId(storageId) && super.getConfiguration(storageId).isDocumentApiEnabled();
	}
}
