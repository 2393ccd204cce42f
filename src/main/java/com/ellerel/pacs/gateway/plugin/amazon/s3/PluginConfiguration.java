/*
 * Reads the plugin's settings from a Properties object, checks the required ones and exposes them
 * through Lombok getters and the API-enable methods that the SDK's Configuration interface asks
 * for. init must run before any getter is used. It reads every value first and validates
 * afterwards. It then applies the mapping-size limit and, only when useS3SDK is true, reads the
 * region and credential-profile settings. Each key is looked up exactly and then in lower case.
 * patchWith copies the URL and header settings into a new PatchedConfiguration and applies the
 * per-request ExtraParameters to it.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;

import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.regions.Region;

/**
 * Lombok generates a getter for each field, and the explicit is...Enabled methods below take the
 * place of the ones it would generate for those booleans.
 */
@Getter
public class PluginConfiguration implements Configuration {
    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    /**
     * These setting keys are shared by init and patchWith, so a value read at startup and the
     * value patched per request use the same name.
     */
    public static final String SETTING_STRUCTURE_SERVICE_URL       = "studyStructureServiceUrl";
    public static final String SETTING_STUDIES_SERVICE_URL         = "studiesServiceUrl";
    public static final String SETTING_UPLOAD_SERVICE_BASE_URL     = "uploadServiceBaseUrl";
    public static final String SETTING_CHECK_INSTANCE_AVAILABLE_URL = "checkInstanceAvailableUrl";
    public static final String SETTING_META_CUSTOM_HEADER          = "metaCustomHeader";
    public static final String SETTING_FILE_CUSTOM_HEADER          = "fileCustomHeader";
    public static final String SETTING_SEND_CUSTOM_HEADER          = "sendCustomHeader";
    public static final String SETTING_CHECK_INSTANCE_CUSTOM_HEADER = "checkInstanceCustomHeader";
    public static final String SETTING_CUSTOM_PARAMETERS           = "customParameters";
    public static final String SETTING_STUDY_COUNTERS_URL          = "studyCountersUrl";
    public static final String SETTING_STUDY_COUNTERS_CUSTOM_HEADER = "studyCountersCustomHeader";

    /**
     * SearchApi and StorageApi return this as their type, and the init debug log prints it.
     */
    public static final String PLUGIN_TYPE = "AmazonS3";

    /**
     * These are the allowed values of the imapProfile setting. The text must match a constant name
     * exactly, and UNDEFINED is the default when the setting is absent.
     */
    public enum IMAPProfile {
        ENVIRONMENT_VARIABLE_CREDENTIALS_PROVIDER,
        INSTANCE_PROFILE_CREDENTIALS_PROVIDER,
        UNDEFINED
    }

    /**
     * Selects the collector used for searches and whether storing is allowed. TELEPAXX also makes
     * uploadServiceBaseUrl required when search is enabled.
     */
    public enum StudyStructureType {
        DEFAULT,
        TELEPAXX
    }

    private String id;
    private String studyStructureServiceUrl;
    private String studiesServiceUrl;
    private String uploadServiceBaseUrl;
    private String checkInstanceAvailableUrl;
    private String dicomCacheDirectory;
    /**
     * Upper bound passed to ImageInfoMapper.setMaxSize; it is 250000 when the setting is not
     * configured.
     */
    private int dicomUrlMappingItemsCount;

    private boolean useS3SDK;
    /**
     * Set only when useS3SDK is true; otherwise both this field and imapProfile stay null.
     */
    private Region awsRegion;
    private IMAPProfile imapProfile;

    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;
    private boolean storageApiEnabled;
    private StudyStructureType studyStructureType;

    /**
     * These header and parameter strings start empty, and init replaces each with its configured
     * value or an empty default.
     */
    private String metaCustomHeader = "";
    private String fileCustomHeader = "";
    private String sendCustomHeader = "";
    private String customParameters = "";
    private String checkInstanceCustomHeader = "";

    private boolean studyStructureCountersEnabled;
    private String studyCountersUrl;
    private String studyCountersCustomHeader = "";

