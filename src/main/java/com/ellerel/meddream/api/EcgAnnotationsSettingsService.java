/*
 * Supplies the ECG annotation settings as a single resource object.
 */
package com.ellerel.meddream.api;

import com.ellerel.meddream.model.resource.EcgAnnotationsSettingsResource;

public interface EcgAnnotationsSettingsService {
	EcgAnnotationsSettingsResource getEcgAnnotationsSettingsResource();
}
