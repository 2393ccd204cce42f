/*
 * Loads and stores one settings object of implementer-chosen type T.
 */
package com.ellerel.meddream.api;

public interface HangingProtocolSettingsService<T> {
	T loadSettings();
	void storeSettings(T settings);
}
