package com.ellerel.pacs.gateway.plugin.dicomweb.attribute;

import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.AttributeElement;
import com.ellerel.pacs.gateway.plugin.dicomweb.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.DicomDateAndTime;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared methods to resolve search terms and configuration 
 * and create Element from dataset attributes.
 *
 */
public final class AttributeResolver extends ResolverTags {

    private static final Logger LOG = LoggerFactory.getLogger(AttributeResolver.class);

    private AttributeResolver() {
        // Static methods only, not for instances
    }

    /**
     * Get set of tags (tags/configuration) which match expected generic patient/study/serie/image level.
     * 
     * @param level Get tags by specific level
     * @param fields Field tags specification 
     * @return Map of tag and configuration spec
     */
    public static Map<Tags, TagsSpec> getTagsByLevel(Level level, Map<Tags, TagsSpec> fields) {
        // HashMap does not keep the order of fields.
        Map<Tags, TagsSpec> items = new HashMap<>();
        fields.forEach((tag, tagsSpec) -> {
            if (tagsSpec.hasLevel(level))
                items.put(tag, tagsSpec);
        });
        return items;
    }

    /**
     * Get simple data values from attributes or use defaults when item is invalid.
     * 
     * @param resultData Result element to add attributes
     * @param dataset Dataset from Dicom level
     * @param fields Field tags specification 
     * @param config Plugin configurations
     */
    public static void resolveValues(Element resultData, Map<String, AttributeElement> dataset, Map<Tags, TagsSpec> fields, PluginConfiguration config) {
        // Default empty data set for missing/unconfigured attributes
        Map<String, AttributeElement> datasetEmpty = new HashMap<>(0);
        for (Map.Entry<Tags, TagsSpec> item : fields.entrySet()) {
            TagsSpec tagsSpec = item.getValue();
            Tags tag = item.getKey();
            // An invalid spec reads from the empty map, so the result is the type's empty value,
            // for example 0 for NUMBER.
            if (!tagsSpec.isValid())
                // Resolve invalid which return empty value based on type
                resultData.setAttribute(tag, resolveValueByType(tagsSpec, datasetEmpty, config));
            else
                resultData.setAttribute(tag, resolveValueByType(tagsSpec, dataset, config));
            // The guard skips the extra attribute lookup when trace logging is off.
            if (LOG.isTraceEnabled())
                LOG.trace("Resolve tag:{}={}, level={}", tag, resultData.getAttribute(tag), tagsSpec.getLevel());
        }
    }

    public static Object resolveValueByType(TagsSpec tagsSpec, Map<String, AttributeElement> dataset, PluginConfiguration config) {
        TagType valueType = tagsSpec.getValueType();
        String valueTag = tagsSpec.getValueTagHexString();
        if (valueType == TagType.STRING) {
            return AttributesUtils.getElementValueAsString(dataset, valueTag);
        } else if (valueType == TagType.DATE) {
            return DicomDateAndTime.formatDicomDate(AttributesUtils.getElementValueAsString(dataset, valueTag));
        } else if (valueType == TagType.TIME) {
            return DicomDateAndTime.formatDicomTime(AttributesUtils.getElementValueAsString(dataset, valueTag));
        } else if (valueType == TagType.DATETIME) {
            return DicomDateAndTime.formatDicomDatetime(AttributesUtils.getElementValueAsString(dataset, valueTag));
        } else if (valueType == TagType.PERSON_NAME) {
            return AttributesUtils.getNameElement(dataset, valueTag, config.getDicomPersonName());
        } else if (valueType == TagType.NUMBER) {
            String value = AttributesUtils.getElementValueAsString(dataset, valueTag);
            if (!CommonUtils.isEmpty(value)) {
                // Unparsable numbers are logged and fall back to 0
                try {
                    // "12.5" gives Double 12.5 and "12" gives Integer 12; "1e3" or "3000000000"
                    // (beyond int range) make parseInt throw and fall through to 0.
                    if (value.contains("."))
                        return Double.parseDouble(value);
                    else
                        return Integer.parseInt(value);
                } catch (Exception e) {
                    LOG.warn("Cannot parse number value {}={} - use 0", valueTag, value, e);
                }
            }
            // An empty value yields Integer 0, not null.
            return 0;
        }
        // Any other type, such as OBJECT left unresolved by updateTagType, yields null.
        return null;
    }

