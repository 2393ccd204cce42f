/*
 * Turns a flat Properties set into typed settings for the QR plugin, applying a default to each
 * value it reads, parsing numbers and booleans, and throwing QRPluginException for invalid values.
 * init is the entry point. It fills the scalar fields and the shared CMoveOptions, checks the
 * required connection fields, then gathers per-tag column settings into tagConfiguration and
 * checks their types against AttributeResolver.DEFINED_TAGS. Lombok supplies the plain accessors.
 * Hand-written getters derive values instead, such as the first local AET from a comma list, and
 * two of them build and cache sets from raw strings, so init must run before these getters are
 * used.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagType;
import com.ellerel.pacs.gateway.plugin.qr.cache.CMoveOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates a getter and setter for every field, but it skips any method already written
 * here with the same name, so the custom getters below are the ones callers get.
 */
@Getter
@Setter
public class PluginConfiguration implements Configuration {

    public static final String PLUGIN_TYPE = "QR";

    /**
     * Semicolon-separated entries, each pairing a tag key with a wildcard pattern around a {value}
     * placeholder; init hands it to CommonUtil.stringToMap to build the Integer-keyed
     * nonStrictSearchPattern.
     */
    public static final String DEFAULT_NON_STRICT_SEARCH_PATTERN = "00100020:*{value}*;00080050:*{value}*;00100010:*{value}*;00081030:*{value}*";
    public static final String DEFAULT_SEARCH_SYMBOLS = "*,?";
    public static final String DEFAULT_SEARCH_ESCAPE_SPACE_SYMBOLS = "*";

    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    /**
     * String forms of the booleans, used as defaults for properties that init reads through
     * Boolean.parseBoolean.
     */
    private static final String TRUE_VALUE = Boolean.TRUE.toString();
    private static final String FALSE_VALUE = Boolean.FALSE.toString();

    /**
     * Filled only by parseTagsConfig, with one TagAttribute per tag; an entry is created even when
     * no usable attribute arrives for that tag.
     */
    private final Map<Tags, TagAttribute> tagConfiguration = new HashMap<>();
    private final CMoveOptions cMoveOptions = new CMoveOptions();

    private String id;                                  // unique identification of the plugin configuration
    private String localAET;
    private String cFindLocalAET;
    private String remoteAET;
    /**
     * Cache for getLocalAETList, built from the comma-separated localAET on demand; the generated
     * setter can replace it directly.
     */
    private Set<String> localAETList = new LinkedHashSet<>();

    private String remoteHost;
    private int remotePort;
    /**
     * Declared as a Boolean but always given a non-null value, because init sets it through
     * parseBoolean with a default.
     */
    private Boolean studyLevelRequest;

    private String defaultStartDate;
    private String defaultEndDate;

    // stays null unless the property is configured
    private Boolean strictSearchIsEnabled;
    /**
     * Left null when the property is absent, so callers can tell a missing setting from false.
     */
    private Boolean multipleModalitySupport;

    private String searchCharset;

    private String structureResultCharset;

    private String cacheDir;
    /**
     * These initial values matter only when init is not called, since init assigns them again from
     * the same default strings.
     */
    private int retryDelay = 1000;
    private int timeout = 10000;
    private int networkTimeout = 0;
    private Boolean useSessionCache;

    /**
     * Both this flag and the next field come from the single requestStructureInEveryLevel
     * property, which may be a boolean or a number; see init.
     */
    private boolean requestStructureInEveryLevel;
    private int requestStructureInEveryLevelEqualInst;
    private int requestStructureInstanceLevelResultLimit;
    /**
     * Lombok would name the boolean getter isDicomPersonName; suppressing it leaves
     * getDicomPersonName below as the only accessor.
     */
    @Getter(AccessLevel.NONE)
    private boolean dicomPersonName = true;

    private Map<Integer, String> nonStrictSearchPattern = new HashMap<>();
    private Set<String> searchSymbols = new HashSet<>();
    /**
     * Set in init from an AllowDuplicateMode constant name; an unknown name stops init with an
     * exception.
     */
    private AllowDuplicateMode allowDuplicateObject;
    private String reportURL = "";
    private int maxConnections = 1000;

    private String blacklistedSopClasses;
    /**
     * Split from blacklistedSopClasses the first time getBlacklistedSopClasses finds it empty.
     */
    private Set<String> blacklistedSopClassesList = new LinkedHashSet<>();

