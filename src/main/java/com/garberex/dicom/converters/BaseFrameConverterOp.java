package com.garberex.dicom.converters;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Tag;

/**
 * A frame conversion that keeps the pixel data's length and VR (a conversion between native
 * transfer syntaxes) and writes the converted transfer syntax into the file meta information.
 */
public abstract class BaseFrameConverterOp implements FrameConverterOp {

    @Override
    public long getConvertedPixelDataLength(DicomObject dcm, long pixelDataLength, int pixelDataType) throws DicomException {
        return pixelDataLength;
    }

    @Override
    public int getConvertedPixelDataType(DicomObject dcm, long pixelDataLength, int pixelDataType) throws DicomException {
        return pixelDataType;
    }

    @Override
    public DicomObject modifyDicomObject(DicomObject dcm) throws DicomException {
        if (dcm.getFileMetaInformation() != null) {
            dcm.getFileMetaInformation().set(Tag.TransferSyntaxUID, getConvertedTransferSyntax(dcm).getValue());
        }
        return dcm;
    }
}
