package com.ellerel.pacs.gateway.plugin.dicomweb.attribute;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Arrays;

/**
 * How a tag value is read and formatted; configured as {@code columns.<name>.type}.
 */
public enum TagType {
    DATE("date"),
    TIME("time"),
    DATETIME("datetime"),
    PERSON_NAME("person_Name", "personName"),
    STRING("string"),
    NUMBER("number"),
    OBJECT("object");

    private final String[] name;

    TagType(String... name) {
        this.name = name;
    }

    /**
     * Case-insensitive; null for an empty or unknown name.
     */
    public static TagType getTypeByName(String name) {
        if (!CommonUtils.isEmpty(name)) {
            for (TagType item : values()) {
                if (Arrays.stream(item.name).anyMatch(n -> n.equalsIgnoreCase(name.trim()))) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name();
    }
}
