/*
 * Loads the ECG annotation settings through a repository that the factory makes either file-backed
 * or S3-backed, depending on whether a bucket name is configured. The constructor only resolves
 * the repository for the configured file. After construction, afterPropertiesSet fills
 * settingsResource with one of three things: the stored settings, defaults when loading throws, or
 * defaults that it also tries to write when no file exists. The getter then returns that field, so
 * it yields null if called before afterPropertiesSet has run.
 */
package com.ellerel.meddream.settings;

import com.ellerel.meddream.api.EcgAnnotationsSettingsService;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.EcgAnnotationsSettingsResource;
import com.ellerel.meddream.model.resource.ecg.EcgAnnotationsSettingsItem;
import com.ellerel.meddream.model.resource.ecg.EcgAnnotationsSettingsSchemeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

/**
 * Holds the ECG annotation settings loaded once at startup from the file named by the settings
 * properties. getEcgAnnotationsSettingsResource hands the same instance to every caller.
 */
@Service
public class EcgAnnotationsSettingsServiceImpl implements InitializingBean, EcgAnnotationsSettingsService {

    private static final Logger LOG = LoggerFactory.getLogger(EcgAnnotationsSettingsServiceImpl.class);

    private final SettingsRepository<EcgAnnotationsSettingsResource> fileRepository;
    /**
     * Null until afterPropertiesSet runs; setDefaultSettings replaces the whole instance, so
     * callers that already hold the previous instance keep it.
     */
    private EcgAnnotationsSettingsResource settingsResource;

