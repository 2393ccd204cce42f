package com.garberex.dicom.iioplugin.transform;

import com.garberex.dicom.iioplugin.image.GrayscaleIndex;

/**
 * One stage of the grayscale pipeline: maps the values of a grayscale index to new values.
 */
public interface GrayscaleTransformation {

    /**
     * Returns an index with the transformed values; the given index is left as it is.
     */
    GrayscaleIndex transform(GrayscaleIndex grayscaleIndex);
}
