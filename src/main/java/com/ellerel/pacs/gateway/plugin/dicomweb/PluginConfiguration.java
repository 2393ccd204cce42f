/*
 * Turns a flat Properties set for one DICOMweb storage into typed fields, checks them, and exposes
 * them through getters and the shared Configuration interface. init is the single entry point. It
 * reads each key under its exact name, then its lower-case form, then a default. It derives page
 * sizes and tag specs, builds and checks the authentication setup, and finally applies
 * cross-setting rules in validateMore, throwing DicomWebPluginException or IllegalStateException
 * on bad input. Several steps read fields set earlier in init, so the order of reads matters.
 * patchWith copies the endpoint URLs, custom headers and alternate-id settings into a
 * PatchedConfiguration and applies extra parameters on top.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.ResolverTags;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagType;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagsSpec;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder.AuthType;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container for plugin configuration.
 */
@SuppressWarnings("squid:S1192")
public class PluginConfiguration implements Configuration {

    public static final String PLUGIN_TYPE = "Dicomweb";

    /**
     * These names are both the property keys read by init and the keys patchWith hands to
     * PatchedConfiguration, so renaming one changes the accepted setting and the patch key
     * together.
     */
    public static final String SETTING_GC_CONFIG_FILE = "googleCloudConfigFile";
    public static final String SETTING_QIDO_RS_URL = "qidoRsUrl";
    public static final String SETTING_WADO_RS_URL = "wadoRsUrl";
    public static final String SETTING_WADO_URI_URL = "wadoUriUrl";
    public static final String SETTING_STUDY_META_URL = "studyMetaUrl";
    public static final String SETTING_STUDY_ATTRIB_URL = "studyAttribUrl";
    public static final String SETTING_STUDY_COUNTERS_URL = "studyCountersUrl";
    public static final String SETTING_DICOM_FILE_URL = "dicomFileUrl";
    public static final String SETTING_STOW_RS_URL = "stowRsUrl";
    public static final String SETTING_UPLOAD_URL = "uploadUrl";
    public static final String SETTING_META_HDR = "metaCustomHeader";
    public static final String SETTING_FILE_HDR = "fileCustomHeader";
    public static final String SETTING_SEND_HDR = "sendCustomHeader";
    public static final String SETTING_ALTERNATE_ID_PREFIX_TO_REMOVE = "alternateIdPrefixToRemove";
    public static final String SETTING_ALTERNATE_ID_SUFFIX_TO_APPEND = "alternateIdSuffixToAppend";
    public static final String SETTING_ALTERNATE_ID_URI_TEMPLATE = "alternateIdURITemplate";
    public static final String SETTING_METADATA_TAGS_MAPPING = "metadataTagsMapping";

    /**
     * Upper bound accepted for searchPageSize; larger values are replaced by the default in
     * parseSearchPageSize.
     */
    public static final int MAX_SEARCH_RESULTS = 1000;

