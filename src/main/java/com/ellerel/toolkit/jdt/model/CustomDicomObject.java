/*
 * Holds a parsed DicomObject together with the offset and length of its pixel data and an optional
 * temp file. It also records the size of the pixel data element, computed once in the constructor.
 */
package com.ellerel.toolkit.jdt.model;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomObject;

import java.nio.file.Path;

public class CustomDicomObject {
    final DicomObject dicomObject;
    final long pixelDataOffset;
    final long pixelDataLength;
    final int compressedSize;
    /**
     * May be null, in which case ThumbnailUtils skips thumbnail generation.
     */
    final Path tempFile;

    public CustomDicomObject(DicomObject dicomObject, long pixelDataOffset, long pixelDataLength, Path tempFile) {
        this.dicomObject = dicomObject;
        this.pixelDataOffset = pixelDataOffset;
        this.pixelDataLength = pixelDataLength;
        this.tempFile = tempFile;

        // 0x7FE00010 is the standard DICOM Pixel Data tag; its value length is stored, and -1
        // marks an object that has no such element.
        DataElement de = dicomObject.getDataElement(0x7FE00010); // pixel data, mpeg if exists
        if (de != null) {
            compressedSize = de.getValueLength();
        } else {
            compressedSize = -1;
        }
    }

    public DicomObject getDicomObject() {
        return dicomObject;
    }

    public long getPixelDataOffset() {
        return pixelDataOffset;
    }

    public long getPixelDataLength() {
        return pixelDataLength;
    }

    public int getCompressedSize() {
        return compressedSize;
    }

    public Path getTempFile() {
        return tempFile;
    }
}