    @Override
    public void init(Properties props) {
        // id is read directly from props, without the lower-case key fallback that getProperty
        // gives the other settings.
        id                     = props.getProperty("id", "");
        studyStructureServiceUrl = getProperty(props, SETTING_STRUCTURE_SERVICE_URL, "");
        studiesServiceUrl       = getProperty(props, SETTING_STUDIES_SERVICE_URL, "");
        uploadServiceBaseUrl    = getProperty(props, SETTING_UPLOAD_SERVICE_BASE_URL, "");
        checkInstanceAvailableUrl = getProperty(props, SETTING_CHECK_INSTANCE_AVAILABLE_URL, "");
        dicomCacheDirectory    = getProperty(props, "dicomCacheDirectory", "");

        // Declared outside the try so the error message can quote the raw text; for example, "abc"
        // yields Invalid parameter 'dicomUrlMappingItemsCount': 'abc'.
        var dicomUrlMappingItemsCountString = "";
        try {
            dicomUrlMappingItemsCountString = getProperty(props, "dicomUrlMappingItemsCount", "250000");
            dicomUrlMappingItemsCount = Integer.parseInt(dicomUrlMappingItemsCountString);
        } catch (NumberFormatException e) {
            throw new AmazonS3PluginException(String.format("Invalid parameter 'dicomUrlMappingItemsCount': '%s'", dicomUrlMappingItemsCountString));
        }

        // Boolean.parseBoolean returns true only for "true" in any case, so a value such as "yes"
        // becomes false. Search, image and event APIs default to on, and storage defaults to off.
        useS3SDK = Boolean.parseBoolean(getProperty(props, "useS3SDK", Boolean.FALSE.toString()));

        searchApiEnabled = Boolean.parseBoolean(getProperty(props, "searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled  = Boolean.parseBoolean(getProperty(props, "imageApiEnabled", Boolean.TRUE.toString()));
        eventApiEnabled  = Boolean.parseBoolean(getProperty(props, "eventApiEnabled", Boolean.TRUE.toString()));
        storageApiEnabled = Boolean.parseBoolean(getProperty(props, "storageApiEnabled", Boolean.FALSE.toString()));

        // Names are case-sensitive, so "telepaxx" is not accepted, and an unknown name makes
        // valueOf throw IllegalArgumentException rather than AmazonS3PluginException.
        studyStructureType = StudyStructureType.valueOf(getProperty(props, "studyStructureType", StudyStructureType.DEFAULT.name()));

        metaCustomHeader = getProperty(props, SETTING_META_CUSTOM_HEADER, "");
        fileCustomHeader = getProperty(props, SETTING_FILE_CUSTOM_HEADER, "");
        sendCustomHeader = getProperty(props, SETTING_SEND_CUSTOM_HEADER, "");
        customParameters = getProperty(props, SETTING_CUSTOM_PARAMETERS, "");
        checkInstanceCustomHeader = getProperty(props, SETTING_CHECK_INSTANCE_CUSTOM_HEADER, "");

        studyStructureCountersEnabled = Boolean.parseBoolean(getProperty(props, "studyStructureCountersEnabled", Boolean.FALSE.toString()));
        studyCountersUrl = getProperty(props, SETTING_STUDY_COUNTERS_URL, "");
        studyCountersCustomHeader = getProperty(props, SETTING_STUDY_COUNTERS_CUSTOM_HEADER, "");

        // Validation runs only after every setting is read, so the first missing required setting
        // in this order is the one reported.
        if (id.isEmpty()) {
            throwMissingParameter("id");
        }
        if (studyStructureServiceUrl.isEmpty()) {
            throwMissingParameter(SETTING_STRUCTURE_SERVICE_URL);
        }
        if (studiesServiceUrl.isEmpty()) {
            // An absent studies URL falls back to the structure URL, which the check above has
            // already required to be non-empty.
            studiesServiceUrl = studyStructureServiceUrl;
        }
        // The upload base URL is required only for Telepaxx search; with search disabled or the
        // DEFAULT type it may stay empty.
        if (searchApiEnabled && studyStructureType.equals(StudyStructureType.TELEPAXX) && uploadServiceBaseUrl.isEmpty()) {
            throwMissingParameter(SETTING_UPLOAD_SERVICE_BASE_URL);
        }
        if (dicomCacheDirectory.isEmpty()) {
            throwMissingParameter("dicomCacheDirectory");
        }
        // The counters URL is required only when counters are on, matching SearchApi, which builds
        // a StudyCountersClient only in that case.
        if (studyStructureCountersEnabled && studyCountersUrl.isEmpty()) {
            throwMissingParameter(SETTING_STUDY_COUNTERS_URL);
        }

        // Runs after validation, so a configuration that fails a required-setting check never
        // reaches setMaxSize.
        ImageInfoMapper.setMaxSize(dicomUrlMappingItemsCount);

        // Region and credential settings are read and checked only in SDK mode.
        if (useS3SDK) {
            initS3Settings(props);
        }

        // Logs the whole toString output, including the header and parameter values.
        LOG.debug("Init {} properties. {}", PLUGIN_TYPE, this);
    }

    /**
     * A missing or unknown region and an unknown profile name each throw AmazonS3PluginException;
     * the profile itself is optional.
     */
    private void initS3Settings(Properties props) {
        String awsRegionString = getProperty(props, "awsRegion", "");
        if (awsRegionString.isBlank()) {
            throwMissingParameter("awsRegion");
        }
        // Accepts the enum-style spelling, so "EU_WEST_1" becomes "eu-west-1". Region.of accepts
        // any text, so the membership check below is what rejects a region that is not listed.
        awsRegion = Region.of(awsRegionString.replace("_", "-").toLowerCase());

        if(!Region.regions().contains(awsRegion)) {
            throw new AmazonS3PluginException("Invalid 'awsRegion' value: " + awsRegionString);
        }

        String imapProfileString = getProperty(props, "imapProfile", IMAPProfile.UNDEFINED.name());
        // Checked by hand before valueOf, so a wrong value gets a message listing the three
        // allowed names instead of an IllegalArgumentException.
        if (Arrays.stream(IMAPProfile.values()).noneMatch(i -> i.name().equals(imapProfileString))) {
            throw new AmazonS3PluginException(String.format("Invalid 'imapProfile' value: %s. Possible value of: %s",
                    imapProfileString, Arrays.toString(IMAPProfile.values())));
        }
        imapProfile = IMAPProfile.valueOf(imapProfileString);
    }

    /**
     * Returns the value for the exact key, else for its Locale.ROOT lower-case form, else the
     * default. For example, "studyStructureServiceUrl" also matches "studystructureserviceurl",
     * and when both keys are present the exact key wins.
     */
    private String getProperty(Properties props, String key, String defaultValue) {
        if (props.containsKey(key)) {
            return props.getProperty(key);
        }
        String lowerCaseKey = key.toLowerCase(Locale.ROOT);
        if (props.containsKey(lowerCaseKey)) {
            return props.getProperty(lowerCaseKey);
        }
        return defaultValue;
    }

    /**
     * Builds a new PatchedConfiguration on each call, so patching for one request leaves this
     * object's fields as they are.
     */
    public PatchedConfiguration patchWith(ExtraParameters extraParameters) {
        // The three URL settings are named in encodedPlaceholderSettings, while the header and
        // parameter settings are not.
        var encodedPlaceholderSettings = Set.of(
            SETTING_STRUCTURE_SERVICE_URL, SETTING_STUDIES_SERVICE_URL, SETTING_STUDY_COUNTERS_URL);
        return new PatchedConfiguration(id, encodedPlaceholderSettings)
            .putValue(SETTING_STRUCTURE_SERVICE_URL, studyStructureServiceUrl)
            .putValue(SETTING_STUDIES_SERVICE_URL, studiesServiceUrl)
            .putValue(SETTING_META_CUSTOM_HEADER, metaCustomHeader)
            .putValue(SETTING_FILE_CUSTOM_HEADER, fileCustomHeader)
            .putValue(SETTING_SEND_CUSTOM_HEADER, sendCustomHeader)
            .putValue(SETTING_CUSTOM_PARAMETERS, customParameters)
            .putValue(SETTING_CHECK_INSTANCE_CUSTOM_HEADER, checkInstanceCustomHeader)
            .putValue(SETTING_STUDY_COUNTERS_URL, studyCountersUrl)
            .putValue(SETTING_STUDY_COUNTERS_CUSTOM_HEADER, studyCountersCustomHeader)
            .patchWith(extraParameters);
    }

    /**
     * Always throws, so each check in init that calls it ends init there.
     */
    private void throwMissingParameter(String param) {
        throw new AmazonS3PluginException("Missing required '%s' parameter.".formatted(param));
    }

    @Override
    public boolean isEventApiEnabled() {
        return eventApiEnabled;
    }

    /**
     * Forwarding and document APIs are reported as disabled whatever the properties say.
     */
    @Override
    public boolean isForwardApiEnabled() {
        return false;
    }

    @Override
    public boolean isImageApiEnabled() {
        return imageApiEnabled;
    }

    @Override
    public boolean isSearchApiEnabled() {
        return searchApiEnabled;
    }

    @Override
    public boolean isStorageApiEnabled() {
        return storageApiEnabled;
    }

    @Override
    public boolean isDocumentApiEnabled() {
        return false;
    }

    @Override
    public String toString() {
        return "PluginConfiguration{" +
                "id='" + id + '\'' +
                ", studyStructureServiceUrl='" + studyStructureServiceUrl + '\'' +
                ", studiesServiceUrl='" + studiesServiceUrl + '\'' +
                ", uploadServiceBaseUrl='" + uploadServiceBaseUrl + '\'' +
                ", checkInstanceAvailableUrl='" + checkInstanceAvailableUrl + '\'' +
                ", dicomCacheDirectory='" + dicomCacheDirectory + '\'' +
                ", dicomUrlMappingItemsCount=" + dicomUrlMappingItemsCount +
                ", useS3SDK=" + useS3SDK +
                ", awsRegion=" + awsRegion +
                ", imapProfile=" + imapProfile +
                ", searchApiEnabled=" + searchApiEnabled +
                ", imageApiEnabled=" + imageApiEnabled +
                ", eventApiEnabled=" + eventApiEnabled +
                ", storageApiEnabled=" + storageApiEnabled +
                ", studyStructureType=" + studyStructureType +
                ", metaCustomHeader='" + metaCustomHeader + '\'' +
                ", fileCustomHeader='" + fileCustomHeader + '\'' +
                ", sendCustomHeader='" + sendCustomHeader + '\'' +
                ", customParameters='" + customParameters + '\'' +
                ", checkInstanceCustomHeader='" + checkInstanceCustomHeader + '\'' +
                ", studyStructureCountersEnabled=" + studyStructureCountersEnabled +
                ", studyCountersUrl='" + studyCountersUrl + '\'' +
                ", studyCountersCustomHeader='" + studyCountersCustomHeader + '\'' +
                '}';
    }
}
