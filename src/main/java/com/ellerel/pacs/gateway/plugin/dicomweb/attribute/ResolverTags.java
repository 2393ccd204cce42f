/*
 * Holds two static tables that AttributeResolver inherits: default specs giving each known tag its
 * value type and levels, and a map from strict-search tag variants to the base tag they make
 * strict. AttributeResolver falls back to DEFINED_TAGS when the plugin configuration has no entry
 * for a tag. It uses strictTags to skip strict variants among result fields and to mark the
 * matching base filter as strict.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.attribute;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResolverTags {

    /**
     * Mutable backing map, so subclasses in this package can still change it, and DEFINED_TAGS,
     * being only a view, would show those changes.
     */
    protected final static Map<Tags, TagsSpec> definedTags;
    /**
     * Keys are strict variants, and values are the base tags whose filter spec gets
     * setStrict(true); for example, a STRICT_PATIENT_ID filter marks the PATIENT_ID filter as
     * strict.
     */
    protected final static Map<Tags, Tags> strictTags;

    public static final Map<Tags, TagsSpec> DEFINED_TAGS;

    static {
        definedTags = new HashMap<>();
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
        definedTags.put(Tags.NUMBER_OF_STUDY_RELATED_SERIES, new TagsSpec(Tags.NUMBER_OF_STUDY_RELATED_SERIES, TagType.NUMBER));
        definedTags.put(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, new TagsSpec(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, TagType.NUMBER));

        // Given two levels, so getTagsByLevel returns MODALITY for both a series and a study
        // request.
        definedTags.put(Tags.MODALITY, new TagsSpec(Tags.MODALITY, TagType.STRING, Level.SERIES, Level.STUDY));

        definedTags.put(Tags.SERIES_DESCRIPTION, new TagsSpec(Tags.SERIES_DESCRIPTION, TagType.STRING, Level.SERIES));
        definedTags.put(Tags.SERIES_NUMBER, new TagsSpec(Tags.SERIES_NUMBER, TagType.NUMBER, Level.SERIES));
        definedTags.put(Tags.SERIES_INSTANCE_UID, new TagsSpec(Tags.SERIES_INSTANCE_UID, TagType.STRING, Level.SERIES));

        definedTags.put(Tags.TRANSFER_SYNTAX_UID, new TagsSpec(Tags.TRANSFER_SYNTAX_UID, TagType.STRING, Level.IMAGE));
        definedTags.put(Tags.SOP_CLASS_UID, new TagsSpec(Tags.SOP_CLASS_UID, TagType.STRING, Level.IMAGE));
        definedTags.put(Tags.SOP_INSTANCE_UID, new TagsSpec(Tags.SOP_INSTANCE_UID, TagType.STRING, Level.IMAGE));
        definedTags.put(Tags.BITS_STORED, new TagsSpec(Tags.BITS_STORED, TagType.NUMBER, Level.IMAGE));
        definedTags.put(Tags.NUMBER_OF_FRAMES, new TagsSpec(Tags.NUMBER_OF_FRAMES, TagType.NUMBER, Level.IMAGE));
        definedTags.put(Tags.INSTANCE_NUMBER, new TagsSpec(Tags.INSTANCE_NUMBER, TagType.NUMBER, Level.IMAGE));

        // Not used on search terms, but on result attributes
        definedTags.put(Tags.SOURCE_AE_TITLE, new TagsSpec(Tags.SOURCE_AE_TITLE, TagType.STRING, TagsSpec.INVALID_TAG));
        // Built with INVALID_TAG, like the placeholder specs fieldTagsToSpec creates for unknown
        // tags.
        definedTags.put(Tags.STUDY_RECEIVED_DATE, new TagsSpec(Tags.STUDY_RECEIVED_DATE, TagType.DATETIME, TagsSpec.INVALID_TAG));

        strictTags = new HashMap<>();
        strictTags.put(Tags.STRICT_PATIENT_ID, Tags.PATIENT_ID);
        strictTags.put(Tags.STRICT_ACCESSION_NUMBER, Tags.ACCESSION_NUMBER);
        strictTags.put(Tags.STRICT_PATIENT_NAME, Tags.PATIENT_NAME);

        // Assigned last so the unmodifiable view wraps the fully populated map.
        DEFINED_TAGS = Collections.unmodifiableMap(definedTags);
    }

    /**
     * Package-private so AttributeResolver in the same package can extend it while other packages
     * cannot create instances.
     */
    ResolverTags() {
        // Not for instances, it is structure
    }

}
