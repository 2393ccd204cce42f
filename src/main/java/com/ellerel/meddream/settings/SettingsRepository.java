/*
 * Common contract for one settings document, whether on disk or in S3.
 */
package com.ellerel.meddream.settings;

public interface SettingsRepository<T> {

    boolean fileExists();

    String getLocation();

    T loadSettings(Class<T> type);

    void storeSettings(T settingsResource);
}