    /**
     * Create tags spec with related configuration spec or default attribute
     * 
     * {@code Map<Tags,TagsSpec>}
     * @param fields Field tags from Dicom tag
     * @param config Plugin configuration
     * @return Tags spec with configurations and defaults
     */
    public static Map<Tags, TagsSpec> fieldTagsToSpec(Collection<Tags> fields, PluginConfiguration config) {
        // LinkedHashMap keeps the request order of fields; a repeated tag keeps its first position
        // and takes the last spec.
        Map<Tags, TagsSpec> mappedTags = new LinkedHashMap<>();
        if (CommonUtils.isEmpty(fields))
            return mappedTags;
        Map<Tags, TagsSpec> tagsConfig = config.getTagConfiguration();
        for (Tags item : fields) {
            Tags tag = Tags.getTagsByTag(item.getTag());
            if (tag != null) {
                // Strict variants only switch matching mode for search filters and are never
                // returned as result fields.
                if (strictTags.containsKey(tag))
                    continue;
                TagsSpec attribute = getAttributeByTag(tag, tagsConfig);
                if (attribute != null) {
                    // Copy origin tag and update type before use
                    TagsSpec attributeCopy = attribute.copy();
                    // The type change lands on the copy, so the shared entry in tagsConfig or
                    // DEFINED_TAGS keeps its OBJECT type.
                    updateTagType(attributeCopy);
                    mappedTags.put(tag, attributeCopy);
                } else {
                    LOG.debug("Field tag {} not found in config or predefined list - mark as invalid and result will be empty/null/0", tag);
                    // The field is kept so it still appears in the result; resolveValues resolves
                    // it against an empty dataset.
                    mappedTags.put(tag, new TagsSpec(tag, TagsSpec.INVALID_TAG));
                }
            } else
                LOG.debug("Field tag {} not found in API", item);
        }
        LOG.trace("Mapped field tags:{}", mappedTags);
        return mappedTags;
    }

    /**
     * Configuration takes precedence over the predefined spec for the same tag.
     */
    private static TagsSpec getAttributeByTag(Tags tag, Map<Tags, TagsSpec> tagsConfig) {
        TagsSpec attribute = tagsConfig.get(tag);
        if (attribute == null)
            attribute = DEFINED_TAGS.get(tag);
        return attribute;
    }

    /**
     * Create field tags specification with configuration and add only valid tags
     * 
     * @param filters Map of filters from request (tags/values)
     * @param config Plugin configuration
     * @param updateItem Optional callback to adjust each filter spec
     * @return Tags spec with configuration
     */
    public static Map<Tags, TagsSpec> filterTagsToSpec(Map<Tags, Object> filters, PluginConfiguration config, Consumer<TagsSpec> updateItem) {
        Map<Tags, TagsSpec> mappedTags = new LinkedHashMap<>();
        if (CommonUtils.isEmpty(filters))
            return mappedTags;
        Map<Tags, TagsSpec> tagsConfig = config.getTagConfiguration();
        // This local set shadows the inherited strictTags map, so the map is named through
        // ResolverTags below; the set collects base tags, such as PATIENT_ID, whose strict variant
        // was requested.
        Set<Tags> strictTags = new HashSet<>();
        for (Map.Entry<Tags, Object> item : filters.entrySet()) {
            Tags tag = Tags.getTagsByTag(item.getKey().getTag());
            if (tag != null) {
                if (ResolverTags.strictTags.containsKey(tag)) {
                    strictTags.add(ResolverTags.strictTags.get(tag));
                    continue;
                }
                // if filters contain inapplicable  tag we can simply skip it
                setFilterData(item, mappedTags, getAttributeByTag(tag, tagsConfig), tag, updateItem);
            } else
                LOG.debug("Filter tag {}={} not found in API", item.getKey(), item.getValue());
        }
        // This must run after the loop because it only flags specs already in mappedTags; a strict
        // variant whose base tag has no usable filter value changes nothing.
        updateStrictSpec(mappedTags, strictTags, config);
        LOG.trace("Mapped filters tags:{}", mappedTags);
        return mappedTags;
    }

