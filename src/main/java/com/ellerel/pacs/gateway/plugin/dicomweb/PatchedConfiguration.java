package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.StorageConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.PlaceholderParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A copy of part of the plugin configuration,
 * patchable from {@link com.ellerel.gateway.sdk.common.model.StorageConfiguration StorageConfiguration}.
 * From StorageConfiguration, takes only DICOMWEB_CUSTOM_* parameters and substitutes their values into the
 * placeholders named in {@link #namesOfParamsAndPlaceholders}.
 * Some other placeholders are ignored, and unknown placeholders cause an error if found inside our parameters.
 * All stored string configuration parameters are patched.
 */
public class PatchedConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(PatchedConfiguration.class);
    private final Map<String, String> configuration = new HashMap<>();
    /**
     * Shared by all instances and refilled with the same pairs by every constructor, so repeated
     * construction leaves it unchanged.
     */
    private final static Map<String, String> namesOfParamsAndPlaceholders = new HashMap<>();
    private final static List<String> ignoredPlaceholders = Arrays.asList("study", "series", "image", "frameId");
    private final String storage;

    public PatchedConfiguration(String storage) {
        // Parameters are supplied through {@link #putValue}, so this class does not need to know
        // anything about plugin configuration fields and can be reused
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_1", "custom1");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_2", "custom2");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_3", "custom3");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_4", "custom4");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_5", "custom5");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_6", "custom6");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_7", "custom7");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_8", "custom8");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_9", "custom9");
        namesOfParamsAndPlaceholders.put("DICOMWEB_CUSTOM_10", "custom10");
        this.storage = storage;
    }

    /**
     * Adds a value to the configuration; each value will be patched by {@link #patchWith}.
     * After a call to {@link #patchWith}, the stored value is replaced with the patched one,
     * and {@link #getValue(String)} returns it from then on.
     * @param parameter Name (used later to get its value)
     * @param value value, will be patched if relevant
     * @return this
     */
    public PatchedConfiguration putValue (String parameter, String value) {
        this.configuration.put(parameter, value);
        return this;
    }

    /**
     * Executes parameter patching
     * @param extra ExtraParameters, potentially having plugin values, unpacked from an instance of
     *              com.ellerel.gateway.sdk.common.model.StorageConfiguration
     * @return this
     */
    public PatchedConfiguration patchWith (ExtraParameters extra) {

        var patches = getPatchingMap(extra); // may either return a set of names and values, or return isEmpty()
        for(Map.Entry<String, String> param : configuration.entrySet()) {
            PlaceholderParser parser = new PlaceholderParser();
            int nextStart = 0;
            boolean doReplace = false;
            var patchedValue = param.getValue();
            if(patchedValue != null) {
                // a double-braced frameId is treated as the plain placeholder
                patchedValue = patchedValue.replace("{{frameId}}", "{frameId}");
            }
            // referenced config entries in patchedValue are substituted, without scanning inside the inserted values
            while (parser.findFrom(nextStart, patchedValue)) {
                // Each call either substitutes one placeholder or skips it, and moves nextStart
                // forward. Substituted text is therefore never rescanned for placeholders.
                Patched patchingResult = patchFoundPlaceholder(patchedValue, parser, patches, param, extra);
                if(patchingResult.value != null) {
                    doReplace = true;
                    patchedValue = patchingResult.value;
                }
                nextStart = patchingResult.continueFrom;
            }
            if(doReplace) {
                LOG.debug("Storage '{}': patched parameter '{}' from '{}' to '{}'",
                        storage, param.getKey(), param.getValue(), patchedValue);
                // Putting to a key that already exists is not a structural change, so this does
                // not break the ongoing entrySet iteration.
                this.configuration.put(param.getKey(), patchedValue);
            }
        }
        if(patches.isPresent()) {
            var unusedDynParameters = patches.get().entrySet().stream()
                    // customN as found in ExtraParameters, mapped back to DICOMWEB_CUSTOM_N
                    .filter(patch -> !patch.getValue().wasUsed)
                    .map(patch -> namesOfParamsAndPlaceholders.entrySet().stream()
                            .filter(name -> name.getValue().equals(patch.getKey()))
                            .map(Map.Entry::getKey)
                            .toList().get(0))
                    .toList();
            if(!unusedDynParameters.isEmpty()) {
                LOG.warn("Storage '{}': the following StorageConfiguration entries from ExtraParameters were not " +
                                "referenced: {}", storage, unusedDynParameters);
            }
        }
        return this;
    }

    /**
     * @param name configuration parameter name, as given to {@link #putValue}
     * @return the value. If {@link #patchWith} was called, the value returned is already patched
     */
    public String getValue (String name) {
        return this.configuration.get(name);
    }

    /**
     * @param name to get from (see {@link #getValue})
     * @return the key-value map of the matching configuration field
     */
    public Map<String,String> getCustomHeaderAsMap(String name) {
        // The parameter must have been put with a non-null value, because customHeadersToMap calls
        // isEmpty on it.
        return customHeadersToMap(this.configuration.get(name), name);
    }

    // Dynamic value, with a flag used to report values that were never referenced
    private static class Patch {
        private final String value;
        private boolean wasUsed;

        public Patch(String value, boolean wasUsed) {
            this.value = value;
            this.wasUsed = wasUsed;
        }
    }

    /**
     * @return Optional Map of dynamically supplied patching values by their placeholder names
     */
    private Optional<Map<String,Patch>> getPatchingMap (ExtraParameters extraParameters) {
        LOG.debug("Storage '{}': got ExternalParameters {}", storage, extraParameters);
        var storageConfig = extraParameters == null ? null :
                (StorageConfiguration) extraParameters.getParameter(ExtraParameters.Parameter.STORAGE_CONFIGURATION);
        if(storageConfig == null || storageConfig.getParameters().isEmpty()) {
            LOG.trace("Storage '{}': nonfunctional StorageConfiguration {}", storage, storageConfig);
            return Optional.empty();
        }
        Map<String,Patch> map = new LinkedHashMap<>();
        for (StorageConfiguration.Parameter parameter : storageConfig.getParameters()) {
            String param = parameter.getName();
            // If dynamic parameter does not have a known placeholder, no point to check if that is required
            String placeholder = namesOfParamsAndPlaceholders.get(param);
            if (placeholder != null) {
                // If a parameter name repeats, the later value wins. Unknown names are only
                // logged, while an unknown placeholder inside a value throws.
                map.put(placeholder, new Patch(parameter.getValue(), false));
            } else {
                logErrorAboutUnknownParameter(param);
            }
        }
        return Optional.of(map);
    }

    private void logErrorAboutUnknownParameter (String param) {
        if (LOG.isErrorEnabled()) {
            LOG.error ("Storage '{}': StorageConfiguration in ExtraParameters contains an unknown parameter {}", storage, CommonUtils.getDump(param));
        }
    }

    private static class Patched {
        private final String value; // patched value, or null if not replaced
        private final int continueFrom; // do not rescan already matched placeholders

        public Patched(String value, int continueFrom) {
            this.value = value;
            this.continueFrom = continueFrom;
        }
    }

    private Patched patchFoundPlaceholder (String patchedValue,
                                           PlaceholderParser parser,
                                           Optional<Map<String,Patch>> patches,
                                           Map.Entry<String, String> param,
                                           ExtraParameters extraParameters)
    {
        String placeholder = parser.getPlaceholderName();
        // If a placeholder was found, a single further change in a single value may occur,
        // marking the new position where further scanning may begin
        if (ignoredPlaceholders.contains(placeholder)) {
            // Ignored placeholders stay verbatim. For example, {study} at 0..6 resumes scanning at
            // 7.
            return new Patched(null, parser.getEndsAt() + 1);
        }
        // Any other brace placeholder must be one of custom1..custom10.
        if (!namesOfParamsAndPlaceholders.containsValue(placeholder)) {
            throw new DicomWebPluginException("Storage '" + this.storage + "': unrecognized placeholder {" + placeholder + "} in configuration parameter '" + param.getKey() + "'");
        }
        // A dynamic value takes precedence over the placeholder's default value.
        if (patches.isPresent() && patches.get().containsKey(placeholder)) {
            Patch found = patches.get().get(placeholder);
            found.wasUsed = true;
            return new Patched(
                    replaceIn(patchedValue, parser.getStartsAt(), parser.getEndsAt(), found.value),
                    parser.getStartsAt() + found.value.length());
        }
        // No dynamic value: fall back to the default value given in the placeholder
        String defVal = parser.getDefaultValue();
        if (defVal != null) {
            return new Patched(
                    replaceIn(patchedValue, parser.getStartsAt(), parser.getEndsAt(), defVal),
                    parser.getStartsAt() + defVal.length());
        }
        // Cannot be empty, since containsValue passed above.
        var dynParameter = namesOfParamsAndPlaceholders.entrySet().stream()
                .filter(name -> name.getValue().equals(placeholder))
                .map(Map.Entry::getKey)
                .toList().get(0);
        LOG.error("Dynamic value for placeholder {{}} is required in configuration parameter '{}' but '{}' is missing " +
                        "in ExtraParameters {}", placeholder, param.getKey(), dynParameter, extraParameters);
        throw new DicomWebPluginException("Storage '" + this.storage + "': placeholder {" + placeholder + "} has no default value, and a dynamic value was not provided");
    }

    /**
     * candidateEnd is the inclusive index of the closing brace. Example: "a{custom1}b" with start
     * 1, end 9 and replacement "X" gives "aXb".
     */
    private String replaceIn (String original, int replaceStart, int candidateEnd, String replacement) {
        String part = "";
        if(replaceStart > 0) {
            part = original.substring(0, replaceStart);
        }
        part += replacement;
        part += original.substring(candidateEnd + 1);
        return part;
    }

    /**
     * Parses custom request headers given as "Name: value" entries separated by |
     * @param value the separated format, not null, may be empty
     * @param name of corresponding parameter, just for exceptions
     * @return Key-value copy of any set of custom request headers, may be empty
     */
    public static Map<String,String> customHeadersToMap (String value, String name) {
        Map<String,String> result = new HashMap<>();
        if(!value.isEmpty()) {
            // The pipe is escaped because split takes a regex. split drops trailing empty strings,
            // so a final "|" is accepted, but "||" in the middle yields an empty entry and throws.
            String[] headers = value.split("\\|");
            for(String header : headers) {
                // The limit of 2 lets header values contain ": ". For example, "X-A: 1|X-B: a: b"
                // gives X-A=1 and X-B="a: b". A repeated header name keeps its last value.
                String[] comps = header.split(": ", 2);
                if (comps.length != 2) {
                    throw new DicomWebPluginException("Incorrect syntax of parameter '" + name + "': '" + value + "'");
                }
                result.put(comps[0], comps[1]);
            }
        }
        return result;
    }
}
