/*
 * Describes how one API tag maps onto a DICOM attribute: the result tag, the DICOM tag to read or
 * query, the value type, the query levels, a strict-match flag and, for filters, the filter value.
 * Constructors go through the setters so the group-based invalid rule and the null-type default
 * always apply. copy gives AttributeResolver a new descriptor to change per request, and isValid
 * gates both dataset reads and filter use.
 */
package com.ellerel.pacs.gateway.plugin.qr.attribute;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class TagAttribute {
    /**
     * Zero means no DICOM tag: isValid rejects it and the compact toString omits it.
     */
    public static final int INVALID_TAG = 0x00000000;

    private static final Logger LOG = LoggerFactory.getLogger(TagAttribute.class);
    @Setter
    private Tags resultTag;
    /**
     * Defaults are no DICOM tag, OBJECT type, STUDY level only, non-strict and no value.
     */
    private int valueTag = INVALID_TAG;
    private TagType valueType = TagType.OBJECT;
    private Level[] level = {Level.STUDY};
    @Setter
    private boolean strict = false;
    @Setter
    private Object value = null;

    /**
     * Uses the constant's own tag number as the DICOM tag, leaving type OBJECT and level STUDY.
     */
    public TagAttribute(Tags resultTag) {
        setResultTag(resultTag);
        setValueTag(resultTag.getTag());
    }

    public TagAttribute(Tags resultTag, int valueTag) {
        setResultTag(resultTag);
        setValueTag(valueTag);
    }

    public TagAttribute(Tags resultTag, TagType valueType, int valueTag) {
        setResultTag(resultTag);
        setValueType(valueType);
        setValueTag(valueTag);
    }

    public TagAttribute(Tags resultTag, TagType valueType, int valueTag, Level ...level) {
        setResultTag(resultTag);
        setValueType(valueType);
        setValueTag(valueTag);
        setLevel(level);
    }

    /**
     * Matches any of a type's names ignoring case, so "personName" and "PERSON_NAME" both give
     * PERSON_NAME; empty or unknown names fall back to OBJECT.
     */
    public void setValueType(String valueType) {
        this.valueType = TagType.getTypeByName(valueType);
        if (this.valueType == null) {
            this.valueType = TagType.OBJECT;
        }
    }

    public void setValueType(TagType valueType) {
        this.valueType = valueType;
        if (this.valueType == null) {
            this.valueType = TagType.OBJECT;
        }
    }

    /**
     * The group is the first four characters of Tags.getTagHexString, parsed as hex.
     */
    public void setValueTag(int valueTag) {
        if (Integer.parseInt(Tags.getTagHexString(valueTag).substring(0, 4), 16) == 0x4445) { // tags in group 0x4445 are treated as invalid
            this.valueTag = INVALID_TAG;
        } else {
            this.valueTag = valueTag;
        }
    }

    /**
     * Parses a comma list such as "study, series", trimming each name; unknown names become STUDY,
     * duplicates are removed, and empty or null input leaves STUDY only.
     */
    public void setLevel(String name) {
        Set<String> values = new HashSet<>();
        if (!CommonUtil.isEmpty(name)) {
            if (name.contains(",")) {
                values.addAll(Arrays.asList(name.split(",")));
            } else {
                values.add(name);
            }
            values.removeIf(CommonUtil::isEmpty);
        }

        level = values.stream()
                .map(item -> {
                    Level found = Level.getLevelByName(item.trim());
                    if (found == null) {
                        return Level.STUDY;
                    }
                    return found;
                })
                .distinct()
                .toArray(Level[]::new);

        if (level.length == 0) {
            level = new Level[]{Level.STUDY};
        }
    }

    public void setLevel(Level level) {
        this.level = new Level[]{level};
    }

    /**
     * Stores the array as given, so a call with no arguments leaves no levels and hasLevel then
     * returns false for every level.
     */
    public void setLevel(Level ...level) {
        this.level = level;
    }

    public boolean hasLevel(Level level) {
        return Arrays.stream(this.level)
                .anyMatch(l -> level == l);
    }

    public boolean isValid() {
        return resultTag != null && valueTag != INVALID_TAG;
    }

    public String getValueString() {
        return CommonUtil.getString(value);
    }

    public boolean isEmptyValue() {
        return CommonUtil.getString(value).isEmpty();
    }

    /**
     * The copy shares the level array instance, but setLevel replaces rather than edits it, so
     * setters on the copy leave the original unchanged.
     */
    public TagAttribute copy() {
        TagAttribute item = new TagAttribute(resultTag, valueType, valueTag, level);
        item.setStrict(strict);
        item.setValue(value);
        return item;
    }

    /**
     * At trace level this is a full dump; otherwise a compact form used by printMap: the value,
     * then the hex DICOM tag in parentheses when it differs from the result tag's number, then
     * strict=true when set. It can be empty.
     */
    @Override
    public String toString() {
        if (LOG.isTraceEnabled()) {
            String levels = "null";
            if (level != null) {
                levels = Arrays.toString(level);
            }
            return "{" +
                    "resultTag=" + resultTag +
                    ", valueTag=" + valueTag + "(" + Tags.getTagHexString(valueTag) + ")" +
                    ", valueType='" + valueType + '\'' +
                    ", value=" + value +
                    ", level=" + levels +
                    ", strict='" + strict + '\'' +
                    '}';
        }
        String val = "";
        if (!isEmptyValue()) {
            val += value;
        }
        if ((resultTag.getTag() != valueTag) && (valueTag != INVALID_TAG)) {
            val += "(" + Tags.getTagHexString(valueTag) + ")";
        }
        if (strict) {
            if (!val.isEmpty()) {
                val += ", ";
            }
            val += "strict=" + strict;
        }
        return val;
    }
}
