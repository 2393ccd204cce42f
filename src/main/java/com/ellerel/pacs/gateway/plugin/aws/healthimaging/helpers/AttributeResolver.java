/*
 * Maps a fixed set of DICOM tags to value types and reads their values from an image set's
 * attribute map, which is keyed by each tag's hex string. A static block fills the tag table once,
 * when the class loads. resolveValues walks the requested tags and stores each result on the
 * target element, using resolveValueByType for every tag. resolveValueByType picks a DataHelper
 * conversion from the tag's type, and tags outside the table resolve to null.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers;

import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.AttributeElement;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.Level;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.TagType;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.TagsSpec;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines how to resolve values of different tags
 */
public final class AttributeResolver {
    private static final Logger LOG = LoggerFactory.getLogger(AttributeResolver.class);
    /**
     * Written only by the static block below. DEFINED_TAGS is a read-only view over this same map,
     * so both give the same lookups.
     */
    private static final Map<Tags, TagsSpec> definedTags = new HashMap<>();
    /**
     * Maps each strict tag variant to its plain counterpart. It is filled in the static block.
     */
    private static final Map<Tags, Tags> strictTags = new HashMap<>();
    public static final Map<Tags, TagsSpec> DEFINED_TAGS;

    static {
        // Study-level tags use the two-argument TagsSpec. They carry only the value type, which
        // selects the conversion branch in resolveValueByType.
        definedTags.put(Tags.STUDY_DATE, new TagsSpec(Tags.STUDY_DATE, TagType.DATE));
        definedTags.put(Tags.STUDY_TIME, new TagsSpec(Tags.STUDY_TIME, TagType.TIME));
        definedTags.put(Tags.ACCESSION_NUMBER, new TagsSpec(Tags.ACCESSION_NUMBER, TagType.STRING));
        definedTags.put(Tags.STUDY_DESCRIPTION, new TagsSpec(Tags.STUDY_DESCRIPTION, TagType.STRING));
        definedTags.put(Tags.REFERRING_PHYSICIAN_NAME, new TagsSpec(Tags.REFERRING_PHYSICIAN_NAME, TagType.PERSON_NAME));
        definedTags.put(Tags.PATIENT_NAME, new TagsSpec(Tags.PATIENT_NAME, TagType.PERSON_NAME));
        definedTags.put(Tags.PATIENT_ID, new TagsSpec(Tags.PATIENT_ID, TagType.STRING));
        definedTags.put(Tags.PATIENT_BIRTH_DATE, new TagsSpec(Tags.PATIENT_BIRTH_DATE, TagType.DATE));
        definedTags.put(Tags.PATIENT_SEX, new TagsSpec(Tags.PATIENT_SEX, TagType.STRING));
        definedTags.put(Tags.ADDITIONAL_PATIENT_HISTORY, new TagsSpec(Tags.ADDITIONAL_PATIENT_HISTORY, TagType.STRING));
        definedTags.put(Tags.STUDY_INSTANCE_UID, new TagsSpec(Tags.STUDY_INSTANCE_UID, TagType.STRING));
        definedTags.put(Tags.STUDY_ID, new TagsSpec(Tags.STUDY_ID, TagType.STRING));
        definedTags.put(Tags.MODALITIES_IN_STUDY, new TagsSpec(Tags.MODALITIES_IN_STUDY, TagType.STRING));
        definedTags.put(Tags.REPORT, new TagsSpec(Tags.REPORT, TagType.STRING));

        // Modality is given both series and study level. Every other tag in this group carries a
        // single level.
        definedTags.put(Tags.MODALITY, new TagsSpec(Tags.MODALITY, TagType.STRING, Level.SERIES, Level.STUDY));
        definedTags.put(Tags.SERIES_DESCRIPTION, new TagsSpec(Tags.SERIES_DESCRIPTION, TagType.STRING, new Level[] {Level.SERIES}));
        definedTags.put(Tags.SERIES_NUMBER, new TagsSpec(Tags.SERIES_NUMBER, TagType.NUMBER, new Level[] { Level.SERIES }));
        definedTags.put(Tags.SERIES_INSTANCE_UID, new TagsSpec(Tags.SERIES_INSTANCE_UID, TagType.STRING, new Level[]{Level.SERIES}));
        definedTags.put(Tags.TRANSFER_SYNTAX_UID, new TagsSpec(Tags.TRANSFER_SYNTAX_UID, TagType.STRING, new Level[]{Level.IMAGE}));
        definedTags.put(Tags.SOP_CLASS_UID, new TagsSpec(Tags.SOP_CLASS_UID, TagType.STRING, new Level[]{Level.IMAGE}));
        definedTags.put(Tags.SOP_INSTANCE_UID, new TagsSpec(Tags.SOP_INSTANCE_UID, TagType.STRING, new Level[]{Level.IMAGE}));
        definedTags.put(Tags.BITS_STORED, new TagsSpec(Tags.BITS_STORED, TagType.NUMBER, new Level[]{Level.IMAGE}));
        definedTags.put(Tags.NUMBER_OF_FRAMES, new TagsSpec(Tags.NUMBER_OF_FRAMES, TagType.NUMBER, new Level[]{Level.IMAGE}));
        definedTags.put(Tags.INSTANCE_NUMBER, new TagsSpec(Tags.INSTANCE_NUMBER, TagType.NUMBER, new Level[]{Level.IMAGE}));

        definedTags.put(Tags.SOURCE_AE_TITLE, new TagsSpec(Tags.SOURCE_AE_TITLE, TagType.STRING, 0));
        definedTags.put(Tags.STUDY_RECEIVED_DATE, new TagsSpec(Tags.STUDY_RECEIVED_DATE, TagType.DATETIME, 0));

        strictTags.put(Tags.STRICT_PATIENT_ID, Tags.PATIENT_ID);
        strictTags.put(Tags.STRICT_ACCESSION_NUMBER, Tags.ACCESSION_NUMBER);
        strictTags.put(Tags.STRICT_PATIENT_NAME, Tags.PATIENT_NAME);

        // The public map is an unmodifiable view, so callers can read entries but cannot add or
        // replace them.
        DEFINED_TAGS = Collections.unmodifiableMap(definedTags);
    }

