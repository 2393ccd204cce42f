package com.ellerel.meddream.api;

import com.ellerel.meddream.model.resource.SystemFileSettingsResource;

/**
 * Interface for accessing system configuration settings.
 * Provides methods to load and retrieve system file settings.
 */
public interface SystemSettingsService 
{
    /**
     * Loads the file-based system settings.
     * 
     * @return The system file settings resource
     */
    SystemFileSettingsResource loadFileSettings();
}
