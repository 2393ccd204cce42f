/*
 * Records an ExtraParameters configuration under the given storage ID.
 */
package com.ellerel.meddream.api;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

public interface StorageConfigurationsHolder {
	void addStorageConfigurationByStorageId(ExtraParameters configuration, String storageId);
}