    private AttributeResolver() {
    }

    /**
     * Resolve values
     *
     * @param resultData               - element receiving the resolved attributes
     * @param imageSetsMetadataSummary - metadata fetched from AWS
     * @param fields                   - specifies which fields to extract
     * @param config                   - plugin configuration
     */
    public static void resolveValues(Element resultData, Map<String, AttributeElement> imageSetsMetadataSummary,
                                     Collection<Tags> fields, PluginConfiguration config) {
        // Each tag is resolved on its own. A tag missing from the table still gets an attribute
        // set on resultData, with a null value.
        for (Tags tag : fields) {
            // MODALITY is read from the MODALITIES_IN_STUDY entry of the metadata but stored under
            // the MODALITY key.
            if (tag.equals(Tags.MODALITY)) {
                resultData.setAttribute(tag, resolveValueByType(Tags.MODALITIES_IN_STUDY, imageSetsMetadataSummary, config));
            }
            else {
                resultData.setAttribute(tag, resolveValueByType(tag, imageSetsMetadataSummary, config));
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("Resolve tag:{}={}", tag, resultData.getAttribute(tag));
            }
            // Debug output covers only the description and modality tags, while trace output
            // covers every tag.
            if (LOG.isDebugEnabled() && (tag.equals(Tags.STUDY_DESCRIPTION) || tag.equals(Tags.MODALITY) || tag.equals(Tags.MODALITIES_IN_STUDY))) {
                LOG.debug("Resolve tag:{}={}", tag, resultData.getAttribute(tag));
            }
        }
    }

    public static Object resolveValueByType(Tags tag, Map<String, AttributeElement> imageSetsMetadataSummary,
                                            PluginConfiguration config) {
        // Tags missing from the table return null before any metadata lookup happens.
        if (!AttributeResolver.definedTags.containsKey(tag)) {
            LOG.debug("Tag is not supported. Hex: {}, Int: {}. Value resolving was skipped.", tag.getTagHexString(), tag.getTag());
            return null;
        }

        TagType valueType = AttributeResolver.DEFINED_TAGS.get(tag).getValueType();
        // The metadata map is looked up by the tag's hex string, so resolution depends on the
        // summary using the same key format.
        String valueTag = tag.getTagHexString();
        if (valueType == TagType.STRING) {
            // A missing element yields an empty string from DataHelper, not null.
            return DataHelper.getElementValueAsString(imageSetsMetadataSummary, valueTag);
        }
        else if (valueType == TagType.DATE) {
            // Only an 8-character value is reformatted, so YYYYMMDD becomes YYYY-MM-DD. Any other
            // length, including the empty string for a missing element, is returned unchanged.
            return DataHelper.formatDicomDate(DataHelper.getElementValueAsString(imageSetsMetadataSummary, valueTag));
        }
        else if (valueType == TagType.TIME) {
            return DataHelper.formatDicomTime(DataHelper.getElementValueAsString(imageSetsMetadataSummary, valueTag));
        }
        else if (valueType == TagType.DATETIME) {
            return DataHelper.formatDicomDatetime(DataHelper.getElementValueAsString(imageSetsMetadataSummary, valueTag));
        }
        else if (valueType == TagType.PERSON_NAME) {
            // When isDicomPersonName is true, the Alphabetic component is returned as stored, for
            // example A^B. Otherwise carets become spaces and the result is trimmed, giving A B.
            return DataHelper.getNameElement(imageSetsMetadataSummary, valueTag, config.isDicomPersonName());
        }
        else if (valueType == TagType.NUMBER) {
            String value = DataHelper.getElementValueAsString(imageSetsMetadataSummary, valueTag);
            if (!DataHelper.isEmpty(value)) {
                try {
                    // A decimal point selects Double, so "1.5" returns 1.5 while "12" returns
                    // Integer 12. Callers can therefore receive different boxed types for the same
                    // tag.
                    if (value.contains(".")) {
                        return Double.parseDouble(value);
                    }
                    else {
                        return Integer.parseInt(value);
                    }
                }
                catch (Exception ignored) {
                    // unparsable numbers fall back to 0
                }
            }
            // Missing, blank and unparsable values all resolve to Integer 0, so an absent value
            // cannot be told apart from a stored zero.
            return 0;
        }

        // Reached only by a TagType that has no branch above.
        return null;
    }

}
