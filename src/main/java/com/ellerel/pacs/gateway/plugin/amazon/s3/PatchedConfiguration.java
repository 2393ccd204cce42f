/*
 * Holds a storage's string settings and fills {name} placeholders in their values from
 * request-time StorageConfiguration entries. Callers add settings with putValue, then call
 * patchWith. patchWith scans each value with PlaceholderParser and replaces custom1 to custom10
 * with the supplied value or the placeholder's default. It leaves {study}, {series} and {image} as
 * they are, and throws for any other name. Replacements for setting keys listed in
 * encodedPlaceholderSettings are URL-encoded. Patched values overwrite the stored ones, so later
 * getValue calls see the result. Supplied entries that no setting referenced are logged as a
 * warning.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.StorageConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.PlaceholderParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatchedConfiguration {
    private static final Logger LOG = LoggerFactory.getLogger(PatchedConfiguration.class);
    /**
     * Maps each setting name to its value; patchWith overwrites values in place.
     */
    private final Map<String, String> configuration = new HashMap<>();
    /**
     * The only names that may be supplied through StorageConfiguration or filled from a default;
     * filled in the constructor.
     */
    private final List<String> namesOfPlaceholders = new ArrayList<>();
    /**
     * These placeholders are skipped during patching and stay in the value literally.
     */
    private static final List<String> ignoredPlaceholders = Arrays.asList("study", "series", "image");
    private final String storage;
    private final Set<String> encodedPlaceholderSettings;

    public PatchedConfiguration(final String storage) {
        this(storage, Set.of());
    }

    public PatchedConfiguration(final String storage, final Set<String> encodedPlaceholderSettings) {
        namesOfPlaceholders.add("custom1");
        namesOfPlaceholders.add("custom2");
        namesOfPlaceholders.add("custom3");
        namesOfPlaceholders.add("custom4");
        namesOfPlaceholders.add("custom5");
        namesOfPlaceholders.add("custom6");
        namesOfPlaceholders.add("custom7");
        namesOfPlaceholders.add("custom8");
        namesOfPlaceholders.add("custom9");
        namesOfPlaceholders.add("custom10");
        this.storage = storage;
        // A copy, so later changes to the caller's set do not affect encoding.
        this.encodedPlaceholderSettings = new HashSet<>(encodedPlaceholderSettings);
    }

    public PatchedConfiguration putValue(final String name, final String value) {
        configuration.put(name, value);
        return this;
    }

    public PatchedConfiguration patchWith(final ExtraParameters extra) {
        final Optional<Map<String, Patch>> patches = getPatchingMap(extra);
        // put on a key that already exists replaces its value without structurally changing the
        // HashMap, so iterating entrySet while writing back does not fail.
        for (final Map.Entry<String, String> config : configuration.entrySet()) {
            final PlaceholderParser parser = new PlaceholderParser();
            boolean changed = false;
            String line = config.getValue();
            // findFrom locates the next placeholder at or after startOffset, and the scan resumes
            // at continueFrom. For "a/{custom1}/b" with custom1=x, the placeholder spans 2..10,
            // the line becomes "a/x/b", and the scan resumes at 3. Inserted text is therefore
            // never rescanned.
            for (int startOffset = 0; parser.findFrom(startOffset, line); ) {
                final Patched singleResult = patchFoundPlaceholder(line, parser, patches, config, extra);
                if (singleResult.value != null) {
                    line = singleResult.value;
                    changed = true;
                }
                startOffset = singleResult.continueFrom;
            }
            // A value is written back only when at least one placeholder was replaced; the log
            // shows both the old and the new text.
            if (changed) {
                LOG.debug("Storage '{}': patched parameter '{}' from '{}' to '{}'",
                        storage, config.getKey(), config.getValue(), line);
                configuration.put(config.getKey(), line);
            }
        }
        if (patches.isPresent()) {
            // Collects the supplied entries that no placeholder consumed in any setting. The
            // mapping through namesOfPlaceholders returns the same name, because patch keys are
            // already members of that list.
            final List<String> unusedDynParameters = patches.get().entrySet().stream()
                    .filter(p -> !p.getValue().wasUsed)
                    .map(p -> namesOfPlaceholders.stream().filter(e -> e.equals(p.getKey())).toList().get(0))
                    .toList();
            if (!unusedDynParameters.isEmpty()) {
                LOG.warn("Storage '{}': the following StorageConfiguration entries from ExtraParameters were not referenced: {}",
                        storage, unusedDynParameters);
            }
        }
        return this;
    }

    public String getValue(final String name) {
        return configuration.get(name);
    }

    public Map<String, String> getCustomHeaderAsMap(final String name) {
        return customHeadersToMap(configuration.get(name), name);
    }

    private Optional<Map<String, Patch>> getPatchingMap(final ExtraParameters extra) {
        LOG.debug("Storage '{}': got ExternalParameters {}", storage, extra);
        // A null extra or a missing STORAGE_CONFIGURATION gives no patches, so custom placeholders
        // can then only be filled from defaults.
        final StorageConfiguration cfg = (extra == null) ? null
                : (StorageConfiguration) extra.getParameter(ExtraParameters.Parameter.STORAGE_CONFIGURATION);
        // An empty parameter list counts as no configuration. Unknown names are logged and dropped
        // without aborting, and a repeated name keeps its last value.
        if ((cfg != null) && !cfg.getParameters().isEmpty()) {
            final Map<String, Patch> patches = new LinkedHashMap<>();
            for (final StorageConfiguration.Parameter e : cfg.getParameters()) {
                final String param = e.getName();
                if (namesOfPlaceholders.contains(param)) {
                    patches.put(param, new Patch(e.getValue(), false));
                } else {
                    logErrorAboutUnknownParameter(param);
                }
            }
            return Optional.of(patches);
        }
        LOG.debug("Storage '{}': nonfunctional StorageConfiguration {}", storage, cfg);
        return Optional.empty();
    }

    private void logErrorAboutUnknownParameter(final String param) {
        // The guard avoids building the dump when error logging is off.
        if (LOG.isErrorEnabled()) {
            LOG.error("Storage '{}': StorageConfiguration in ExtraParameters contains an unknown parameter {}",
                    storage, DataUtil.getDump(param));
        }
    }

    private Patched patchFoundPlaceholder(final String line, final PlaceholderParser parser, final Optional<Map<String, Patch>> patches,
                                          final Map.Entry<String, String> config, final ExtraParameters extra) {
        final String placeholder = parser.getPlaceholderName();
        // An ignored placeholder leaves the line unchanged (null value), and the scan moves just
        // past its closing index.
        if (ignoredPlaceholders.contains(placeholder)) {
            return new Patched(null, parser.getEndsAt() + 1);
        }
        if (namesOfPlaceholders.contains(placeholder)) {
            // A supplied value takes precedence over a default. Marking it used keeps it out of
            // the unused-entries warning.
            if (patches.isPresent() && patches.get().containsKey(placeholder)) {
                final Patch patch = patches.get().get(placeholder);
                patch.wasUsed = true;
                final String replacement = encodeIfNeeded(config.getKey(), patch.value);
                return new Patched(replaceIn(line, parser.getStartsAt(), parser.getEndsAt(), replacement), parser.getStartsAt() + replacement.length());
            }
            final String defaultValue = parser.getDefaultValue();
            if (defaultValue != null) {
                final String replacement = encodeIfNeeded(config.getKey(), defaultValue);
                return new Patched(replaceIn(line, parser.getStartsAt(), parser.getEndsAt(), replacement), parser.getStartsAt() + replacement.length());
            }
            // The lookup returns the placeholder name itself, because it was just found in the
            // list.
            final String dynParameter = namesOfPlaceholders.stream().filter(e -> e.equals(placeholder))
                    .toList().get(0);
            LOG.error("Dynamic value for placeholder {{}} is required in configuration parameter '{}' "
                            + "but '{}' is missing in ExtraParameters {}",
                    placeholder, config.getKey(), dynParameter, extra);
            // Throwing aborts patchWith, but settings written back earlier in the loop stay
            // patched.
            throw new AmazonS3PluginException("Storage '" + storage + "': placeholder {"
                    + placeholder + "} has no default value, and a dynamic value was not provided");
        }
        // Any name outside both lists is a configuration error, not something to leave in place.
        throw new AmazonS3PluginException("Storage '" + storage + "': unrecognized placeholder {"
                + placeholder + "} in configuration parameter '" + config.getKey() + "'");
    }

    private String encodeIfNeeded(final String configKey, final String value) {
        // Encoding is chosen by setting key, not by placeholder. With the key listed, "a b/c"
        // becomes "a+b%2Fc" under form encoding.
        if (!encodedPlaceholderSettings.contains(configKey)) {
            return value;
        }
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * from and to are inclusive indices of the placeholder, so the tail starts at to + 1.
     */
    private String replaceIn(final String line, final int from, final int to, final String with) {
        String result = "";
        if (from > 0) {
            result = result + line.substring(0, from);
        }
        return result + with + line.substring(to + 1);
    }

    /**
     * Parses "Name: value|Other: value" into a map, splitting each segment only at its first ": ".
     * For example, "X-A: 1|X-B: b: c" gives X-A=1 and X-B="b: c". An empty string gives an empty
     * map, a segment without ": " (including an empty one from "||") throws, and a repeated name
     * keeps its last value.
     */
    public static Map<String, String> customHeadersToMap(final String value, final String name) {
        final Map<String, String> result = new HashMap<>();
        if (!value.isEmpty()) {
            for (final String single : value.split("\\|")) {
                final String[] parts = single.split(": ", 2);
                if (parts.length != 2) {
                    throw new AmazonS3PluginException("Incorrect syntax of parameter '" + name + "': '" + value + "'");
                }
                result.put(parts[0], parts[1]);
            }
        }
        return result;
    }

    /**
     * A supplied placeholder value, plus whether any placeholder has consumed it.
     */
    private static class Patch {
        private final String value;
        private boolean wasUsed;

        public Patch(final String value, final boolean wasUsed) {
            this.value = value;
            this.wasUsed = wasUsed;
        }
    }

    /**
     * The result of one placeholder: the rewritten line, or null if unchanged, and the offset
     * where scanning resumes.
     */
    private static class Patched {
        private final String value;
        private final int continueFrom;

        public Patched(final String value, final int continueFrom) {
            this.value = value;
            this.continueFrom = continueFrom;
        }
    }
}
