/*
 * Carries a raw byte array together with a DicomImageObject, typed as an ImageInputStream so the
 * pair can pass through APIs that take streams. Stream reads throw, so the data is reached only
 * through the getters.
 */
package com.ellerel.toolkit.jdt.model;

import com.garberex.dicom.iioplugin.image.DicomImageObject;

import java.io.IOException;

import javax.imageio.stream.ImageInputStreamImpl;

import org.apache.commons.lang3.NotImplementedException;

public class BytesWithCustomDicomImage extends ImageInputStreamImpl {
    final DicomImageObject customDicomImage;
    final byte[] bytes;

    public BytesWithCustomDicomImage(byte[] bytes, DicomImageObject customDicomImage) {
        // The array is stored as given, so later changes by the caller show through getBytes.
        this.bytes = bytes;
        this.customDicomImage = customDicomImage;
    }

    @Override
    public int read() throws IOException {
        throw new NotImplementedException("Not implemented");
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        throw new NotImplementedException("Not implemented");
    }

    public byte[] getBytes() {
        return bytes;
    }

    public DicomImageObject getCustomDicomImage() {
        return customDicomImage;
    }
}