    private static void setFilterData(Map.Entry<Tags, Object> item, Map<Tags, TagsSpec> mappedTags, TagsSpec attribute, Tags tag, Consumer<TagsSpec> updateItem) {
        if (attribute == null) {
            LOG.debug("Filter tag {} not found in config or predefined list - skip", tag);
            return;
        }
        // Whitespace-only values are skipped so they never become a search term.
        if (isEmptyValue(item.getValue())) {
            LOG.debug("Filter {}={} value is empty - skip", tag, item.getValue());
            return;
        }
        // Copy for update type and resolver lambda for additional/strict
        TagsSpec attributeCopy = attribute.copy();
        // Set filter value
        attributeCopy.setValue(item.getValue());
        updateTagType(attributeCopy);
        if (updateItem != null)
            updateItem.accept(attributeCopy);
        // Validity is checked after the callback, so updateItem can drop a filter by making its
        // spec invalid.
        if (attributeCopy.isValid()) {
            mappedTags.put(tag, attributeCopy);
        } else {
            LOG.warn("Filter {}={} perhaps not configured - skip", tag, item.getValue());
        }
    }

    private static void updateStrictSpec(Map<Tags, TagsSpec> mappedTags, Set<Tags> strictTags, PluginConfiguration config) {
        // Mark attributes as strict
        strictTags.forEach(tag -> {
            TagsSpec attribute = mappedTags.get(tag);
            if (attribute != null)
                attribute.setStrict(true);
        });

        // Mark as strict the tags listed in configuration other strict tags
        mappedTags.forEach((tag, attribute) -> {
            // The result tag and the value tag are both checked, so a configured remapping of the
            // value tag still matches the list.
            if (config.getOtherStrictSearchTags().contains(attribute.getResultTag().getTag()) || config.getOtherStrictSearchTags().contains(attribute.getValueTag()))
                attribute.setStrict(true);
        });

        // Overwrite strict with settings - all terms wildcard or exact
        Boolean strict = config.getStrictSearchIsEnabled();
        if (strict != null) {
            ResolverTags.strictTags.values().forEach(tag -> {
                TagsSpec attribute = mappedTags.get(tag);
                if (attribute != null)
                    attribute.setStrict(Boolean.TRUE.equals(strict));
            });
        }
    }

    private static void updateTagType(TagsSpec tagsSpec) {
        // OBJECT takes its type from DEFINED_TAGS by result tag; tags not defined there stay
        // OBJECT.
        if (tagsSpec.getValueType() == TagType.OBJECT) {
            TagsSpec attribute = DEFINED_TAGS.get(tagsSpec.getResultTag());
            if (attribute != null)
                tagsSpec.setValueType(attribute.getValueType());
        }
    }

    /**
     * Get value tag hex string defined in configuration from request tag value
     * 
     * @param tag Requested tag in search
     * @param fieldsTags Configuration spec field tags 
     * @return Tag hex string or initial tag hex
     */
    public static String getTagHexString(Map<Tags, TagsSpec> fieldsTags, Tags tag) {
        // Lookup order is the given spec map, then DEFINED_TAGS, then the tag's own hex string.
        TagsSpec spec = fieldsTags.get(tag);
        if (spec == null)
            spec = DEFINED_TAGS.get(tag);
        if (spec == null)
            return tag.getTagHexString();
        else
            return spec.getValueTagHexString();
    }

    /**
     * Any object counts as empty if its toString is blank, so " " is empty while 0 is not.
     */
    public static boolean isEmptyValue(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

}
