package com.garberex.dicom.data;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * A VOI LUT: one item of the VOI LUT Sequence (0028,3010), made of LUT Descriptor (0028,3002) and
 * LUT Data (0028,3006).
 */
public class VoiLUT extends LUT {

    /**
     * The first value mapped is read signed for signed pixel data.
     */
    public VoiLUT(DicomObject lutItem, PixelRepresentation pixelRepresentation) throws DicomException {
        super(pixelRepresentation == PixelRepresentation.TWOS_COMPLEMENT, lutItem, 0x00283002, 0x00283006, -1);
    }
}
