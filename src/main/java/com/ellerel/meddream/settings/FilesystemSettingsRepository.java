/*
 * Reads and writes one settings object as JSON in a local file using Jackson, with deserialization
 * leniency chosen by target type. Instances come only from the nested Builder, which
 * SettingsRepositoryFactory uses when no S3 bucket is configured. Load and store are synchronized
 * on the instance and wrap Jackson or file IOExceptions in MedDreamException.
 */
package com.ellerel.meddream.settings;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.model.resource.GlobalSettingsFileResource;
import com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FilesystemSettingsRepository<T> implements SettingsRepository<T> {

    private final File settingsFile;

    private FilesystemSettingsRepository(File settingsFile) {
        this.settingsFile = settingsFile;
    }

    public String getLocation() {
        return settingsFile.toString();
    }

    public boolean fileExists() {
        return settingsFile.exists();
    }

    /**
     * A fresh mapper is built on each call, so the features set below apply to this read only.
     * Unknown enum values become null for every type except HangingProtocolConfigResource. Unknown
     * JSON properties are ignored only for GlobalSettingsFileResource; other types keep Jackson's
     * default of failing on them.
     */
    public synchronized T loadSettings(Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        if (type != HangingProtocolConfigResource.class) {
            mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        }

        if (type == GlobalSettingsFileResource.class) {
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }

        try {
            return mapper.readValue(settingsFile, type);
        } catch (IOException e) {
            throw new MedDreamException("Failed to load settings from file", e);
        }
    }

    public synchronized void storeSettings(T settingsResource) {
        ObjectMapper mapper = new ObjectMapper();

        try {
            // The parent folder may not exist yet
            Files.createDirectories(settingsFile.getParentFile().toPath());

            mapper.writeValue(settingsFile, settingsResource);
        } catch (IOException e) {
            throw new MedDreamException("Failed to store settings to file", e);
        }
    }

    public static final class Builder<T> {

        private FilesystemSettingsRepository<T> filesystemSettingsRepository;

        public Builder<T> withFile(File file) {
            this.filesystemSettingsRepository = new FilesystemSettingsRepository<>(file);
            return this;
        }

        /**
         * Returns null if withFile was never called.
         */
        FilesystemSettingsRepository<T> build() {
            return filesystemSettingsRepository;
        }
    }
}
