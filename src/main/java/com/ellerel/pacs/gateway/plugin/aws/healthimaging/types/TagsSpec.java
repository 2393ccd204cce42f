package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@code TagsSpec} class encapsulates a mapping between a result DICOM tag and a value DICOM tag,
 * along with its expected value type and hierarchical level.
 *
 * <p>This class allows specification of how values from one DICOM tag map to another tag in results,
 * depending on the type and hierarchical level.</p>
 *
 * <p>Example usage:</p>
 * <pre>
 *   TagsSpec spec = new TagsSpec(resultTag, TagType.PERSON_NAME, Level.SERIES);
 * </pre>
 */
public class TagsSpec {
    private static final Logger LOG = LoggerFactory.getLogger(TagsSpec.class);

    /** Value indicating an invalid DICOM tag. */
    public static final int INVALID_TAG = 0;

    /** The result DICOM tag where the mapped value will be stored. */
    private Tags resultTag;

    /** The DICOM tag from which the value is read. */
    private int valueTag = INVALID_TAG;

    /** The expected type of the value tag, default is OBJECT. */
    private TagType valueType = TagType.OBJECT;

    /** Hierarchical levels where this mapping applies, default is STUDY. */
    private Level[] level = { Level.STUDY };

    /** Indicates if this tag mapping is strict. */
    private boolean strict = false;

    /** The actual value associated with the tag. */
    private Object value = null;

    /** Message used when multiple values are found or expected. */
    private Object messageMultipleValues;

    /**
     * Constructs a TagsSpec with the given result tag,
     * using the same tag as the value tag and default other fields.
     *
     * @param resultTag the DICOM tag to set as result
     */
    public TagsSpec(final Tags resultTag) {
        // The value is read from the result tag itself. resultTag must be non-null because
        // getTag() is called on it.
        setResultTag(resultTag);
        setValueTag(resultTag.getTag());
    }

    /**
     * Constructs a TagsSpec with the given result tag and value type,
     * using the same tag as the value tag, default level and strict.
     *
     * @param resultTag the DICOM tag to set as result
     * @param valueType the expected type of the value
     */
    public TagsSpec(final Tags resultTag, final TagType valueType) {
        setResultTag(resultTag);
        setValueTag(resultTag.getTag());
        setValueType(valueType);
    }

    /**
     * Constructs a TagsSpec with the given result tag and value tag,
     * using default value type, level, and strict.
     *
     * @param resultTag the DICOM tag to set as result
     * @param valueTag  the DICOM tag to set as value tag
     */
    public TagsSpec(final Tags resultTag, final int valueTag) {
        // The value tag is given separately. A null resultTag does not fail here, but isValid()
        // then returns false.
        setResultTag(resultTag);
        setValueTag(valueTag);
    }

    /**
     * Constructs a TagsSpec with the given result tag, value type, and levels,
     * using the same tag as the value tag and default strict.
     *
     * @param resultTag the DICOM tag to set as result
     * @param valueType the expected type of the value
     * @param level     one or more hierarchical levels where this mapping applies
     */
    public TagsSpec(final Tags resultTag, final TagType valueType, final Level... level) {
        setResultTag(resultTag);
        setValueTag(resultTag.getTag());
        setValueType(valueType);
        setLevel(level);
    }

    /**
     * Constructs a TagsSpec with the given result tag, value type, and value tag,
     * using default level and strict.
     *
     * @param resultTag the DICOM tag to set as result
     * @param valueType the expected type of the value
     * @param valueTag  the DICOM tag to set as value tag
     */
    public TagsSpec(final Tags resultTag, final TagType valueType, final int valueTag) {
        setResultTag(resultTag);
        setValueTag(valueTag);
        setValueType(valueType);
    }

    /** Set the expected type of the value tag by string.
     *
     * @param valueType  the expected type of the value
     */
    public void setValueType(final String valueType) {
        // An unknown or empty name falls back to OBJECT. Both setters do this, so valueType is
        // never null after construction.
        this.valueType = TagType.getTypeByName(valueType);
        if (this.valueType == null) {
            this.valueType = TagType.OBJECT;
        }
    }

