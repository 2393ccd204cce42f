/*
 * Value types a tag can be converted to, each with one or more names matched case-insensitively
 * when a type is read from configuration text.
 */
package com.ellerel.pacs.gateway.plugin.qr.attribute;

import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;

import java.util.Arrays;

public enum TagType {
    NUMBER("number"),
    STRING("string"),
    DATE("date"),
    TIME("time"),
    PERSON_NAME("person_Name", "personName"),
    OBJECT("object")
    ;

    private final String[] name;

    TagType(String ... name) {
        this.name = name;
    }

    /**
     * Returns the first constant with any name matching ignoring case, or null for empty or
     * unknown names; TagAttribute turns that null into OBJECT.
     */
    public static TagType getTypeByName(String name) {
        if (!CommonUtil.isEmpty(name)) {
            for (TagType item : TagType.values()) {
                if (Arrays.stream(item.getName()).anyMatch(n -> n.equalsIgnoreCase(name))) {
                    return item;
                }
            }
        }
        return null;
    }

    public String[] getName() {
        return name;
    }

    /**
     * Gives the constant name, not a configuration name.
     */
    @Override
    public String toString() {
        return name();
    }

}