    private String searchEscapeSpaceSymbol = DEFAULT_SEARCH_ESCAPE_SPACE_SYMBOLS;
    // use flags to hide/show endpoint APIs:
    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;
    private boolean storageApiEnabled;
    private boolean studyStructureCountersEnabled;

    @Override
    public void init(Properties properties) {
        id = getPropertyIgnoreCase(properties, "id", "");
        // The search, image and event APIs are on unless turned off, while the storage API is off
        // unless turned on.
        searchApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "searchApiEnabled", TRUE_VALUE));
        imageApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "imageApiEnabled", TRUE_VALUE));
        eventApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "eventApiEnabled", TRUE_VALUE));
        storageApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "storageApiEnabled", FALSE_VALUE));

        localAET = getPropertyIgnoreCase(properties, "localAET", "");
        remoteAET = getPropertyIgnoreCase(properties, "remoteAET", "");
        remoteHost = getPropertyIgnoreCase(properties, "remoteHost", "");
        // Integer.parseInt throws NumberFormatException on non-numeric text, and init does not
        // catch it. The default "0" makes a missing port fail the range check further down.
        remotePort = Integer.parseInt(getPropertyIgnoreCase(properties, "remotePort", "0"));
        studyLevelRequest = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "studyLevelRequest", TRUE_VALUE));

        defaultStartDate = getPropertyIgnoreCase(properties, "defaultStartDate", "");
        defaultEndDate = getPropertyIgnoreCase(properties, "defaultEndDate", "");

        // When the key is present, the value is read and Boolean.parseBoolean yields true only for
        // a case-insensitive "true", so any other text becomes false rather than null.
        if (properties.containsKey("strictSearchIsEnabled")) {
            strictSearchIsEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "strictSearchIsEnabled", null));
        }
        // Checks the value read rather than the key, so the field stays null when nothing is
        // found.
        String multipleModalitySupportValue = getPropertyIgnoreCase(properties, "multipleModalitySupport", null);
        if (multipleModalitySupportValue != null) {
            multipleModalitySupport = Boolean.parseBoolean(multipleModalitySupportValue);
        }

        searchCharset = getPropertyIgnoreCase(properties, "searchCharset", null);
        structureResultCharset = getPropertyIgnoreCase(properties, "structureResultCharset", null);

        cacheDir = getPropertyIgnoreCase(properties, "cacheDir", "");
        retryDelay = Integer.parseInt(getPropertyIgnoreCase(properties, "retryDelay", "1000"));
        timeout = Integer.parseInt(getPropertyIgnoreCase(properties, "timeout", "10000"));
        networkTimeout = Integer.parseInt(getPropertyIgnoreCase(properties, "networkTimeout", "0"));

        useSessionCache = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "useSessionCache", FALSE_VALUE));

        // Most C-MOVE options default to zero or false; waitForFile and
        // priorityRequestAllSeriesInsteadInstances default to true, and requestAfterStructureLevel
        // defaults to "SERIES".
        cMoveOptions.setRequestSeriesFirstInstances(Integer.parseInt(
                getPropertyIgnoreCase(properties, "cmove.requestSeriesFirstInstances", "0")));
        cMoveOptions.setRequestAllSeriesIfInstanceCountLowerThen(Integer.parseInt(
                getPropertyIgnoreCase(properties, "cmove.requestAllSeriesIfInstanceCountLowerThen", "0")));
        cMoveOptions.setRequestAfterStructure(Boolean.parseBoolean(
                getPropertyIgnoreCase(properties, "cmove.requestAfterStructure", FALSE_VALUE)));
        cMoveOptions.setAlwaysInstanceLevel(Boolean.parseBoolean(
                getPropertyIgnoreCase(properties, "cmove.alwaysInstanceLevel", FALSE_VALUE)));
        cMoveOptions.setUseFlatCachePaths(Boolean.parseBoolean(
                getPropertyIgnoreCase(properties, "cmove.useFlatCachePaths", FALSE_VALUE)));
        cMoveOptions.setWaitForFile(Boolean.parseBoolean(
                getPropertyIgnoreCase(properties, "cmove.waitForFile", TRUE_VALUE)));
        cMoveOptions.setRequestAfterStructureLevel(getPropertyIgnoreCase(
                properties, "cmove.requestAfterStructureLevel", "SERIES"));
        cMoveOptions.setFilterModalities(CommonUtil.stringToList(
                getPropertyIgnoreCase(properties, "cmove.filterModalities", "")));
        cMoveOptions.setFilterModalitiesIfStudyHasMoreInstance(Integer.parseInt(
                getPropertyIgnoreCase(properties, "cmove.filterModalitiesIfStudyHasMoreInstance", "0")));
        cMoveOptions.setReturnErrorMessages(Boolean.parseBoolean(
                getPropertyIgnoreCase(properties, "cmove.returnErrorMessages", FALSE_VALUE)));
        cMoveOptions.setPriorityRequestAllSeriesInsteadInstances(Boolean.parseBoolean(
                getPropertyIgnoreCase(properties, "cmove.priorityRequestAllSeriesInsteadInstances", TRUE_VALUE)));

        // One property drives two fields. For example, "true" gives flag true and count 0, "false"
        // gives false and 0, "5" gives true and 5, and "0" or "-2" gives false and 0.
        String requestStructureInEveryLevelValue = getPropertyIgnoreCase(properties, "requestStructureInEveryLevel", FALSE_VALUE);
        if ("false".equalsIgnoreCase(requestStructureInEveryLevelValue) || "true".equalsIgnoreCase(requestStructureInEveryLevelValue)) {
            requestStructureInEveryLevelEqualInst = 0;
            requestStructureInEveryLevel = Boolean.parseBoolean(requestStructureInEveryLevelValue);
        } else {
            requestStructureInEveryLevelEqualInst = CommonUtil.getInt(requestStructureInEveryLevelValue);
            // A parsed count below 1 means the feature is off, so the count is reset to 0 and the
            // flag to false.
            if (requestStructureInEveryLevelEqualInst < 1) {
                requestStructureInEveryLevelEqualInst = 0;
                requestStructureInEveryLevel = false;
            } else {
                requestStructureInEveryLevel = true;
            }
        }

        requestStructureInstanceLevelResultLimit = Integer.parseInt(
                getPropertyIgnoreCase(properties, "requestStructureInstanceLevelResultLimit", "0"));

        cFindLocalAET = getPropertyIgnoreCase(properties, "cFindLocalAET", "");

        dicomPersonName = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "dicomPersonName", TRUE_VALUE));
        nonStrictSearchPattern = CommonUtil.stringToMap(
                getPropertyIgnoreCase(properties, "nonStrictSearchPattern", DEFAULT_NON_STRICT_SEARCH_PATTERN));
        searchSymbols = CommonUtil.stringToList(getPropertyIgnoreCase(properties, "searchSymbols", DEFAULT_SEARCH_SYMBOLS));
        // Declared outside the try so the catch can quote the rejected text. Enum.valueOf matches
        // names exactly, so "KEEP" is accepted and "keep" is rejected.
        String allowDuplicateObjectProp = "";
        try {
            allowDuplicateObjectProp = getPropertyIgnoreCase(properties, "allowDuplicateObject", "NO");
            allowDuplicateObject = AllowDuplicateMode.valueOf(allowDuplicateObjectProp);
        } catch (IllegalArgumentException e) {
            throw new QRPluginException(String.format("Invalid parameter 'allowDuplicateObject': '%s'",
                    allowDuplicateObjectProp));
        }
        maxConnections = Integer.parseInt(getPropertyIgnoreCase(properties, "maxConnections", "1000"));
        // Zero or a negative value is rejected; there is no upper bound.
        if (maxConnections < 1) {
            throw new QRPluginException("Parameter 'maxConnections' must be larger than zero");
        }
        // Kept as raw text here; it is split into a set only later, in getBlacklistedSopClasses.
        blacklistedSopClasses = getPropertyIgnoreCase(properties, "blacklistedSopClasses", "");
        reportURL = getPropertyIgnoreCase(properties, "reportURL", "");
        // Read with Properties.getProperty, which matches the key exactly as written.
        searchEscapeSpaceSymbol = properties.getProperty("searchEscapeSpaceSymbol", DEFAULT_SEARCH_ESCAPE_SPACE_SYMBOLS);

        studyStructureCountersEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(
                properties, "studyStructureCountersEnabled", Boolean.FALSE.toString()));

        // The required connection fields are checked only after all other parsing, so a malformed
        // number earlier in init raises its own exception first.
        if (CommonUtil.isEmpty(localAET)) {
            throw new QRPluginException("Invalid parameter 'localAET'");
        }
        if (CommonUtil.isEmpty(remoteAET)) {
            throw new QRPluginException("Invalid parameter 'remoteAET'");
        }
        if (CommonUtil.isEmpty(remoteHost)) {
            throw new QRPluginException("Invalid parameter 'remoteHost'");
        }
        // Only ports 1 to 65535 are accepted.
        if (remotePort <= 0 || remotePort > 65535) {
            throw new QRPluginException("Invalid parameter 'remotePort'");
        }

        // Column settings are parsed only once the connection settings have passed their checks.
        parseTagsConfig(properties);

        // The trace output comes from toString, so any field added there shows up in this log
        // line.
        LOG.trace("Plugin instance configured with {}", this);
    }

    /**
     * Passes a callback to the three-argument parseTagsConfig. Each call registers the tag, then
     * applies one attribute matched case-insensitively by name. For example, attribute "STRICT"
     * with value "true" calls setStrict(true), and unknown attribute names are ignored.
     */
    private void parseTagsConfig(Properties properties) {
        parseTagsConfig(properties, (tag, attribute, value) -> {
            // Registers the tag before the empty check, so a tag still appears in tagConfiguration
            // when its attribute or value is empty.
            TagAttribute attributes = tagConfiguration.computeIfAbsent(tag, k -> new TagAttribute(tag));
            if (CommonUtil.isEmpty(attribute) || CommonUtil.isEmpty(value)) {
                return;
            }

            if ("tag".equalsIgnoreCase(attribute)) {
                // Parsed as a decimal int, so text such as a "0x"-prefixed hex value throws
                // NumberFormatException.
                attributes.setValueTag(Integer.parseInt(value));
            }

            if ("type".equalsIgnoreCase(attribute)) {
                attributes.setValueType(value);
            }

            if ("strict".equalsIgnoreCase(attribute)) {
                attributes.setStrict(Boolean.parseBoolean(value));
            }

            if ("level".equalsIgnoreCase(attribute)) {
                attributes.setLevel(value);
            }
        });

        // Runs after every tag has been collected, so the type check sees the complete
        // configuration.
        validateCustomTags();
    }

    /**
     * Compares each configured tag type with the type recorded for that tag in DEFINED_TAGS. Tags
     * missing from DEFINED_TAGS, tags configured as OBJECT and matching types pass. Declaring
     * NUMBER for a tag defined as DATE throws. Declaring any other non-matching type for a DATE,
     * TIME or PERSON_NAME tag only logs a warning, and other mismatches pass silently.
     */
    private void validateCustomTags() {
        if (CommonUtil.isEmpty(tagConfiguration)) {
            return;
        }
        List<TagType> applyReformat = Arrays.asList(TagType.DATE, TagType.TIME, TagType.PERSON_NAME);
        for (Map.Entry<Tags, TagAttribute> tag : tagConfiguration.entrySet()) {
            TagType tagType = tag.getValue().getValueType();
            TagAttribute foundTag = AttributeResolver.DEFINED_TAGS.get(tag.getKey());
            if (foundTag == null || tagType == TagType.OBJECT) {
                continue;
            }
            TagType foundTagType = foundTag.getValueType();
            if (foundTagType == tagType) {
                continue;
            }
            if (tagType == TagType.NUMBER) {
                throw new QRPluginException("Incompatible columns configuration types. Found tag "
                        + tag.getKey().getTagHexString() + tag.getKey().getApiNames()
                        + " with type '" + tagType + "', but the real type should be '" + foundTagType
                        + "'. Please remove '..columns...type' property or define correct type.");
            }
            if (applyReformat.contains(foundTagType)) {
                LOG.warn("Found tag {}{} with type '{}', but the real type is '{}'. Will not apply correct format. Recommended to remove '..columns...type' property or define correct type.",
                        tag.getKey().getTagHexString(), tag.getKey().getApiNames(), tagType, foundTagType);
            }
        }
    }

    /**
     * localAET may hold a comma-separated list, and this returns only its first entry, trimmed.
     * For example, "A , B" gives "A", and null or empty gives "".
     */
    public String getLocalAET() {
        if (CommonUtil.isEmpty(localAET)) {
            return "";
        } else {
            return localAET.split(",")[0].trim();
        }
    }

    /**
     * Builds the set from the whole localAET string and caches it. If the result is empty, it is
     * rebuilt on every call, and once it is non-empty a later change to localAET no longer shows
     * here.
     */
    public Set<String> getLocalAETList() {
        if (!localAETList.isEmpty()) {
            return localAETList;
        }
        localAETList = CommonUtil.stringToList(localAET);
        return localAETList;
    }

    public boolean getDicomPersonName() {
        return dicomPersonName;
    }

    /**
     * The int tag is boxed to an Integer key, and an empty string is returned for a tag that has
     * no configured pattern.
     */
    public String getNonStrictSearchPattern(int tag) {
        return nonStrictSearchPattern.getOrDefault(tag, "");
    }

    /**
     * Builds the set on a call that finds the cache empty and returns the same set afterwards.
     */
    public Set<String> getBlacklistedSopClasses() {
        if (blacklistedSopClassesList.isEmpty()) {
            blacklistedSopClassesList = CommonUtil.stringToList(blacklistedSopClasses);
        }
        return blacklistedSopClassesList;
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

    /**
     * The forward API is always reported off and has no property to enable it; the document API
     * below works the same way.
     */
    @Override
    public boolean isForwardApiEnabled() {
        return false;
    }

    @Override
    public boolean isStorageApiEnabled() {
        return storageApiEnabled;
    }

    @Override
    public boolean isDocumentApiEnabled() {
        return false;
    }

    /**
     * Prints the cached localAETList and blacklistedSopClassesList, which stay empty until their
     * getters have been called, so the trace in init may show them empty.
     */
    @Override
    public String toString() {
        return "PluginConfiguration{" +
                "id='" + id + '\'' +
                ", localAET='" + localAET + '\'' +
                ", cFindLocalAET='" + cFindLocalAET + '\'' +
                ", remoteAET='" + remoteAET + '\'' +
                ", localAETList=" + localAETList +
                ", remoteHost='" + remoteHost + '\'' +
                ", remotePort=" + remotePort +
                ", studyLevelRequest=" + studyLevelRequest +
                ", defaultStartDate='" + defaultStartDate + '\'' +
                ", defaultEndDate='" + defaultEndDate + '\'' +
                ", strictSearchIsEnabled=" + strictSearchIsEnabled +
                ", multipleModalitySupport=" + multipleModalitySupport +
                ", searchCharset='" + searchCharset + '\'' +
                ", structureResultCharset='" + structureResultCharset + '\'' +
                ", cacheDir='" + cacheDir + '\'' +
                ", retryDelay=" + retryDelay +
                ", timeout=" + timeout +
                ", networkTimeout=" + networkTimeout +
                ", useSessionCache=" + useSessionCache +
                ", cMoveOptions=" + cMoveOptions +
                ", requestStructureInEveryLevel=" + requestStructureInEveryLevel +
                ", requestStructureInEveryLevelEqualInst=" + requestStructureInEveryLevelEqualInst +
                ", requestStructureInstanceLevelResultLimit=" + requestStructureInstanceLevelResultLimit +
                ", dicomPersonName=" + dicomPersonName +
                ", nonStrictSearchPattern=" + nonStrictSearchPattern +
                ", searchSymbols=" + searchSymbols +
                ", allowDuplicateObject=" + allowDuplicateObject +
                ", reportURL='" + reportURL + '\'' +
                ", maxConnections=" + maxConnections +
                ", blacklistedSopClasses=" + blacklistedSopClassesList +
                ", tagConfiguration=" + tagConfiguration +
                ", searchEscapeSpaceSymbol=" + searchEscapeSpaceSymbol +
                ", searchApiEnabled=" + searchApiEnabled +
                ", imageApiEnabled=" + imageApiEnabled +
                ", eventApiEnabled=" + eventApiEnabled +
                ", storageApiEnabled=" + storageApiEnabled +
                ", studyStructureCountersEnabled=" + studyStructureCountersEnabled +
                '}';
    }

    /**
     * The accepted values of allowDuplicateObject, matched by exact constant name; NO is the
     * default when the property is absent.
     */
    public enum AllowDuplicateMode {
        NO, KEEP, REPLACE
    }
}
