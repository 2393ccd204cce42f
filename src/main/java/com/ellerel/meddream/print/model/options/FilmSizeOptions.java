/*
 * Maps each film size constant to a text form, such as IN8_5X11 to 8_5INX11IN. Jackson reads that
 * text through forValue and writes it through toValue, and toString returns the same text.
 */
package com.ellerel.meddream.print.model.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

public enum FilmSizeOptions {

    IN8X10("8INX10IN"),
    IN8_5X11("8_5INX11IN"),
    IN10X12("10INX12IN"),
    IN10X14("10INX14IN"),
    IN11X14("11INX14IN"),
    IN11X17("11INX17IN"),
    IN14X14("14INX14IN"),
    IN14X17("14INX17IN"),
    CM24X24("24CMX24CM"),
    CM24X30("24CMX30CM"),
    A4("A4"),
    A3("A3");

    @Getter
    private final String name;

    private FilmSizeOptions(String name) {
        this.name = name;
    }

    @JsonCreator
    public static FilmSizeOptions forValue(String value) {
        // Matching ignores case, so 14inx17in gives IN14X17; text that matches no constant,
        // including null, returns null rather than throwing.
        for (FilmSizeOptions v : values()) {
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
