/*
 * Maps API-level Tags to DICOM attribute descriptors and turns raw dataset values into typed
 * result values. A static table of built-in TagAttribute entries, which a configuration tag map
 * can override, supplies each Tags constant's DICOM tag, value type and query levels.
 * fieldTagsToAttributes and filterTagsToAttributes build ordered maps of copied descriptors for
 * requested return fields and for filters, handling strict-match aliases separately, and
 * getTagsByLevel narrows such a map to one level. resolveValues then reads each tag from either a
 * dcm4che2 or a garberex DicomObject, normalises it to a string, and converts it by value type
 * into the result Element.
 */
package com.ellerel.pacs.gateway.plugin.qr.attribute;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DDictBase;
import com.garberex.dicom.Person;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;
import com.ellerel.pacs.gateway.plugin.qr.PluginConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.dcm4che2.data.DicomObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttributeResolver {
    private static final Logger LOG = LoggerFactory.getLogger(AttributeResolver.class);
    /**
     * Built-in descriptors, filled once by the static block and keyed by each entry's own result
     * tag; entries created without a Level argument keep TagAttribute's default of STUDY only.
     */
    private static final Map<Tags, TagAttribute> definedTags = new HashMap<>();
    /**
     * Read-only view handed to callers; only this class can add to the backing map.
     */
    public static final Map<Tags, TagAttribute> DEFINED_TAGS = Collections.unmodifiableMap(definedTags);
    /**
     * Maps each strict-match alias to the ordinary tag it forces into strict matching; aliases are
     * never turned into descriptors themselves.
     */
    private static final Map<Tags, Tags> strictTags = new HashMap<>();

    static {
        definedTags.put(Tags.STUDY_DATE,
                new TagAttribute(Tags.STUDY_DATE, TagType.DATE, 0x00080020));
        definedTags.put(Tags.STUDY_TIME,
                new TagAttribute(Tags.STUDY_TIME, TagType.TIME, 0x00080030));
        definedTags.put(Tags.ACCESSION_NUMBER,
                new TagAttribute(Tags.ACCESSION_NUMBER, TagType.STRING, 0x00080050));
        definedTags.put(Tags.STUDY_DESCRIPTION,
                new TagAttribute(Tags.STUDY_DESCRIPTION, TagType.STRING, 0x00081030));
        definedTags.put(Tags.REFERRING_PHYSICIAN_NAME,
                new TagAttribute(Tags.REFERRING_PHYSICIAN_NAME, TagType.PERSON_NAME, 0x00080090));
        definedTags.put(Tags.PATIENT_NAME,
                new TagAttribute(Tags.PATIENT_NAME, TagType.PERSON_NAME, 0x00100010));
        definedTags.put(Tags.PATIENT_ID,
                new TagAttribute(Tags.PATIENT_ID, TagType.STRING, 0x00100020));
        definedTags.put(Tags.PATIENT_BIRTH_DATE,
                new TagAttribute(Tags.PATIENT_BIRTH_DATE, TagType.DATE, 0x00100030));
        definedTags.put(Tags.PATIENT_SEX,
                new TagAttribute(Tags.PATIENT_SEX, TagType.STRING, 0x00100040));
        definedTags.put(Tags.ADDITIONAL_PATIENT_HISTORY,
                new TagAttribute(Tags.ADDITIONAL_PATIENT_HISTORY, TagType.STRING, 0x001021B0));
        definedTags.put(Tags.STUDY_INSTANCE_UID,
                new TagAttribute(Tags.STUDY_INSTANCE_UID, TagType.STRING, 0x0020000D));
        definedTags.put(Tags.STUDY_ID,
                new TagAttribute(Tags.STUDY_ID, TagType.STRING, 0x00200010));
        definedTags.put(Tags.MODALITIES_IN_STUDY,
                new TagAttribute(Tags.MODALITIES_IN_STUDY, TagType.STRING, 0x00080061));
        definedTags.put(Tags.MODALITY,
                new TagAttribute(Tags.MODALITY, TagType.STRING, 0x00080060, Level.STUDY, Level.SERIES));
        definedTags.put(Tags.SERIES_DESCRIPTION,
                new TagAttribute(Tags.SERIES_DESCRIPTION, TagType.STRING, 0x0008103E, Level.SERIES));
        definedTags.put(Tags.SERIES_NUMBER,
                new TagAttribute(Tags.SERIES_NUMBER, TagType.NUMBER, 0x00200011, Level.SERIES));
        definedTags.put(Tags.SERIES_DATE,
                new TagAttribute(Tags.SERIES_DATE, TagType.DATE, 0x00080021, Level.SERIES));
        definedTags.put(Tags.SERIES_TIME,
                new TagAttribute(Tags.SERIES_TIME, TagType.TIME, 0x00080031, Level.SERIES));
        definedTags.put(Tags.SERIES_INSTANCE_UID,
                new TagAttribute(Tags.SERIES_INSTANCE_UID, TagType.STRING, 0x0020000E, Level.SERIES));
        definedTags.put(Tags.TRANSFER_SYNTAX_UID,
                new TagAttribute(Tags.TRANSFER_SYNTAX_UID, TagType.STRING, 0x00020010, Level.IMAGE));
        definedTags.put(Tags.SOP_CLASS_UID,
                new TagAttribute(Tags.SOP_CLASS_UID, TagType.STRING, 0x00080016, Level.IMAGE));
        definedTags.put(Tags.SOP_INSTANCE_UID,
                new TagAttribute(Tags.SOP_INSTANCE_UID, TagType.STRING, 0x00080018, Level.IMAGE));
        definedTags.put(Tags.BITS_STORED,
                new TagAttribute(Tags.BITS_STORED, TagType.NUMBER, 0x00280101, Level.IMAGE));
        definedTags.put(Tags.NUMBER_OF_FRAMES,
                new TagAttribute(Tags.NUMBER_OF_FRAMES, TagType.NUMBER, 0x00280008, Level.IMAGE));
        definedTags.put(Tags.INSTANCE_NUMBER,
                new TagAttribute(Tags.INSTANCE_NUMBER, TagType.NUMBER, 0x00200013, Level.IMAGE));
        // These two have no DICOM tag, so isValid is false and resolveValues fills them from a
        // null value instead of reading the dataset.
        definedTags.put(Tags.SOURCE_AE_TITLE,
                new TagAttribute(Tags.SOURCE_AE_TITLE, TagType.STRING, TagAttribute.INVALID_TAG, Level.STUDY, Level.SERIES));
        definedTags.put(Tags.STUDY_RECEIVED_DATE,
                new TagAttribute(Tags.STUDY_RECEIVED_DATE, TagType.STRING, TagAttribute.INVALID_TAG));
        definedTags.put(Tags.NUMBER_OF_STUDY_RELATED_SERIES,
                new TagAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, TagType.NUMBER, 0x00201206, Level.STUDY));
        definedTags.put(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES,
                new TagAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, TagType.NUMBER, 0x00201208, Level.STUDY));

        strictTags.put(Tags.STRICT_PATIENT_ID, Tags.PATIENT_ID);
        strictTags.put(Tags.STRICT_ACCESSION_NUMBER, Tags.ACCESSION_NUMBER);
        strictTags.put(Tags.STRICT_PATIENT_NAME, Tags.PATIENT_NAME);
    }

    private AttributeResolver() {
        // empty
    }

    /**
     * Returns a new, unordered map holding only entries whose levels include the given level; with
     * built-in entries, SERIES keeps MODALITY (STUDY and SERIES) and SERIES_DESCRIPTION but drops
     * PATIENT_ID, which is STUDY only. The input map is not changed.
     */
    public static Map<Tags, TagAttribute> getTagsByLevel(Level level, Map<Tags, TagAttribute> fields) {
        Map<Tags, TagAttribute> items = new HashMap<>();
        fields.forEach((tag, tagAttribute) -> {
            if (tagAttribute.hasLevel(level)) {
                items.put(tag, tagAttribute);
            }
        });
        return items;
    }

    /**
     * Writes one attribute per field into resultData under the field's map key. Invalid
     * descriptors skip the dataset and are converted from null, so a requested but unknown tag
     * still appears in the result, ending as 0 for NUMBER.
     */
    public static void resolveValues(Element resultData, Object dataset, Map<Tags, TagAttribute> fields, PluginConfiguration cfg) {
        for (Entry<Tags, TagAttribute> fieldTag : fields.entrySet()) {
            TagAttribute tagAttribute = fieldTag.getValue();
            if (!tagAttribute.isValid()) {
                resultData.setAttribute(fieldTag.getKey(), resolveValue(tagAttribute, null, cfg));
            } else {
                resultData.setAttribute(fieldTag.getKey(), resolveValue(fieldTag.getValue(), getTagValue(tagAttribute, dataset), cfg));
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace("Resolve tag:{}={}", tagAttribute.getResultTag(), resultData.getAttribute(fieldTag.getKey()));
            }
        }
    }

    /**
     * Returns null for any other dataset type and on any exception, which is logged. The dcm4che2
     * branch unwraps a single value to a String but otherwise returns the whole array, which may
     * be null or hold several values.
     */
    public static Object getTagValue(TagAttribute tagAttribute, Object dataset) {
        try {
            int tagValue = tagAttribute.getValueTag();
            if (dataset instanceof DicomObject) {
                DicomObject data = (DicomObject) dataset;
                String[] items = data.getStrings(tagValue);
                if (items != null && items.length == 1) {
                    return items[0];
                }
                return items;
            } else if (dataset instanceof com.garberex.dicom.DicomObject) {
                com.garberex.dicom.DicomObject data = (com.garberex.dicom.DicomObject) dataset;
                // Tags missing from the garberex dictionary are read by the separate group and
                // element numbers from CommonUtil.getSplitTag rather than by the combined tag.
                if (DDictBase.getEntry(tagValue) == null) {
                    int[] tagParts = CommonUtil.getSplitTag(tagValue);
                    return data.get_ge(tagParts[0], tagParts[1]);
                }
                return data.get(tagValue);
            }
            return null;
        } catch (Exception e) {
            LOG.error("Failed to get attribute value:{}", tagAttribute, e);
            return null;
        }
    }

    /**
     * Reduces the raw value to one string before typed conversion: person names are rebuilt per
     * configuration, dates take their DICOM string form, and anything else is trimmed via
     * toString.
     */
    public static Object resolveValue(TagAttribute tagAttribute, Object attribute, PluginConfiguration cfg) {
        String value = null;
        if (attribute != null) {
            if (attribute instanceof Person) {
                value = resolvePersonName((Person) attribute, cfg);
            } else if (attribute instanceof DDate) {
                value = ((DDate) attribute).toDICOMString().trim();
            } else if (attribute instanceof String[]) {
                // Values pass through a Set before joining with a backslash, so duplicates are
                // dropped and order is not fixed: {"CT","MR","CT"} gives "CT\MR" or "MR\CT".
                value = String.join("\\", Arrays.stream((String[]) attribute).collect(Collectors.toSet()));
            } else {
                value = attribute.toString().trim();
            }
        }
        return resolveValueByType(tagAttribute, value, cfg);
    }

    /**
     * With DICOM person names on, groups stay raw and are joined by '=', so alphabetic "A^B" with
     * only phonetic "C" yields "A^B==C", keeping the empty ideographic slot. With it off, carets
     * and '=' inside each group become spaces, groups are joined by spaces and the whole result is
     * trimmed.
     */
    private static String resolvePersonName(Person attribute, PluginConfiguration cfg) {
        boolean dicomPN = cfg.getDicomPersonName();
        String alphabeticName = getCleanPersonNameComponent(attribute.singleByteComponentGroup(), dicomPN);
        String ideographicName = getCleanPersonNameComponent(attribute.ideographicComponentGroup(), dicomPN);
        String phoneticName = getCleanPersonNameComponent(attribute.phoneticComponentGroup(), dicomPN);

        String separator = "=";
        if (!dicomPN) {
            separator = " ";
        }

        StringBuilder result = new StringBuilder();
        if (isNotEmptyPersonNameComponent(alphabeticName)) {
            result.append(CommonUtil.getString(alphabeticName));
        }

        boolean hasIdeographic = false;
        if (isNotEmptyPersonNameComponent(ideographicName)) {
            result.append(separator).append(CommonUtil.getString(ideographicName));
            hasIdeographic = true;
        }

        if (isNotEmptyPersonNameComponent(phoneticName)) {
            if (!hasIdeographic && !separator.equals(" ")) { // same as ideographic is missing but phoneticName is present
                result.append(separator);
            }
            result.append(separator).append(CommonUtil.getString(phoneticName));
        }

        // Only the non-DICOM form is trimmed, so a DICOM-form name with an empty alphabetic group
        // starts with the separator, e.g. "=X" for an ideographic-only name.
        if (!dicomPN) {
            return result.toString().trim();
        }
        return result.toString();
    }

    /**
     * Emptiness is always judged on the cleaned form, so a group made only of carets or '=' counts
     * as empty even in DICOM mode.
     */
    private static boolean isNotEmptyPersonNameComponent(String value) {
        return !getCleanPersonNameComponent(value, false).isEmpty();
    }

    /**
     * In DICOM mode the value comes back unchanged, possibly null; otherwise delimiters become
     * spaces and the ends are trimmed, so "A^B" becomes "A B".
     */
    private static String getCleanPersonNameComponent(String value, boolean dicomPN) {
        if (dicomPN) {
            return value;
        }
        return CommonUtil.getString(value).replaceAll("[\\^=]", " ").trim();
    }

    /**
     * Converts the normalised string by the descriptor's value type; OBJECT and any other type
     * return the string unchanged.
     */
    public static Object resolveValueByType(TagAttribute tagAttribute, String value, PluginConfiguration cfg) {
        TagType valueType = tagAttribute.getValueType();
        if (valueType == TagType.STRING) {
            return CommonUtil.getString(value);
        } else if (valueType == TagType.DATE) {
            return CommonUtil.reformatDate(value);
        } else if (valueType == TagType.TIME) {
            return CommonUtil.reformatTime(value);
        } else if (valueType == TagType.PERSON_NAME) {
            // Cleans again so a PERSON_NAME value that arrived as a plain string still loses its
            // delimiters when DICOM person names are off.
            return getCleanPersonNameComponent(value, cfg.getDicomPersonName());
        } else if (valueType == TagType.NUMBER) {
            value = CommonUtil.getString(value);
            if (!CommonUtil.isEmpty(value)) {
                try {
                    // A dot selects Double, else Integer: "12" gives 12 and "1.5" gives 1.5, while
                    // text that fails to parse, or an integer beyond int range, falls through to
                    // 0.
                    if (value.contains(".")) {
                        return Double.parseDouble(value);
                    } else {
                        return Integer.parseInt(value);
                    }
                } catch (Exception e) {
                    // empty
                }
            }
            return 0;
        }
        return value; // other
    }

    /**
     * Returns an insertion-ordered map of copied descriptors, preferring configuration over
     * built-in entries; fields unknown to Tags are dropped and strict aliases are skipped. A field
     * with no descriptor is kept as an invalid entry so it still appears in results. Copying keeps
     * type updates off the shared configuration and built-in objects; a repeated field overwrites
     * its entry but keeps its first position.
     */
    public static Map<Tags, TagAttribute> fieldTagsToAttributes(Collection<Tags> fields, PluginConfiguration config) {
        Map<Tags, TagAttribute> mappedTags = new LinkedHashMap<>();
        if (CommonUtil.isEmpty(fields)) {
            return mappedTags;
        }
        Map<Tags, TagAttribute> tagsConfig = config.getTagConfiguration();
        for (Tags item : fields) {
            Tags tag = Tags.getTagsByTag(item.getTag());
            if (tag != null) {
                if (strictTags.containsKey(tag)) {
                    continue; // skip strict tags
                }
                TagAttribute attribute = getAttributeByTag(tag, tagsConfig);
                if (attribute != null) {
                    TagAttribute copiedAttribute = attribute.copy();
                    updateTagType(copiedAttribute);
                    mappedTags.put(tag, copiedAttribute);
                    continue;
                }
                LOG.debug("Field tag {} not found in config or defined list - mark as invalid and result will be empty/null/0", tag);
                mappedTags.put(tag, new TagAttribute(tag, TagAttribute.INVALID_TAG));
                continue;
            }
            LOG.debug("Field tag {} not found in API", item);
        }
        LOG.trace("Mapped field tags:{}", mappedTags);
        return mappedTags;
    }

    /**
     * Configuration entries win over built-in ones; the result is null when neither knows the tag.
     */
    private static TagAttribute getAttributeByTag(Tags tag, Map<Tags, TagAttribute> tagsConfig) {
        TagAttribute attribute = tagsConfig.get(tag);
        if (attribute == null) {
            attribute = DEFINED_TAGS.get(tag);
        }
        return attribute;
    }

    /**
     * Each filter with a known descriptor and a non-blank value becomes a copied descriptor
     * carrying that value. Strict aliases are not mapped but mark their target tag strict, and the
     * global strict setting is applied afterwards, so when set it overrides the alias.
     */
    public static Map<Tags, TagAttribute> filterTagsToAttributes(Map<Tags, Object> filters, PluginConfiguration config) {
        Map<Tags, TagAttribute> mappedTags = new LinkedHashMap<>();
        if (CommonUtil.isEmpty(filters)) {
            return mappedTags;
        }
        Map<Tags, TagAttribute> tagsConfig = config.getTagConfiguration();
        // Collects the ordinary tags named by strict aliases; it shadows the static field, which
        // is reached through the class name below.
        Set<Tags> strictTags = new HashSet<>();
        for (Entry<Tags, Object> item : filters.entrySet()) {
            Tags tag = Tags.getTagsByTag(item.getKey().getTag());
            if (tag != null) {
                if (AttributeResolver.strictTags.containsKey(tag)) {
                    strictTags.add(AttributeResolver.strictTags.get(tag));
                    continue;
                }
                setFilterData(item, mappedTags, getAttributeByTag(tag, tagsConfig), tag);
                continue;
            }
            LOG.debug("Filter tag {}={} not found in API", item.getKey(), item.getValue());
        }
        // Runs after the loop so target descriptors are already mapped; an alias whose target
        // filter is absent or was skipped has no effect.
        updateStrictAttributes(mappedTags, strictTags, config.getStrictSearchIsEnabled());
        LOG.trace("Mapped filters tags:{}", mappedTags);
        return mappedTags;
    }

    /**
     * Skips filters without a descriptor, with a blank value, or whose descriptor has no usable
     * DICOM tag; only valid copies reach mappedTags.
     */
    private static void setFilterData(Entry<Tags, Object> item, Map<Tags, TagAttribute> mappedTags, TagAttribute attribute, Tags tag) {
        if (attribute == null) {
            LOG.debug("Filter tag {} not found in config or defined list - skipping", tag);
            return;
        }
        if (isEmptyValue(item.getValue())) {
            LOG.debug("Filter tag {}={} value is empty - skipping", tag, item.getValue());
            return;
        }
        TagAttribute copiedAttribute = attribute.copy();
        copiedAttribute.setValue(item.getValue());
        updateTagType(copiedAttribute);
        if (copiedAttribute.isValid()) {
            mappedTags.put(tag, copiedAttribute);
        } else {
            LOG.warn("Filter tag {}={} perhaps not configured - skipping", tag, item.getValue());
        }
    }

    /**
     * With strict null, aliases alone decide; with true or false, every alias target present is
     * set to that value, so STRICT_PATIENT_ID with a global false leaves PATIENT_ID non-strict.
     */
    private static void updateStrictAttributes(Map<Tags, TagAttribute> mappedTags, Set<Tags> strictTags, Boolean strict) {
        strictTags.forEach(tag -> { // strict mode for patient id,name, accession number
            TagAttribute attribute = mappedTags.get(tag);
            if (attribute != null) {
                attribute.setStrict(true);
            }
        });
        if (strict != null) { // update strict mode by global config
            AttributeResolver.strictTags.values().forEach(tag -> {
                TagAttribute attribute = mappedTags.get(tag);
                if (attribute != null) {
                    attribute.setStrict(Boolean.TRUE.equals(strict));
                }
            });
        }
    }

    /**
     * Gives an untyped (OBJECT) descriptor the type of the built-in entry for the same result tag,
     * so a configured STUDY_DATE without a type becomes DATE; with no built-in entry it stays
     * OBJECT.
     */
    private static void updateTagType(TagAttribute tagAttribute) {
        if (tagAttribute.getValueType() == TagType.OBJECT) {
            TagAttribute attribute = DEFINED_TAGS.get(tagAttribute.getResultTag());
            if (attribute != null) {
                tagAttribute.setValueType(attribute.getValueType());
            }
        }
    }

    /**
     * Picks the DICOM tag to query from the given map, then the built-in table, then the
     * constant's own tag number; a descriptor that is found but invalid yields INVALID_TAG rather
     * than falling back.
     */
    public static int getValueTag(Map<Tags, TagAttribute> fieldsTags, Tags tag) {
        TagAttribute tagAttribute = fieldsTags.get(tag);
        if (tagAttribute == null) {
            tagAttribute = DEFINED_TAGS.get(tag);
        }
        if (tagAttribute == null) {
            return tag.getTag();
        }
        return tagAttribute.getValueTag();
    }

    /**
     * Null and whitespace-only values are treated alike via toString, so a blank string filter is
     * dropped.
     */
    public static boolean isEmptyValue(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * Formats each entry as "TAG=details", or just "TAG" when the descriptor's toString is empty,
     * and returns an empty list for an empty map.
     */
    public static Collection<String> printMap(Map<Tags, TagAttribute> tags) {
        Collection<String> result = new ArrayList<>();
        if (CommonUtil.isEmpty(tags)) {
            return result;
        }
        tags.forEach((tag, item) -> {
            String value = tag.toString();
            String val = item.toString();
            if (!val.isEmpty()) {
                result.add(value + "=" + val);
            } else {
                result.add(value);
            }
        });
        return result;
    }
}
