package com.ellerel.meddream.settings;

import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;

import java.io.File;

import org.springframework.stereotype.Service;

/**
 * Reads the system settings file named by com.ellerel.settings.system-file-name on every call; without the file a
 * new SystemFileSettingsResource with its defaults is returned.
 */
@Service
public class SystemSettingsServiceImpl implements SystemSettingsService {

    private final SettingsRepository<SystemFileSettingsResource> settingsRepository;

    public SystemSettingsServiceImpl(SettingsProperties settingsProperties,
            SettingsRepositoryFactory<SystemFileSettingsResource> settingsRepositoryFactory) {
        this.settingsRepository = settingsRepositoryFactory.getSettingsRepository(
                new File(settingsProperties.getFileLocation().toFile(), settingsProperties.getSystemFileName()));
    }

    @Override
    public SystemFileSettingsResource loadFileSettings() {
        if (settingsRepository.fileExists()) {
            return settingsRepository.loadSettings(SystemFileSettingsResource.class);
        }
        return new SystemFileSettingsResource();
    }
}
