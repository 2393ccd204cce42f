package com.garberex.dicom.converters;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.converters.FrameConverterResult.FrameResult;

/**
 * Follows the steps of a {@link FrameConverter}.
 */
public interface FrameConverterObserver {

    /**
     * The header of the pixel data was read; dcm holds the elements read so far.
     */
    void beforePixelDataRead(DicomObject dcm);

    /**
     * The converted data set was written and its pixel data comes next.
     */
    void beforePixelDataWritten(DicomObject dcm);

    /**
     * A converted frame was written.
     */
    void frameWritten(Integer frameIndex, FrameResult frameResult);

    /**
     * The pixel data and the elements after it were written.
     */
    void conversionCompleted();
}