    /**
     * Hex strings of the patient ID and accession number tags, wrapped so the set cannot be
     * modified.
     */
    public static final Set<String> SUPPORTED_STRICT_TAGS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            Tags.PATIENT_ID.getTagHexString(),
            Tags.ACCESSION_NUMBER.getTagHexString()
    )));

    /**
     * Default for nonStrictSearchPattern: entries separated by ';', each a tag hex string, a colon
     * and a pattern around the {value} placeholder, parsed by CommonUtils.hexStringToMap with its
     * flag false.
     */
    public static final String DEFAULT_NON_STRICT_SEARCH_PATTERN = "00100020:*{value}*;00080050:*{value}*";
    /**
     * Default for searchSymbols, split into a set by CommonUtils.stringToList.
     */
    public static final String DEFAULT_SEARCH_SYMBOLS = "*,?";

    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    /**
     * Parsed from allowDuplicateObject with Enum.valueOf, so the setting must match a constant's
     * exact upper-case spelling; init falls back to NO when the key is absent.
     */
    public enum AllowDuplicatesMode {
        NO /* do not allow duplicates */, KEEP, REPLACE 
    }

    private String id;
    private String qidoRsUrl;
    private String wadoRsUrl;
    private String studyMetaUrl;
    private String studyAttribUrl;
    private String studyCountersUrl;
    private String wadoUriUrl;
    private String dicomFileUrl;
    private String stowRsUrl;
    private String uploadUrl;
    /**
     * Null when authType is absent or empty; otherwise set from the upper-cased value in
     * validateAuthProperties.
     */
    private AuthenticationParamsHolder.AuthType authType;
    private String loginUrl;
    private Boolean loginWithGET = Boolean.FALSE;
    private String loginCookie = "suid";
    private String azureAuthUrl;
    private String googleCloudConfigFile;
    private String awsRegion;
    private String username = "";
    private String password = "";
    private String clientId = "";
    private String clientSecret = "";
    private Boolean multipleModalitySupport = true;
    /**
     * Stays null unless the property is present, so callers can tell "not configured" from an
     * explicit false.
     */
    private Boolean strictSearchIsEnabled;
    /**
     * Passed into the ConnectionWrapper built in validateAuthProperties, so it must be read before
     * that call.
     */
    private Boolean acceptInvalidSslCertificates = Boolean.FALSE;
    private int logResponseAmount = 0;
    private String metaAcceptHeader = "";
    private String fileAcceptHeader = "";
    private String sendAcceptHeader = "";
    private String metaCustomHeader = "";
    private String fileCustomHeader = "";
    private String sendCustomHeader = "";
    private String dicomCacheDirectory;
    private Boolean useSessionCache = false;
    private boolean cacheStudyMeta = false;
    private Boolean dicomPersonName = true;
    private Boolean multivalueSeparatorIsComma = true;
    private int searchPageSize = 0; /* 1...1000 OR 0 = not set */
    private int studyMetaUrlPageSize = 0; /* 1...N OR 0 = not set */
    /**
     * Same three-state rule as strictSearchIsEnabled: null unless the key is present.
     */
    private Boolean trackUnexpectedEofByteWise = null;
    private boolean badUtf8Filter = false;
    /**
     * Starts with the modality tag; a present otherStrictSearchTags property replaces the whole
     * set rather than adding to it.
     */
    private Set<Integer> otherStrictSearchTags;
    private boolean sCSeriesLowerPriority = false;
    private AllowDuplicatesMode allowDuplicateObject;
    private Set<String> searchSkipsSingleObjOfMods = new HashSet<>();
    /**
     * Parsed as an int with default 0 and passed to the ConnectionWrapper used for authentication.
     */
    private int timeout;
    private String errorHeaderName;

    private boolean studyStructureCountersEnabled = false;

    private String alternateIdPrefixToRemove = "";
    private String alternateIdSuffixToAppend = "";
    private String alternateIdURITemplate = "";

    private Map<String, String> metadataTagsMapping = new HashMap<>();
    private Map<String, String> nonStrictSearchPattern = new HashMap<>();
    private Set<String> searchSymbols = new HashSet<>();

    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;
    private boolean storageApiEnabled;
    /**
     * Kept per instance, so the insecure-SSL error is logged at most once per object even if init
     * runs again.
     */
    private boolean warnedAboutSsl = false;

    /**
     * Final and never cleared, so a second init call merges new tag specs into those left by the
     * first.
     */
    private final Map<Tags, TagsSpec> tagConfiguration = new HashMap<>();

    public PluginConfiguration() {
        otherStrictSearchTags = new LinkedHashSet<>();
        otherStrictSearchTags.add(Tags.MODALITY.getTag());
    }

    @Override
    public void init(Properties properties) {
        // Read first because later log and error messages include it. It is read with
        // properties.getProperty, as are username, password, clientId, clientSecret and authType:
        // exact key only, with no lower-case fallback.
        id = properties.getProperty("id");
        qidoRsUrl = getProperties(properties, SETTING_QIDO_RS_URL, null);
        wadoRsUrl = getProperties(properties, SETTING_WADO_RS_URL, null);
        studyMetaUrl = getProperties(properties, SETTING_STUDY_META_URL, null);
        studyAttribUrl = getProperties(properties, SETTING_STUDY_ATTRIB_URL, null);
        studyCountersUrl = getProperties(properties, SETTING_STUDY_COUNTERS_URL, null);
        wadoUriUrl = getProperties(properties, SETTING_WADO_URI_URL, null);
        dicomFileUrl = getProperties(properties, SETTING_DICOM_FILE_URL, null);
        stowRsUrl = getProperties(properties, SETTING_STOW_RS_URL, null);
        uploadUrl = getProperties(properties, SETTING_UPLOAD_URL, null);
        loginUrl = getProperties(properties, "loginUrl", null);
        // Boolean.parseBoolean gives true only for "true" in any case; any other text, such as
        // "yes" or "1", gives false.
        loginWithGET = Boolean.parseBoolean(getProperties(properties, "loginWithGET", Boolean.FALSE.toString()));
        loginCookie = getProperties(properties, "loginCookie", "suid");
        // Must be set before parseSearchPageSize, which picks a smaller default page size when it
        // is non-empty.
        azureAuthUrl = getProperties(properties, "azureAuthUrl", null);
        awsRegion = getProperties(properties, "awsRegion", null);
        googleCloudConfigFile = getProperties(properties, SETTING_GC_CONFIG_FILE, null);
        username = properties.getProperty("username", "");
        password = properties.getProperty("password", "");
        clientId = properties.getProperty("clientId", "");
        clientSecret = properties.getProperty("clientSecret", "");
        // The hasProperties guard keeps the field's initial value when the key is absent; the ""
        // default passed to getProperties is never reached.
        if (hasProperties(properties, "multipleModalitySupport")) {
            multipleModalitySupport = Boolean.parseBoolean(getProperties(properties, "multipleModalitySupport", ""));
        }
        if (hasProperties(properties, "strictSearchIsEnabled")) {
            strictSearchIsEnabled = Boolean.parseBoolean(getProperties(properties, "strictSearchIsEnabled", ""));
        }
        if (hasProperties(properties, "otherStrictSearchTags")) {
            // Builds the set with CommonUtils.decStringToList, so the constructor's default
            // modality entry is dropped.
            otherStrictSearchTags = CommonUtils.decStringToList(getProperties(properties, "otherStrictSearchTags", ""));
        }
        if (hasProperties(properties, "acceptInvalidSslCertificates")) {
            acceptInvalidSslCertificates = Boolean.parseBoolean(getProperties(properties, "acceptInvalidSslCertificates", ""));
            // The error is logged only when the value parses to true and no earlier call on this
            // object has logged it.
            if (!warnedAboutSsl && Boolean.TRUE.equals(acceptInvalidSslCertificates)) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Configuring storage {} to accept self-signed certificates or with invalid hostnames. USE FOR TESTING ONLY", CommonUtils.getDump(id));
                }
                warnedAboutSsl = true;
            }
        }
        // Text that is not a number makes Integer.parseInt throw NumberFormatException out of
        // init; the same holds for timeout.
        logResponseAmount = Integer.parseInt(getProperties(properties, "logResponseAmount", "0"));
        errorHeaderName = getProperties(properties, "errorHeaderName", "");
        timeout = Integer.parseInt(getProperties(properties, "timeout", "0"));
        metaAcceptHeader = getProperties(properties, "metaAcceptHeader", "");
        fileAcceptHeader = getProperties(properties, "fileAcceptHeader", "");
        sendAcceptHeader = getProperties(properties, "sendAcceptHeader", "");
        metaCustomHeader = getProperties(properties, SETTING_META_HDR, "");
        fileCustomHeader = getProperties(properties, SETTING_FILE_HDR, "");
        sendCustomHeader = getProperties(properties, SETTING_SEND_HDR, "");
        dicomCacheDirectory = getProperties(properties, "dicomCacheDirectory", null);
        useSessionCache = Boolean.parseBoolean(getProperties(properties, "useSessionCache", Boolean.FALSE.toString()));
        cacheStudyMeta = Boolean.parseBoolean(getProperties(properties, "cacheStudyMeta", Boolean.FALSE.toString()));
        dicomPersonName = Boolean.parseBoolean(getProperties(properties, "dicomPersonName", Boolean.TRUE.toString()));
        multivalueSeparatorIsComma = Boolean.parseBoolean(getProperties(properties, "multivalueSeparatorIsComma", Boolean.TRUE.toString()));
        if (hasProperties(properties, "trackUnexpectedEofByteWise")) {
            trackUnexpectedEofByteWise = Boolean.parseBoolean(getProperties(properties, "trackUnexpectedEofByteWise", ""));
        }
        badUtf8Filter = Boolean.parseBoolean(getProperties(properties, "badUtf8Filter", Boolean.FALSE.toString()));
        sCSeriesLowerPriority = Boolean.parseBoolean(getProperties(properties, "sCSeriesLowerPriority", Boolean.FALSE.toString()));
        // "-2" marks an absent key; both page-size parsers skip their warning for it but still
        // replace it with their default.
        parseSearchPageSize(getProperties(properties, "searchPageSize", "-2"));
        parseStudyMetaUrlPageSize(getProperties(properties, "studyMetaUrlPageSize", "-2"));
        // With the empty default, the mapping is whatever CommonUtils.hexStringToMap returns for
        // "".
        metadataTagsMapping = CommonUtils.hexStringToMap(getProperties(properties, SETTING_METADATA_TAGS_MAPPING, ""), true);
        nonStrictSearchPattern = CommonUtils.hexStringToMap(getProperties(properties, "nonStrictSearchPattern", DEFAULT_NON_STRICT_SEARCH_PATTERN), false);
        searchSymbols = CommonUtils.stringToList(getProperties(properties, "searchSymbols", DEFAULT_SEARCH_SYMBOLS));
        // Lookup of the value is case-sensitive: "KEEP" is accepted, while "keep" throws
        // DicomWebPluginException wrapping the IllegalArgumentException.
        final String rawValue = getProperties(properties, "allowDuplicateObject", "NO");
        try {
            allowDuplicateObject = AllowDuplicatesMode.valueOf(rawValue);
        } catch (final IllegalArgumentException ex) {
            throw new DicomWebPluginException("Unrecognized value of allowDuplicateObject: " + CommonUtils.getDump(rawValue), ex);
        }

        searchSkipsSingleObjOfMods = CommonUtils.stringToList(getProperties(properties, "searchSkipsSingleObjOfMods", ""));

        studyStructureCountersEnabled = Boolean.parseBoolean(getProperties(properties, "studyStructureCountersEnabled", Boolean.FALSE.toString()));
        alternateIdPrefixToRemove = getProperties(properties, SETTING_ALTERNATE_ID_PREFIX_TO_REMOVE, "");
        alternateIdSuffixToAppend = getProperties(properties, SETTING_ALTERNATE_ID_SUFFIX_TO_APPEND, "");
        alternateIdURITemplate = getProperties(properties, SETTING_ALTERNATE_ID_URI_TEMPLATE, "");

        // Tag specs are parsed and checked before the authentication setup is validated.
        parseTagsConfig(properties);
        // Must run after the URLs, credentials, SSL flag, timeout and errorHeaderName are read,
        // because it passes all of them to AuthenticationBuilder.
        validateAuthProperties(properties.getProperty("authType", null));

        // Search, image and event APIs default to on; the storage API defaults to off.
        searchApiEnabled = Boolean.parseBoolean(getProperties(properties, "searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(getProperties(properties, "imageApiEnabled", Boolean.TRUE.toString()));
        eventApiEnabled = Boolean.parseBoolean(getProperties(properties, "eventApiEnabled", Boolean.TRUE.toString()));
        storageApiEnabled = Boolean.parseBoolean(getProperties(properties, "storageApiEnabled", Boolean.FALSE.toString()));

        // Forward and document APIs cannot be turned on: a true value aborts init with
        // IllegalStateException, matching getters that return a constant false.
        requireFalse(Boolean.parseBoolean(getProperties(properties, "forwardApiEnabled", Boolean.FALSE.toString())), "forwardApiEnabled=true not supported by storage '" + id + '\'');
        requireFalse(Boolean.parseBoolean(getProperties(properties, "documentApiEnabled", Boolean.FALSE.toString())), "documentApiEnabled=true not supported by storage '" + id + '\'');

        // Runs last because its checks combine values parsed above.
        validateMore();
    }

    /**
     * Looks up the exact key, then the key lower-cased with Locale.ROOT, then falls back. Example:
     * for "qidoRsUrl", a property named "qidorsurl" is used if "qidoRsUrl" is missing. A key
     * present with an empty value yields "", not the default.
     */
    private String getProperties(final Properties properties, final String key, final String defaultValue) {
        if (properties.containsKey(key)) {
            return properties.getProperty(key);
        }
        final String lcKey = key.toLowerCase(Locale.ROOT);
        if (properties.containsKey(lcKey)) {
            return properties.getProperty(lcKey);
        }
        return defaultValue;
    }

    /**
     * Uses the same two spellings as getProperties, to tell an absent key from one set to an empty
     * or false value.
     */
    private boolean hasProperties(final Properties properties, final String key) {
        return properties.containsKey(key)
                || properties.containsKey(key.toLowerCase(Locale.ROOT));
    }

    /**
     * Checks settings that depend on each other. Hard conflicts throw DicomWebPluginException
     * after an error log, while doubtful combinations only log a warning.
     */
    private void validateMore() {
        // Prefix/suffix rewriting and the URI template exclude each other: setting either of the
        // first two together with a template fails.
        if (!CommonUtils.isEmpty(alternateIdPrefixToRemove) || !CommonUtils.isEmpty(alternateIdSuffixToAppend)) {
            if (!CommonUtils.isEmpty(alternateIdURITemplate)) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Storage {}: alternateIdURITemplate={} is incompatible with alternateIdPrefixToRemove={}, alternateIdSuffixToAppend={}", CommonUtils.getDump(id), CommonUtils.getDump(alternateIdURITemplate), CommonUtils.getDump(alternateIdPrefixToRemove), CommonUtils.getDump(alternateIdSuffixToAppend));
                }
                throw new DicomWebPluginException("alternateIdURITemplate cannot be used together with alternateIdPrefixToRemove or alternateIdSuffixToAppend");
            }
        }

        // A study metadata cache needs a directory; the check runs only when caching is on.
        if (cacheStudyMeta && CommonUtils.isEmpty(dicomCacheDirectory)) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Storage {}: cacheStudyMeta=true requires dicomCacheDirectory", CommonUtils.getDump(id));
            }
            throw new DicomWebPluginException("cacheStudyMeta=true requires dicomCacheDirectory");
        }
        // TODO: Implement sharing of multiple cached responses per study between findStudy and findStudyAttributes,
        //  in order to allow cacheStudyMeta=true on QIDO storages
        if (LOG.isWarnEnabled() && cacheStudyMeta && studyMetaUrlPageSize > 0) {
            LOG.warn("Storage {}: cacheStudyMeta=true is designed for WADO-RS only (sharing of multiple cached responses per study between findStudy and findStudyAttributes is not implemented), however nonzero studyMetaUrlPageSize ({}) suggests QIDO-RS.", CommonUtils.getDump(id), studyMetaUrlPageSize);
        }

        // Only a warning: counters enabled with caching but no counters URL still lets init
        // finish.
        if (LOG.isWarnEnabled() && studyStructureCountersEnabled && cacheStudyMeta && CommonUtils.isEmpty(studyCountersUrl)) {
            LOG.warn("Storage {}: studyStructureCountersEnabled=true requires non-empty studyCountersUrl when cacheStudyMeta=true", CommonUtils.getDump(id));
        }

        // Placeholder checks only warn, so a URL without {study} is still accepted.
        if (!CommonUtils.isEmpty(studyCountersUrl)) {
            requirePlaceholder(studyCountersUrl, "{study}", SETTING_STUDY_COUNTERS_URL);
        }

        // The template is checked for all three placeholders, and each missing one logs its own
        // warning.
        if (!CommonUtils.isEmpty(alternateIdURITemplate)) {
            requirePlaceholder(alternateIdURITemplate, "{study}", SETTING_ALTERNATE_ID_URI_TEMPLATE);
            requirePlaceholder(alternateIdURITemplate, "{series}", SETTING_ALTERNATE_ID_URI_TEMPLATE);
            requirePlaceholder(alternateIdURITemplate, "{image}", SETTING_ALTERNATE_ID_URI_TEMPLATE);
        }
    }

    /**
     * The chain stores this storage's id and the URL, header and alternate-id values under their
     * setting keys, then lets PatchedConfiguration apply the extra parameters. Other fields such
     * as credentials and page sizes are not copied.
     */
    public PatchedConfiguration patchWith(ExtraParameters extra) {
        return new PatchedConfiguration(id)
                .putValue(SETTING_QIDO_RS_URL, qidoRsUrl)
                .putValue(SETTING_WADO_RS_URL, wadoRsUrl)
                .putValue(SETTING_STUDY_META_URL, studyMetaUrl)
                .putValue(SETTING_STUDY_COUNTERS_URL, studyCountersUrl)
                .putValue(SETTING_STUDY_ATTRIB_URL, studyAttribUrl)
                .putValue(SETTING_WADO_URI_URL, wadoUriUrl)
                .putValue(SETTING_DICOM_FILE_URL, dicomFileUrl)
                .putValue(SETTING_STOW_RS_URL, stowRsUrl)
                .putValue(SETTING_UPLOAD_URL, uploadUrl)
                .putValue(SETTING_GC_CONFIG_FILE, googleCloudConfigFile)
                .putValue(SETTING_META_HDR, metaCustomHeader)
                .putValue(SETTING_FILE_HDR, fileCustomHeader)
                .putValue(SETTING_SEND_HDR, sendCustomHeader)
                .putValue(SETTING_ALTERNATE_ID_PREFIX_TO_REMOVE, alternateIdPrefixToRemove)
                .putValue(SETTING_ALTERNATE_ID_SUFFIX_TO_APPEND, alternateIdSuffixToAppend)
                .putValue(SETTING_ALTERNATE_ID_URI_TEMPLATE, alternateIdURITemplate)
                .patchWith(extra);
    }

    /**
     * Feeds every (tag, property, value) triple reported by the two-argument parseTagsConfig into
     * tagConfiguration, then checks the result against the built-in tag definitions.
     */
    private void parseTagsConfig(Properties properties) {
        parseTagsConfig(properties, (tag, prop, value) -> {
            // computeIfAbsent runs before the empty check, so a tag whose property or value is
            // empty still gets a default TagsSpec entry.
            TagsSpec tagSpec = tagConfiguration.computeIfAbsent(tag, t -> new TagsSpec(t));

            if (CommonUtils.isEmpty(prop) || CommonUtils.isEmpty(value)) {
                // TODO report invalid prop?
                return;
            }

            // Property names are matched ignoring case, and names other than the four below are
            // ignored. The "tag" value goes through Integer.parseInt, so it must be decimal: text
            // like "0x0010" throws NumberFormatException.
            if ("tag".equalsIgnoreCase(prop)) {
                tagSpec.setValueTag(Integer.parseInt(value));
            }
            if ("type".equalsIgnoreCase(prop)) {
                tagSpec.setValueType(value);
            }
            if ("strict".equalsIgnoreCase(prop)) {
                tagSpec.setStrict(Boolean.parseBoolean(value));
            }
            if ("level".equalsIgnoreCase(prop)) {
                tagSpec.setLevel(value);
            }
        });
        // The check sees every entry in the map, including ones left by earlier init calls.
        validateCustomTags();
    }

    /**
     * Compares each configured type with the native type of the same tag in
     * ResolverTags.DEFINED_TAGS. Tags not defined there, or configured as OBJECT, are skipped.
     */
    private void validateCustomTags() {
        if (CommonUtils.isEmpty(tagConfiguration)) {
            return;
        }
        final List<TagType> applyReformat = Arrays.asList(TagType.DATE, TagType.TIME, TagType.DATETIME, TagType.PERSON_NAME);
        for (Entry<Tags, TagsSpec> entry: tagConfiguration.entrySet()) {
            TagType tagType = entry.getValue().getValueType();
            TagsSpec foundTag = ResolverTags.DEFINED_TAGS.get(entry.getKey());
            if (foundTag != null && tagType != TagType.OBJECT) {
                TagType foundTagType = foundTag.getValueType();
                if (foundTagType != tagType) {
                    // Configuring NUMBER for a tag whose native type differs is fatal and stops
                    // init.
                    if (tagType == TagType.NUMBER) {
                        throw new DicomWebPluginException("Type '" + tagType + "' not allowed for tag "
                                + entry.getKey().getTagHexString() + entry.getKey().getApiNames()
                                + ". Please use a different type (preferably '" + foundTagType + "') or remove the corresponding property '...[].columns.*.type' altogether.");
                    }
                    // Other mismatches are accepted; only those whose native type is a date, time,
                    // datetime or person name log an info message, because those values may be
                    // formatted wrongly.
                    if (applyReformat.contains(foundTagType)) {
                        LOG.info("Suboptimal configuration: tag {}{} is assigned a non-native type '{}' instead of '{}', and might not be properly formatted.", entry.getKey().getTagHexString(), entry.getKey().getApiNames(), tagType, foundTagType);
                    }
                }
            }
        }
    }

    /**
     * Out-of-range and unset values both end at a default. Example: "5000" exceeds 1000 and is
     * logged, then set to 0. "-2" (absent) is set to 0 silently. A 0 then becomes 1000, or 200
     * when azureAuthUrl is set. "300" is kept as is.
     */
    private void parseSearchPageSize(String s) {
        searchPageSize = Integer.parseInt(s);
        if (searchPageSize < 1 || searchPageSize > MAX_SEARCH_RESULTS) {
            // Only values that were actually configured are warned about; an explicit "0" is
            // warned about because it differs from -2.
            if (LOG.isWarnEnabled() && searchPageSize != -2) {
                LOG.warn("searchPageSize={} for storage {} is not in range 1 ... {}, replacing with a default value" , s, CommonUtils.getDump(id), MAX_SEARCH_RESULTS);
            }
            searchPageSize = 0;
        }
        if (searchPageSize == 0) {
            searchPageSize = CommonUtils.isEmpty(azureAuthUrl) ? 1000 : 200;
        }
    }

    /**
     * Values below 1 become 0, meaning unset. Unlike searchPageSize, 0 is kept and not replaced
     * with a size, and there is no upper bound.
     */
    private void parseStudyMetaUrlPageSize(String s) {
        studyMetaUrlPageSize = Integer.parseInt(s);
        if (studyMetaUrlPageSize < 1) {
            if (LOG.isWarnEnabled() && studyMetaUrlPageSize != -2) {
                LOG.warn("studyMetaUrlPageSize={} for storage {} is not in range 1 ... N, replacing with a default value", s, CommonUtils.getDump(id));
            }
            studyMetaUrlPageSize = 0;
        }
        // Only a warning: a positive page size together with a WADO-RS URL is still accepted.
        if ( LOG.isWarnEnabled() && studyMetaUrlPageSize > 0 && !CommonUtils.isEmpty(wadoRsUrl)) {
            LOG.warn("studyMetaUrlPageSize={} for storage {} might not be compatible with non-empty wadoRsUrl={}, as pagination is not specified for WADO-RS. If you're sure, then use studyMetaUrl instead to disable this warning.", studyMetaUrlPageSize, CommonUtils.getDump(id), CommonUtils.getDump(wadoRsUrl));
        }
    }

    /**
     * Throws IllegalStateException when the flag is true; used to reject settings this storage
     * does not support.
     */
    private static void requireFalse(boolean b, String message) {
        if (b) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Resolves the auth type, then runs AuthenticationBuilder over every configured auth source so
     * that inconsistent settings fail during init. The builder is not stored in a field.
     */
    void validateAuthProperties(String authType) {
        // An empty or null value clears the type and leaves the choice to the builder's detection
        // step.
        if (CommonUtils.isEmpty(authType)) {
            this.authType = null;
        } else {
            try {
                // The value is upper-cased before lookup, so any letter case of a known name is
                // accepted; unknown names throw DicomWebPluginException.
                this.authType = AuthType.valueOf(authType.toUpperCase());
            } catch (final IllegalArgumentException ex) {
                throw new DicomWebPluginException("Unrecognized value of authType: " + CommonUtils.getDump(authType), ex);
            }
        }

        // The connection uses the SSL flag and timeout already parsed in init; a null SSL flag
        // counts as false.
        final AuthenticationBuilder authenticationBuilder = new AuthenticationBuilder(id, new ConnectionWrapper(Boolean.TRUE.equals(acceptInvalidSslCertificates), timeout));
        authenticationBuilder.withGoogleCloud(googleCloudConfigFile)
            .withAzure(azureAuthUrl)
            .withForm(loginUrl, loginCookie, loginWithGET)
            .withCredentials(username, password)
            .withOAuth(clientId, clientSecret)
            .withAwsRegion(awsRegion)
            .withErrorHeaderName(errorHeaderName)
            .withType(this.authType)
            .detectAndValidate();
    }

    /**
     * Only logs a warning when the placeholder is missing.
     */
    void requirePlaceholder(String propValue, String placeholder, String propName) {
        // Never throws: a missing placeholder only logs a warning naming the storage, placeholder
        // and property.
        if (LOG.isWarnEnabled() && !propValue.contains(placeholder)) {
            LOG.warn("Storage {}: placeholder '{}' not found in {}={}", CommonUtils.getDump(id), placeholder, propName, CommonUtils.getDump(propValue));
        }
    }

    public String getId() {
        return id;
    }

    public String getQidoRsUrl() {
        return qidoRsUrl;
    }

    public String getWadoRsUrl() {
        return wadoRsUrl;
    }

    public String getStowRsUrl() {
        return stowRsUrl;
    }

    public String getStudyMetaUrl() {
        return studyMetaUrl;
    }

    public String getStudyAttribUrl() {
        return studyAttribUrl;
    }

    public String getWadoUriUrl() {
        return wadoUriUrl;
    }

    public String getDicomFileUrl() {
        return dicomFileUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public Boolean getLoginWithGET() {
        return loginWithGET;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public String getAzureAuthUrl() {
        return azureAuthUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getGoogleCloudConfigFile() {
        return googleCloudConfigFile;
    }

    public String getAwsRegion() {
        return awsRegion;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getMultipleModalitySupport() {
        return multipleModalitySupport;
    }

    public Boolean getStrictSearchIsEnabled() {
        return strictSearchIsEnabled;
    }

    public Boolean getAcceptInvalidSslCertificates() {
        return acceptInvalidSslCertificates;
    }

    public int getLogResponseAmount() {
        return logResponseAmount;
    }

    public String getMetaAcceptHeader() {
        return metaAcceptHeader;
    }

    public String getFileAcceptHeader() {
        return fileAcceptHeader;
    }

    public String getSendAcceptHeader() {
        return sendAcceptHeader;
    }

    public String getMetaCustomHeader() {
        return metaCustomHeader;
    }

    public String getFileCustomHeader() {
        return fileCustomHeader;
    }

    public String getSendCustomHeader() {
        return sendCustomHeader;
    }

    public String getDicomCacheDirectory() {
        return dicomCacheDirectory;
    }

    public Boolean getUseSessionCache() {
        return useSessionCache;
    }

    public boolean isCacheStudyMeta() {
        return cacheStudyMeta;
    }

    public Boolean getDicomPersonName() {
        return dicomPersonName;
    }

    public Boolean getMultivalueSeparatorIsComma() {
        return multivalueSeparatorIsComma;
    }

    public Boolean getTrackUnexpectedEofByteWise() {
        return trackUnexpectedEofByteWise;
    }

    public boolean getBadUtf8Filter() {
        return badUtf8Filter;
    }

    public int getSearchPageSize() {
        return searchPageSize;
    }

    public int getStudyMetaUrlPageSize() {
        return studyMetaUrlPageSize;
    }

    public Map<String, String> getMetadataTagsMapping() {
        return this.metadataTagsMapping;
    }

    /**
     * Returns "" when no pattern is configured for the tag; the default config defines two tags.
     */
    public String getNonStrictSearchPattern(String tag) {
        return this.nonStrictSearchPattern.getOrDefault(tag, "");
    }

    public Set<String> getSearchSymbols() {
        return this.searchSymbols;
    }

    public Set<Integer> getOtherStrictSearchTags() {
        return otherStrictSearchTags;
    }

    public boolean getSCSeriesLowerPriority() {
        return sCSeriesLowerPriority;
    }

    public boolean areStudyStructureCountersEnabled() {
        return studyStructureCountersEnabled;
    }

    public String getAlternateIdPrefixToRemove() {
        return alternateIdPrefixToRemove;
    }

    public String getAlternateIdSuffixToAppend() {
        return alternateIdSuffixToAppend;
    }

    public String getAlternateIdURITemplate() {
        return alternateIdURITemplate;
    }

    public AllowDuplicatesMode getAllowDuplicateObject() {
        return allowDuplicateObject;
    }

    public Set<String> getSearchSkipsSingleObjOfMods() {
        return searchSkipsSingleObjOfMods;
    }

    /**
     * Boxes the parsed int, so the result is never null; 0 when the key is absent.
     */
    public Integer getTimeout() {
        return timeout;
    }

    public String getErrorHeaderName() {
        return errorHeaderName;
    }

    @Override
    public boolean isSearchApiEnabled() {
        return searchApiEnabled;
    }

    @Override
    public boolean isImageApiEnabled() {
        return imageApiEnabled;
    }

    @Override
    public boolean isEventApiEnabled() {
        return eventApiEnabled;
    }

    @Override
    public boolean isForwardApiEnabled() {
        // Always false; init rejects forwardApiEnabled=true.
        return false;
    }

    @Override
    public boolean isStorageApiEnabled() {
        return storageApiEnabled;
    }

    @Override
    public boolean isDocumentApiEnabled() {
        // Always false; init rejects documentApiEnabled=true.
        return false;
    }

    /**
     * Returns the map itself, keyed by tag and filled by parseTagsConfig, so changes by callers
     * alter this configuration's state.
     */
    public Map<Tags, TagsSpec> getTagConfiguration() {
        return tagConfiguration;
    }

}
