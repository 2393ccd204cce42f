package com.ellerel.meddream.settings;

import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.HangingProtocolSettingsService;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.hp.v1.HangingProtocolSettingsResource;

import jakarta.validation.Validator;

import org.springframework.stereotype.Service;

/**
 * Hanging protocols of the first format (com.ellerel.settings.hanging-protocols-file-name). Without a file the
 * built-in defaults of HangingProtocolSettingsResource are returned.
 */
@Service
public class HangingProtocolSettingsServiceImpl extends BaseHangingProtocolSettingsService<HangingProtocolSettingsResource>
        implements HangingProtocolSettingsService<HangingProtocolSettingsResource> {

    public HangingProtocolSettingsServiceImpl(SettingsProperties settingsProperties,
            SettingsRepositoryFactory<HangingProtocolSettingsResource> settingsRepositoryFactory, Validator validator) {
        super(new SettingsRepositoryHelper<>(settingsProperties.getFileLocation(), settingsProperties.getHangingProtocolsFileName(),
                Roles.ROLE_HANGING_PROTOCOLS_EDIT, settingsRepositoryFactory), validator, HangingProtocolSettingsResource.class);
    }

    @Override
    HangingProtocolSettingsResource getDefaultSettings() {
        return new HangingProtocolSettingsResource();
    }
}
