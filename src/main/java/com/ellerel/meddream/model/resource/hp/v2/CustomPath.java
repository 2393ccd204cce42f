/*
 * Fixed camelCase path names; toString returns the name instead of the constant, and getNameList
 * collects them in declaration order.
 */
package com.ellerel.meddream.model.resource.hp.v2;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum CustomPath {

    SERIES_NUMBER("seriesNumber"),
    BODY_PART_EXAMINED("bodyPartExamined"),
    ROTATION_DIRECTION("rotationDirection"),
    IMAGE_TYPE("imageType"),
    IMAGE_LATERALITY("imageLaterality"),
    FRAME_LATERALITY("frameLaterality"),
    PATIENT_ORIENTATION("patientOrientation"),
    VIEW_POSITION("viewPosition"),
    PHOTOMETRIC_INTERPRETATION("photometricInterpretation"),
    RESCALE_TYPE("rescaleType"),
    PROTOCOL_NAME("protocolName"),
    ANATOMIC_REGION("anatomicRegion");

    private final String name;

    public @Override
    String toString() {
        return name;
    }

    /**
     * Stream.toList gives an unmodifiable list, so callers must copy it before changing it.
     */
    public static List<String> getNameList() {
        return Arrays.stream(CustomPath.values()).map(CustomPath::toString).toList();
    }
}
