/*
 * Loads and stores DICOM print device settings as JSON files, through repositories obtained from
 * SettingsRepositoryHelper. getSettings reads the user's file and appends the global file's
 * devices when the two files sit at different locations. storeSettings first merges each incoming
 * device with an existing device of the same ID, then saves through the save repository. Both
 * loading and storing pass through validateSettings, which drops invalid devices, and
 * updateDeviceIds, which suffixes repeated IDs. A missing or unreadable file yields a freshly
 * constructed DicomPrintSettingsResource instead of an error.
 */
package com.ellerel.meddream.print;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.print.model.DeviceOptions;
import com.ellerel.meddream.print.model.DicomPrintSettingsResource;
import com.ellerel.meddream.settings.SettingsRepository;
import com.ellerel.meddream.settings.SettingsRepositoryFactory;
import com.ellerel.meddream.settings.SettingsRepositoryHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DicomPrintSettingsService {

    private static final Logger LOG = LoggerFactory.getLogger(DicomPrintSettingsService.class);
    /**
     * Configured in the constructor to ignore unknown JSON properties, so files with extra fields
     * still load.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private final SettingsRepositoryHelper<DicomPrintSettingsResource> repositoryHelper;


    public DicomPrintSettingsService(SettingsProperties settingsProperties, SettingsRepositoryFactory<DicomPrintSettingsResource> settingsRepositoryFactory) {
        // The helper receives the configured folder and DICOM print file name, plus
        // ROLE_USER_SETTINGS, the same role the settings controller accepts for saving.
        this.repositoryHelper = new SettingsRepositoryHelper<>(settingsProperties.getFileLocation(), settingsProperties.getDicomPrintFileName(), "ROLE_USER_SETTINGS", settingsRepositoryFactory);
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Returns only the user's own file, without the global devices that getSettings appends.
     */
    public DicomPrintSettingsResource getUserSettings() {
        return loadSettings(repositoryHelper.getLoadInstance());
    }

    public DicomPrintSettingsResource getSettings() {

        SettingsRepository<DicomPrintSettingsResource> userData = repositoryHelper.getLoadInstance();
        SettingsRepository<DicomPrintSettingsResource> global = repositoryHelper.getGlobalInstance();

        DicomPrintSettingsResource settings = loadSettings(userData);

        // Comparing locations stops the same file from loading twice; otherwise every device would
        // be duplicated and then renamed by updateDeviceIds.
        if (!userData.getLocation().equals(global.getLocation())) {
            DicomPrintSettingsResource globalSettings = loadSettings(global);
            // Global devices come after the user's, so when an ID is shared the user device keeps
            // the plain ID and the global one gets the suffix.
            settings.getDevices().addAll(globalSettings.getDevices());
            this.updateDeviceIds(settings);
        }

        return settings;
    }

    private DicomPrintSettingsResource loadSettings(SettingsRepository<DicomPrintSettingsResource> repository) {

        DicomPrintSettingsResource loadedSettings = new DicomPrintSettingsResource();

        // Any exception, including the MedDreamException from parsing, leaves loadedSettings as
        // the fresh default object and is only logged at warn level.
        try {
            if (repository.fileExists()) {
                LOG.debug("Loading settings from file {}", repository.getLocation());

                loadedSettings = loadSettingsFromFile(repository);
            } else if (LOG.isDebugEnabled()) {

                LOG.debug("Default settings {} will be loaded.", repository.getLocation());
            }
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                // e is the extra argument beyond the two placeholders, so SLF4J logs it as the
                // throwable with its stack trace.
                LOG.warn("Failed to load {} settings. {}. Default settings will be loaded.", new Object[]{repository.getLocation(), e.getMessage(), e});
            }
        }
        // Validation and ID fixing also run on the default object, so every caller gets the same
        // cleanup.
        this.validateSettings(loadedSettings);
        this.updateDeviceIds(loadedSettings);
        return loadedSettings;
    }

    private DicomPrintSettingsResource loadSettingsFromFile(SettingsRepository<DicomPrintSettingsResource> repository) {

        try {
            return mapper.readValue(new File(repository.getLocation()), DicomPrintSettingsResource.class);
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, which loadSettings catches and
            // turns into the fallback to defaults.
            throw new MedDreamException("Failed to load settings from file", e);
        }
    }

    public DicomPrintSettingsResource storeSettings(DicomPrintSettingsResource settingsToStore) {

        if (settingsToStore != null) {
            // oldSetting is the combined user and global list, so an incoming device can merge
            // with a global device; only the first device with a matching ID is used.
            DicomPrintSettingsResource oldSetting = getSettings();
            settingsToStore.getDevices().forEach(
                    newItem -> oldSetting.getDevices().stream()
                            .filter(oldItem -> oldItem.getId().equals(newItem.getId()))
                            .findFirst().ifPresent(newItem::merge)
            );
        }

        // Validation runs after merging, so it checks the merged devices.
        this.validateSettings(settingsToStore);

        this.updateDeviceIds(settingsToStore);

        // An empty save instance throws MedDreamException, and nothing is written.
        repositoryHelper.getSaveInstance()
                .orElseThrow(() -> new MedDreamException("User has not permission to edit DICOM print settings."))
                .storeSettings(settingsToStore);

        return settingsToStore;
    }

    private void validateSettings(DicomPrintSettingsResource settings) {

        if (settings != null) {
            // iterator.remove lets invalid devices be dropped mid-traversal without a
            // ConcurrentModificationException.
            Iterator<DeviceOptions> iterator = settings.getDevices().iterator();
            while (iterator.hasNext()) {
                DeviceOptions device = iterator.next();
                if (!device.isValid()) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Remove invalid DICOM print device:{}", device);
                    }
                    iterator.remove();
                } else {
                    device.validate();
                }
            }
        }
    }

    /**
     * Fixes device ID duplication.
     * Appends a hash of the connection details to the ID of each duplicate device.
     */
    private void updateDeviceIds(DicomPrintSettingsResource settings) {

        if (settings != null) {
            Set<String> ids = new HashSet<>(settings.getDevices().size());
            for (DeviceOptions device : settings.getDevices()) {
                String id = device.getId();
                // Example: with IDs A, A, the first A enters the set; the second is found and
                // becomes A_ followed by Objects.hash of printScpIp, printScpPort and printScpAet
                // in that order. The first occurrence always keeps its ID.
                if (ids.contains(id)) {
                    // Derive the new id from the connection details.
                    device.setId(id + "_" + Objects.hash(device.getPrintScpIp(), device.getPrintScpPort(), device.getPrintScpAet()));
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("DICOM print device is not unique - update id:{}->{}, {}", new Object[]{id, device.getId(), device});
                    }
                }
                ids.add(device.getId());
            }
        }
    }
}