    public EcgAnnotationsSettingsServiceImpl(SettingsProperties properties,
            SettingsRepositoryFactory<EcgAnnotationsSettingsResource> settingsRepositoryFactory) {
        // The settings path is the configured directory joined with the ECG file name, and the
        // repository stays bound to that one file for the life of the service.
        fileRepository = settingsRepositoryFactory.getSettingsRepository(
                new File(properties.getFileLocation().toFile(), properties.getEcgAnnotationsFileName()));
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A file that exists but cannot be read falls to the catch branch and is never
        // overwritten, so it stays on disk as it was and gets loaded again on the next startup.
        if (fileRepository.fileExists()) {
            try {
                settingsResource = fileRepository.loadSettings(EcgAnnotationsSettingsResource.class);
            } catch (Exception e) {
                setDefaultSettings();
                // The same exception is logged twice, once at warn and once at debug, so it
                // appears under either log level.
                LOG.warn("Failed to load ecg annotation settings. Default ecg annotation settings will be loaded.", e);
                LOG.debug("Ecg annotation settings load failure exception", e);
            }
        } else {
            LOG.warn("The file for ecg annotation doesn't exist. Creating one with default values.");

            // settingsResource must be set before storeSettings, since the write takes the field
            // as its argument.
            setDefaultSettings();

            try {
                // A failed write of the defaults is only logged. Startup goes on with the defaults
                // held in memory.
                fileRepository.storeSettings(settingsResource);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        // A stored file may carry an empty scheme map. The default schemes are restored in memory
        // only; the file is not rewritten.
        if (settingsResource.getSchemes().isEmpty()) {
            settingsResource.setSchemes(getDefaultScheme());
        }
    }

    /**
     * Swaps in a fresh default resource in memory only; nothing is written to the repository.
     */
    public void setDefaultSettings() {
        settingsResource = getDefaultSettings();
    }

    /**
     * Builds a new resource on each call, so callers may change it freely. The annotations are
     * rows of items: two rows of measurements, then a row with one item built from true.
     */
    public static EcgAnnotationsSettingsResource getDefaultSettings() {
        EcgAnnotationsSettingsResource resource = new EcgAnnotationsSettingsResource();
        List<List<EcgAnnotationsSettingsItem>> annotations = new ArrayList<>();

        List<EcgAnnotationsSettingsItem> annotation = new ArrayList<>();
        annotation.add(new EcgAnnotationsSettingsItem("ecgAnnotations.vhr", "(2:16016;5.10.2.5-1)"));
        annotation.add(new EcgAnnotationsSettingsItem("ecgAnnotations.prInterval", "(2:15872;5.13.5-7)"));
        annotation.add(new EcgAnnotationsSettingsItem("ecgAnnotations.qrsDuration", "(2:16156;5.13.5-9)"));
        annotations.add(annotation);

        annotation = new ArrayList<>();
        // The string after the slash lists both MDC codes that the single QTc scheme item accepts,
        // plus the SCPECG QTc code.
        annotation.add(new EcgAnnotationsSettingsItem("ecgAnnotations.qtQtc", "(2:16160;5.13.5-11) /(2:16164;2:15876;5.10.2.5-5)"));
        annotation.add(new EcgAnnotationsSettingsItem("ecgAnnotations.prtAxis",
                "(2:16128;5.10.3-11) /(2:16132;5.10.3-13) /(2:16136;5.10.3-15)"));
        annotations.add(annotation);

        annotation = new ArrayList<>();
        // This row uses the boolean constructor rather than a label and codes, unlike the two rows
        // above.
        annotation.add(new EcgAnnotationsSettingsItem(true));
        annotations.add(annotation);

        resource.setAnnotations(annotations);
        // getDefaultScheme builds a new map each time, so this resource shares no scheme lists
        // with any other default resource.
        resource.setSchemes(getDefaultScheme());

        return resource;
    }

    /**
     * Maps scheme names "MDC" and "SCPECG" to items of code, display name(s) and unit. One item
     * may accept several codes, e.g. QTc matches "2:16164" or "2:15876". A new map is built on
     * every call.
     */
    private static Map<String, List<EcgAnnotationsSettingsSchemeItem>> getDefaultScheme() {
        // A HashMap keeps no key order, so "MDC" and "SCPECG" may be iterated in either order.
        Map<String, List<EcgAnnotationsSettingsSchemeItem>> schemes = new HashMap<String, List<EcgAnnotationsSettingsSchemeItem>>();
        List<EcgAnnotationsSettingsSchemeItem> mdcItem = new ArrayList<EcgAnnotationsSettingsSchemeItem>();
        mdcItem.add(new EcgAnnotationsSettingsSchemeItem("2:16016", "Ventricular Heart Rate", "{H.B.}/min"));
        mdcItem.add(new EcgAnnotationsSettingsSchemeItem("2:15872",
                Arrays.asList("PR Interval", "PR Interval global"), "ms"));
        mdcItem.add(new EcgAnnotationsSettingsSchemeItem("2:16156",
                Arrays.asList("QRS Duration", "QRS Duration global"), "ms"));
        mdcItem.add(new EcgAnnotationsSettingsSchemeItem("2:16160",
                Arrays.asList("QT Interval", "QT Interval global"), "ms"));
        // The list-of-codes constructor lets one item stand for several codes that share a display
        // name and unit.
        mdcItem.add(new EcgAnnotationsSettingsSchemeItem(Arrays.asList("2:16164", "2:15876"),
                Arrays.asList("QTc Interval", "QTc Interval global"), "ms"));
        mdcItem.add(new EcgAnnotationsSettingsSchemeItem("2:16128", "P Axis", "deg"));
        mdcItem.add(new EcgAnnotationsSettingsSchemeItem("2:16132", "QRS Axis", "deg"));
        mdcItem.add(new EcgAnnotationsSettingsSchemeItem("2:16136", "T Axis", "deg"));
        schemes.put("MDC", mdcItem);

        List<EcgAnnotationsSettingsSchemeItem> scpecgItem = new ArrayList<EcgAnnotationsSettingsSchemeItem>();
        scpecgItem.add(new EcgAnnotationsSettingsSchemeItem("5.10.2.5-1", "Ventricular Heart Rate", "{H.B.}/min"));
        scpecgItem.add(new EcgAnnotationsSettingsSchemeItem("5.13.5-7", "PR Interval", "ms"));
        scpecgItem.add(new EcgAnnotationsSettingsSchemeItem("5.13.5-9", "QRS Duration", "ms"));
        scpecgItem.add(new EcgAnnotationsSettingsSchemeItem("5.13.5-11", "QT Interval", "ms"));
        scpecgItem.add(new EcgAnnotationsSettingsSchemeItem("5.10.2.5-5", "QTc Interval", "ms"));
        scpecgItem.add(new EcgAnnotationsSettingsSchemeItem("5.10.3-11", "P Axis", "deg"));
        // In SCPECG the QRS axis item carries the extra display name "R Axis", which the MDC
        // scheme does not have.
        scpecgItem.add(new EcgAnnotationsSettingsSchemeItem("5.10.3-13",
                Arrays.asList("QRS Axis", "R Axis"), "deg"));
        scpecgItem.add(new EcgAnnotationsSettingsSchemeItem("5.10.3-15", "T Axis", "deg"));
        schemes.put("SCPECG", scpecgItem);

        return schemes;
    }

    @Override
    public EcgAnnotationsSettingsResource getEcgAnnotationsSettingsResource() {
        // Returns the live field rather than a copy, so a change made by one caller is seen by
        // every other caller.
        return settingsResource;
    }

}
