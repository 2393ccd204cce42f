/*
 * Maps each print medium constant to a spaced text form, such as CLEAR_FILM to CLEAR FILM. Jackson
 * reads that text case-insensitively through forValue and writes it through toValue.
 */
package com.ellerel.meddream.print.model.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

public enum MediumTypeOptions {
    PAPER("PAPER"),
    CLEAR_FILM("CLEAR FILM"),
    BLUE_FILM("BLUE FILM"),
    MAMMO_CLEAR_FILM("MAMMO CLEAR FILM"),
    MAMMO_BLUE_FILM("MAMMO BLUE FILM");

    @Getter
    private final String name;

    private MediumTypeOptions(String name) {
        this.name = name;
    }

    @JsonCreator
    public static MediumTypeOptions forValue(String value) {
        // Text that matches no constant, including null, returns null instead of throwing.
        for (MediumTypeOptions v : values()) {
            if (v.getName().equalsIgnoreCase(value)) {
                return v;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    @JsonValue
    public String toValue() {
        return this.name;
    }

}
