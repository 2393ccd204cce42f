package com.garberex.dicom.data;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * One channel (red, green or blue) of a PALETTE COLOR image: its Palette Color Lookup Table
 * Descriptor, Data and, optionally, Segmented Data.
 */
public class PaletteColorLUT extends LUT {

    public PaletteColorLUT(PixelRepresentation pixelRepresentation, DicomObject image, int descriptorTag,
            int dataTag, int segmentedDataTag) throws DicomException {
        super(pixelRepresentation == PixelRepresentation.TWOS_COMPLEMENT, image, descriptorTag, dataTag,
                segmentedDataTag);
    }
}
