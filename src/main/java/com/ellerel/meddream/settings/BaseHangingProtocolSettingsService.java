package com.ellerel.meddream.settings;

import java.util.Set;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validator;

import org.springframework.security.access.AccessDeniedException;

/**
 * Loads hanging protocols from the file that applies to the current user (own, group, else shared) and stores them
 * where SettingsRepositoryHelper allows: ROLE_ADMIN to the shared file, ROLE_HANGING_PROTOCOLS_EDIT to the user's own
 * file, nobody else. Settings that break the validation constraints are refused with the validators' messages.
 */
abstract class BaseHangingProtocolSettingsService<T> {

    private final SettingsRepositoryHelper<T> settingsRepositoryHelper;
    private final Validator validator;
    private final Class<T> type;

    BaseHangingProtocolSettingsService(SettingsRepositoryHelper<T> settingsRepositoryHelper, Validator validator, Class<T> type) {
        this.settingsRepositoryHelper = settingsRepositoryHelper;
        this.validator = validator;
        this.type = type;
    }

    abstract T getDefaultSettings();

    public T loadSettings() {
        SettingsRepository<T> repository = settingsRepositoryHelper.getLoadInstance();
        if (repository.fileExists()) {
            return repository.loadSettings(type);
        }
        return getDefaultSettings();
    }

    public void storeSettings(T settings) {
        Set<ConstraintViolation<T>> violations = validator.validate(settings);
        if (!violations.isEmpty()) {
            throw new ConstraintViolationException(violations);
        }
        settingsRepositoryHelper.getSaveInstance()
                .orElseThrow(() -> new AccessDeniedException("Not allowed to store hanging protocols"))
                .storeSettings(settings);
    }
}
