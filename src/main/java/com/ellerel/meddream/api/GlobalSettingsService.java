/*
 * Provides the global settings resource in two forms: full and common.
 */
package com.ellerel.meddream.api;

import com.ellerel.meddream.model.resource.GlobalSettingsResource;

public interface GlobalSettingsService {
	GlobalSettingsResource getGlobalSettingsResource();

	GlobalSettingsResource getCommonGlobalSettingsResource();
}
