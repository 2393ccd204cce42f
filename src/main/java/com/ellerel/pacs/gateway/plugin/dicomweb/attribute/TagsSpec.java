package com.ellerel.pacs.gateway.plugin.dicomweb.attribute;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Maps a result tag of the API to the DICOM tag its value is read from (or searched by), with the
 * value type, the levels it applies to, strictness and, for filters, the value.
 */
public class TagsSpec {

    /** Value tag of a spec that reads nothing. */
    public static final int INVALID_TAG = 0;

    private Tags resultTag;
    private int valueTag = INVALID_TAG;
    private TagType valueType = TagType.OBJECT;
    private Level[] level = {Level.STUDY};
    private boolean strict = false;
    private Object value = null;
    private Object messageMultipleValues;

    public TagsSpec(Tags resultTag) {
        this.resultTag = resultTag;
        setValueTag(resultTag.getTag());
    }

    public TagsSpec(Tags resultTag, TagType valueType) {
        this(resultTag);
        setValueType(valueType);
    }

    public TagsSpec(Tags resultTag, int valueTag) {
        this.resultTag = resultTag;
        setValueTag(valueTag);
    }

    public TagsSpec(Tags resultTag, TagType valueType, Level... level) {
        this(resultTag, valueType);
        setLevel(level);
    }

    public TagsSpec(Tags resultTag, TagType valueType, int valueTag) {
        this(resultTag, valueTag);
        setValueType(valueType);
    }

    /**
     * An unknown or empty name gives OBJECT, which takes the predefined type of the result tag.
     */
    public void setValueType(String valueType) {
        setValueType(TagType.getTypeByName(valueType));
    }

    public void setValueType(TagType valueType) {
        this.valueType = valueType == null ? TagType.OBJECT : valueType;
    }

    /**
     * Tags of the private group 0x444D are not DICOM tags of a dataset, so they read nothing.
     */
    public void setValueTag(int valueTag) {
        this.valueTag = (valueTag >> 16) == 0x444D ? INVALID_TAG : valueTag;
    }

    /**
     * Comma-separated level names; unknown names mean STUDY, and so does an empty text.
     */
    public void setLevel(String names) {
        Set<Level> levels = new LinkedHashSet<>();
        if (!CommonUtils.isEmpty(names)) {
            for (String name : names.split(",")) {
                if (!CommonUtils.isEmpty(name)) {
                    Level found = Level.getLevelByName(name.trim());
                    levels.add(found == null ? Level.STUDY : found);
                }
            }
        }
        level = levels.isEmpty() ? new Level[] {Level.STUDY} : levels.toArray(new Level[0]);
    }

    public void setLevel(Level... level) {
        this.level = level;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setMessageMultipleValues(Object messageMultipleValues) {
        this.messageMultipleValues = messageMultipleValues;
    }

    public Tags getResultTag() {
        return resultTag;
    }

    public int getValueTag() {
        return valueTag;
    }

    public String getValueTagHexString() {
        return Tags.getTagHexString(valueTag);
    }

    public TagType getValueType() {
        return valueType;
    }

    public Level[] getLevel() {
        return level;
    }

    public boolean hasLevel(Level level) {
        return Arrays.stream(this.level).anyMatch(l -> l == level);
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isValid() {
        return resultTag != null && valueTag != INVALID_TAG;
    }

    /**
     * The filter value as text; "" when there is none.
     */
    public String getValueString() {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * What to throw when the filter value holds several values (null allows them): a
     * UserFriendlyException or a message text.
     */
    public Object getMessageMultipleValues() {
        return messageMultipleValues;
    }

    /**
     * A copy that can be changed without touching the shared predefined or configured spec.
     */
    public TagsSpec copy() {
        TagsSpec item = new TagsSpec(resultTag, valueType, valueTag);
        item.setLevel(level);
        item.setStrict(strict);
        item.setValue(value);
        item.setMessageMultipleValues(messageMultipleValues);
        return item;
    }

    @Override
    public String toString() {
        return "{resultTag=" + resultTag + ", valueTag=" + getValueTagHexString() + ", valueType=" + valueType
                + ", level=" + Arrays.toString(level) + ", strict=" + strict + ", value=" + value + '}';
    }
}