    /** Set the expected type of the value tag.
     *
     * @param valueType  the expected type of the value
     */
    public void setValueType(final TagType valueType) {
        this.valueType = valueType;
        if (this.valueType == null) {
            this.valueType = TagType.OBJECT;
        }
    }

    /** Set the DICOM tag from which the value is read.
     * Tags in group 0x444D are stored as invalid.
     *
     * @param valueTag the DICOM tag from where the value read
     */
    public void setValueTag(final int valueTag) {
        // The shift keeps only the group number. Example: 0x444D0010 >> 16 is 0x444D, so every
        // element in that group is stored as INVALID_TAG and isValid() returns false. Groups at or
        // above 0x8000 shift to negative values and never match.
        if ((valueTag >> 16) == 0x444D) {
            this.valueTag = INVALID_TAG;
        } else {
            this.valueTag = valueTag;
        }
    }

    /** Set the result DICOM tag where the mapped value will be stored.
     *
     * @param resultTag the DICOM tag where the mapped value will be stored
     */
    public void setResultTag(final Tags resultTag) {
        this.resultTag = resultTag;
    }

    /**
     * Set the hierarchical level(s) for this tag mapping via a comma-separated string.
     * Unknown level names map to STUDY; if the string is empty, defaults to STUDY level.
     *
     * @param name comma-separated string of level names
     */
    public void setLevel(final String name) {
        // The set drops repeated names, e.g. "series,series" keeps one. The resulting array
        // follows HashSet order, not input order.
        Set<String> values = new HashSet<>();
        if (!DataHelper.isEmpty(name)) {
            if (name.contains(",")) {
                values.addAll(Arrays.asList(name.split(",")));
            } else {
                values.add(name);
            }
            values.removeIf(DataHelper::isEmpty);
        }

        // A name that getLevelByName does not resolve becomes STUDY. distinct() then collapses
        // several such names into a single STUDY.
        level = values.stream()
                .map(item -> {
                    Level lev = Level.getLevelByName(item.trim());
                    if (lev == null) {
                        return Level.STUDY;
                    } else {
                        return lev;
                    }
                })
                .distinct()
                .toArray(Level[]::new);
        // Empty input, or input made only of empty items, leaves no levels; STUDY is restored so
        // the array is never empty.
        if (level.length == 0) {
            level = new Level[] {Level.STUDY};
        }
    }

    /** Set hierarchical level for this tag mapping.
     *
     * @param level the hierarchical level where this mapping applies
     */
    public void setLevel(final Level level) {
        this.level = new Level[] {level};
    }

    /** Set hierarchical level(s) for this tag mapping.
     *
     * @param level one or more hierarchical levels where this mapping applies
     */
    public void setLevel(final Level... level) {
        // The caller's array is kept as passed, so later changes to that array are seen by this
        // spec.
        this.level = level;
    }

    /** Set whether this tag mapping is strict.
     *
     * @param strict is the tag mapping strict
     */
    public void setStrict(final boolean strict) {
        this.strict = strict;
    }

    /** Set the message to use for multiple values.
     *
     * @param messageMultipleValues message to use for multiple values
     */
    public void setMessageMultipleValues(final Object messageMultipleValues) {
        this.messageMultipleValues = messageMultipleValues;
    }

    /** Get the expected type of the value tag.
     *
     * @return type of value tag
     */
    public TagType getValueType() {
        return valueType;
    }

    /** Get the value tag number.
     *
     * @return value tag number
     */
    public int getValueTag() {
        return valueTag;
    }

    /** Get the value tag number as hex.
     *
     * @return value tag number as hex
     */
    public String getValueTagHexString() {
        return Tags.getTagHexString(valueTag);
    }

    /** Get the result DICOM tag where the mapped value will be stored.
     *
     * @return result tag
     */
    public Tags getResultTag() {
        return resultTag;
    }

    /** Get hierarchical levels where this mapping applies.
    *
    * @return array of levels
    */
    public Level[] getLevel() {
        return level;
    }

