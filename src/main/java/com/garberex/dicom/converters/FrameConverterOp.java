package com.garberex.dicom.converters;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.TransferSyntaxUID;

/**
 * The conversion {@link FrameConverter} applies to each frame of an image, and what it changes
 * in the data set around the pixel data.
 */
public interface FrameConverterOp {

    /**
     * @return true if the data set's frames can be converted
     */
    boolean canConvert(DicomObject dcm);

    /**
     * @return the transfer syntax of the converted data set
     */
    TransferSyntaxUID getConvertedTransferSyntax(DicomObject dcm) throws DicomException;

    /**
     * @return the value length of the converted pixel data (0xFFFFFFFF for encapsulated)
     */
    long getConvertedPixelDataLength(DicomObject dcm, long pixelDataLength, int pixelDataType) throws DicomException;

    /**
     * @return the VR type code of the converted pixel data
     */
    int getConvertedPixelDataType(DicomObject dcm, long pixelDataLength, int pixelDataType) throws DicomException;

    /**
     * @return the data set (the elements before the pixel data) to write for the converted image
     */
    DicomObject modifyDicomObject(DicomObject dcm) throws DicomException;

    /**
     * @return the converted frame
     */
    byte[] convert(byte[] frame, ImageInfo imageInfo) throws DicomException;
}
