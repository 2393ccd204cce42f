package com.garberex.dicom.data;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * A Modality LUT: one item of the Modality LUT Sequence (0028,3000), made of LUT Descriptor
 * (0028,3002) and LUT Data (0028,3006).
 */
public class ModalityLUT extends LUT {

    /**
     * The first value mapped is read signed for signed pixel data.
     */
    public ModalityLUT(DicomObject lutItem, PixelRepresentation pixelRepresentation) throws DicomException {
        super(pixelRepresentation == PixelRepresentation.TWOS_COMPLEMENT, lutItem, 0x00283002, 0x00283006, -1);
    }
}
