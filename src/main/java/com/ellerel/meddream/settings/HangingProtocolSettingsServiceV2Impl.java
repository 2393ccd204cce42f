package com.ellerel.meddream.settings;

import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.HangingProtocolSettingsService;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.hp.v2.HPSettingsResourceV2Builder;
import com.ellerel.meddream.model.resource.hp.v2.HangingProtocolSettingsResourceV2;

import jakarta.validation.Validator;

import org.springframework.stereotype.Service;

/**
 * Hanging protocols of the second format (com.ellerel.settings.hanging-protocols-v2-file-name). Without a file the
 * stock protocols of HPSettingsResourceV2Builder.buildDefault are returned.
 */
@Service
public class HangingProtocolSettingsServiceV2Impl extends BaseHangingProtocolSettingsService<HangingProtocolSettingsResourceV2>
        implements HangingProtocolSettingsService<HangingProtocolSettingsResourceV2> {

    public HangingProtocolSettingsServiceV2Impl(SettingsProperties settingsProperties,
            SettingsRepositoryFactory<HangingProtocolSettingsResourceV2> settingsRepositoryFactory, Validator validator) {
        super(new SettingsRepositoryHelper<>(settingsProperties.getFileLocation(), settingsProperties.getHangingProtocolsV2FileName(),
                Roles.ROLE_HANGING_PROTOCOLS_EDIT, settingsRepositoryFactory), validator, HangingProtocolSettingsResourceV2.class);
    }

    @Override
    HangingProtocolSettingsResourceV2 getDefaultSettings() {
        return new HPSettingsResourceV2Builder().buildDefault();
    }
}
