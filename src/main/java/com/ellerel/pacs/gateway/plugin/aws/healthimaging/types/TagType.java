package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

import java.util.Arrays;

/**
 * The {@code TagType} enum defines various types of DICOM tags used in the AWS HealthImaging plugin.
 *
 * <p>Each type represents a different data format commonly found in medical imaging metadata,
 * such as DATE, TIME, STRING, and others. Enum values map to standard tag formats and names used
 * across DICOM fields.
 *
 * <p>Example:
 * <pre>
 *   TagType type = TagType.getTypeByName("datetime");
 *   if (type == TagType.DATETIME) {
 *       // handle datetime type
 *   }
 * </pre>
 */
public enum TagType {

    /**
     * Represents a date value type.
     */
    DATE("date"),

    /**
     * Represents a time value type.
     */
    TIME("time"),

    /**
     * Represents a datetime value type, combining date and time.
     */
    DATETIME("datetime"),

    /**
     * Represents a person name value type.
     */
    PERSON_NAME("person_Name", "personName"),

    /**
     * Represents a general string value type.
     */
    STRING("string"),

    /**
     * Represents a numeric value type.
     */
    NUMBER("number"),

    /**
     * Represents a generic object type.
     */
    OBJECT("object");

    /**
     * Names associated with the tag type.
     */
    private final String[] name;

    /**
     * Constructor for TagType enum constants.
     *
     * @param name one or more name strings associated with this tag type
     */
    TagType(String... name) {
        // Varargs lets one constant carry several accepted spellings; every constant here has at
        // least one.
        this.name = name;
    }

    /**
     * Returns the name(s) associated with this tag type.
     *
     * @return an array of name strings
     */
    public String[] getName() {
        return name;
    }

    /**
     * Returns the {@code TagType} corresponding to the given name string.
     *
     * <p>If the input name is null or empty, returns {@code null}.
     * If no matching tag type is found, returns {@code null}.
     *
     * @param name name to search for
     * @return matching {@code TagType}, or {@code null} if none found
     */
    public static TagType getTypeByName(final String name) {
        // Null or empty input skips the loop and returns null; TagsSpec.setValueType turns that
        // null into OBJECT.
        if (!DataHelper.isEmpty(name)) {
            for (TagType item : values()) {
                // The match ignores case, so "DateTime" gives DATETIME, and PERSON_NAME accepts
                // both "person_Name" and "personName". No spelling is shared between constants, so
                // the declaration order does not change the result.
                if (Arrays.stream(item.getName()).anyMatch(n -> n.equalsIgnoreCase(name))) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the name of the enum constant as a string.
     *
     * @return the enum constant name
     */
    @Override
    public String toString() {
        // Returns the constant name, e.g. "PERSON_NAME", which getTypeByName still accepts because
        // the match ignores case.
        return name();
    }
}
