package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.image.DicomImage;

/**
 * Small in-memory images for the reader tests.
 */
public final class TestImages {

    private TestImages() {
    }

    /**
     * A 16-bit MONOCHROME2 image of one row, in the given transfer syntax.
     */
    public static DicomImage gray16(String transferSyntax, int bitsStored, boolean signed, int... samples) throws Exception {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        DicomImage image = new DicomImage();
        image.imagePixelData(1, samples.length, 16, bitsStored, bitsStored - 1, bytes);
        image.set(0x00280103, signed ? 1 : 0);
        return withIds(image, transferSyntax);
    }

    public static DicomImage withIds(DicomImage image, String transferSyntax) throws Exception {
        image.set(0x0020000D, "1.2.3");
        image.set(0x0020000E, "1.2.3.4");
        image.sopCommonData(null, "1.2.3.4.5");
        DicomObject fmi = new DicomObject();
        fmi.set(0x00020010, transferSyntax);
        image.setFileMetaInformation(fmi);
        return image;
    }
}
