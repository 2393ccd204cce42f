package com.ellerel.meddream.settings;

import com.ellerel.meddream.api.GlobalSettingsService;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.GlobalSettingsFileResource;
import com.ellerel.meddream.model.resource.GlobalSettingsResource;

import org.springframework.stereotype.Service;

/**
 * Reads the global settings file on every call. getGlobalSettingsResource takes the file that applies to the
 * current user (RepositoryFactory.getInstance), getCommonGlobalSettingsResource the shared one. Without a file an
 * empty GlobalSettingsResource is returned.
 */
@Service
public class GlobalSettingsServiceImpl implements GlobalSettingsService {

    private final RepositoryFactory repositoryFactory;

    public GlobalSettingsServiceImpl(SettingsProperties settingsProperties,
            SettingsRepositoryFactory<GlobalSettingsFileResource> settingsRepositoryFactory) {
        this.repositoryFactory = new RepositoryFactory(settingsProperties, settingsRepositoryFactory);
    }

    @Override
    public GlobalSettingsResource getGlobalSettingsResource() {
        return load(repositoryFactory.getInstance());
    }

    @Override
    public GlobalSettingsResource getCommonGlobalSettingsResource() {
        return load(repositoryFactory.getGlobalInstance());
    }

    private static GlobalSettingsResource load(SettingsRepository<GlobalSettingsFileResource> repository) {
        if (repository.fileExists()) {
            return GlobalSettingsFileResource.fromFileResource(repository.loadSettings(GlobalSettingsFileResource.class));
        }
        return new GlobalSettingsResource();
    }
}
