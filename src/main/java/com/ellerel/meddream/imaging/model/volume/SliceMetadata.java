package com.ellerel.meddream.imaging.model.volume;

import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;

import java.util.List;
import java.util.Objects;

public record SliceMetadata(
        String sopInstanceUid,
        int frameId,
        List<Double> imagePosition, // x, y, z coordinates
        List<Double> imageOrientation, // rowDirection (x, y, z) and columnDirection (x, y, z)
        List<Double> pixelSpacing, // row spacing (y), column spacing (x), values in mm

        Double rescaleSlope, // linear slope value of modality LUT
        Double rescaleIntercept, // intercept value of modality LUT
        Integer minPixelValue, // the minimum pixel value used in frame
        Integer rows,
        Integer columns,
        Integer bitsAllocated,
        Integer pixelRepresentation // 0=unsigned, 1=2's complement
) {
    /**
     * Missing slope, intercept and minimum pixel value become 1.0, 0.0 and 0, so rescaling leaves
     * values unchanged. The other fields can still be null.
     */
    public static SliceMetadata createFromInstanceMetadata(InstanceMetaDataResource instance, Integer frameId) {
        return new SliceMetadata(
                instance.getSopInstanceUID(),
                frameId,
                instance.getImagePositionPatient(),
                instance.getImageOrientationPatient(),
                instance.getPixelSpacing(),
                Objects.requireNonNullElse(instance.getRescaleSlope(), 1.0),
                Objects.requireNonNullElse(instance.getRescaleIntercept(), 0.0),
                Objects.requireNonNullElse(instance.getMinPixelValue(), 0),
                instance.getRows(),
                instance.getColumns(),
                instance.getBitsAllocated(),
                instance.getPixelRepresentation()
        );
    }

    /**
     * Throws NullPointerException if imagePosition is null or holds a null element.
     */
    public double[] getImagePositionAsArray() {
        return this.imagePosition.stream()
                .mapToDouble(Double::doubleValue)
                .toArray();
    }
}
