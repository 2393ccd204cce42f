/*
 * Holds the origin and image position of one MPR slice as coordinate arrays, kept by reference and
 * exposed through generated getters.
 */
package com.ellerel.meddream.imaging.mpr.model;

import lombok.Getter;

/**
 * Specifies the geometric properties of a single MPR slice.
 */
@Getter
public class MprSliceParameters {
    private final Double[] origin;
    private final Double[] imagePosition;

    public MprSliceParameters(Double[] origin, Double[] imagePosition) {
        this.origin = origin;
        this.imagePosition = imagePosition;
    }

    @Override
    public String toString() {
        // Reads indexes 0 to 2 of both arrays, so each must hold at least three elements or this
        // throws.
        return "Slice {" +
                "origin=[" + origin[0] + ", " + origin[1] + ", " + origin[2] +
                "], imagePosition=[" + imagePosition[0] + ", " + imagePosition[1] + ", " + imagePosition[2] +
                "]}";
    }
}
