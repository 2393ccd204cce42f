/*
 * Reads the overlay bits-allocated and bit-position values from a DICOM object, with defaults when
 * they are missing.
 */
package com.ellerel.toolkit.jdt.utils;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

public class OverlayUtils {

    public static OverlayBits getOverlayBits(DicomObject dicom) throws DicomException {
        DataElement overlayBitsAllocatedElement = dicom.getDataElement(0x6000_0100);
        DataElement overlayBitPositionElement = dicom.getDataElement(0x6000_0102);
        // An absent or zero-length element gives 1 bit allocated and bit position 0, the pair the
        // uncompressed-stream bits check requires.
        int overlayBitsAllocated = overlayBitsAllocatedElement != null && overlayBitsAllocatedElement.getValueLength() > 0 ? overlayBitsAllocatedElement.getInteger(0) : 1;
        int overlayBitPosition = overlayBitPositionElement != null && overlayBitPositionElement.getValueLength() > 0 ? overlayBitPositionElement.getInteger(0) : 0;
        return new OverlayBits(overlayBitsAllocated, overlayBitPosition);
    }

    public record OverlayBits(int overlayBitsAllocated, int overlayBitPosition) {
    }

}