    /** Check if this tag mapping has the specified hierarchical level.
     *
     * @param level the hierarchical level to look for
     * @return true if the mapping applies at the given level
     */
    public boolean hasLevel(Level level) {
        // Identity comparison is enough because Level values are enum constants.
        return Arrays.stream(this.level).anyMatch(l -> level == l);
    }

    /** Get whether this tag mapping is strict.
     *
     * @return is the tag mapping strict
     */
    public boolean isStrict() {
        return strict;
    }

    /**
     * Validates the TagsSpec instance.
     * It should have both resultTag and valueTag set to valid values.
     *
     * @return true if the TagsSpec is valid, false otherwise
     */
    public boolean isValid() {
        // INVALID_TAG covers both an explicit 0 and any tag rejected by setValueTag.
        return resultTag != null && valueTag != INVALID_TAG;
    }

    /** Get the value associated with the tag as an object.
     *
     * @return value as an object
     */
    public Object getValue() {
        return value;
    }

    /** Get the value associated with the tag as a string representation.
     *
     * @return value as a string or empty if value is null
     */
    public String getValueString() {
        // Any value prints through String.valueOf, so a value whose string form is "" counts as
        // empty, the same as null.
        if (value != null) {
            return String.valueOf(value);
        } else {
            return "";
        }
    }

    /** Check if the value associated with the tag is empty.
     *
     * @return is the value empty
     */
    public boolean isEmptyValue() {
        return getValueString().isEmpty();
    }

    /** Set the value associated with the tag.
     *
     * @param value value to set
     */
    public void setValue(final Object value) {
        this.value = value;
    }

    /** Get the message used for multiple values.
     *
     * @return message for multiple values
     */
    public Object getMessageMultipleValues() {
        return messageMultipleValues;
    }

    /**
     * Creates a copy of the current Tag Specification instance.
     * Fields are copied shallowly, so the level array and value are shared with the original.
     *
     * @return a new instance of Tag Specification with the same field values.
     */
    public TagsSpec copy() {
        // valueTag passes through setValueTag again; it was already filtered, so the copy keeps
        // the same number.
        TagsSpec item = new TagsSpec(resultTag, valueType, valueTag);
        // A Level[] argument selects the varargs overload, so the copy shares this spec's level
        // array.
        item.setLevel(level);
        item.setStrict(strict);
        item.setValue(value);
        item.setMessageMultipleValues(messageMultipleValues);
        return item;
    }

    /**
     * Returns a string representation of this TagsSpec for debugging or logging.
     * If trace logging is enabled, returns detailed tag mapping info.
     * Otherwise returns a simplified string with value and tag info.
     */
    @Override
    public String toString() {
        // The trace form lists every field. The short form below shows only the value, a differing
        // source tag and strictness.
        if (LOG.isTraceEnabled()) {
            String levels = "null";
            if (level != null) {
                levels = Arrays.toString(level);
            }
            return "{"
                    + "resultTag=" + resultTag
                    + ", valueTag=" + valueTag + "(" + Tags.getTagHexString(valueTag) + ")"
                    + ", valueType='" + valueType + '\''
                    + ", value=" + value
                    + ", level=" + levels
                    + ", strict='" + strict + '\''
                    + ", messageMultipleValues=" + messageMultipleValues
                    + '}';
        }

        String val = "";
        if (!isEmptyValue()) {
            val += value;
        }
        // The source tag is shown only when it differs from the result tag and is valid. Example:
        // value "ABC", different tag, strict gives "ABC(<hex of valueTag>), strict=true".
        if ((resultTag == null || resultTag.getTag() != valueTag) && (valueTag != INVALID_TAG)) {
            val += "(" + Tags.getTagHexString(valueTag) + ")";
        }
        if (strict) {
            // The separator is added only when something precedes it, so a spec with an empty
            // value that is only strict prints "strict=true".
            if (!val.isEmpty()) {
                val += ", ";
            }
            val += "strict=" + strict;
        }
        return val;
    }
}
