package com.garberex.dicom.image;

import static org.assertj.core.api.Assertions.assertThat;

import com.garberex.dicom.DicomObject;
import org.junit.jupiter.api.Test;

/**
 * Image attributes read from a data set.
 */
class DicomImageInfoTest {

    @Test
    void expandsSegmentedPalette() throws Exception {
        DicomObject dcm = new DicomObject();
        dcm.setString(0x00280004, "PALETTE COLOR", 0);
        dcm.setInteger(0x00280002, 1, 0);
        dcm.setInteger(0x00280100, 8, 0);
        dcm.setInteger(0x00280101, 8, 0);
        dcm.setInteger(0x00280102, 7, 0);
        dcm.setInteger(0x00280010, 1, 0);
        dcm.setInteger(0x00280011, 1, 0);
        dcm.setInteger(0x00280103, 0, 0);
        // discrete segment of one entry 0x0000, then a linear segment of three entries up to 0xFF00
        byte[] segments = {0, 0, 1, 0, 0, 0, 1, 0, 3, 0, 0, (byte) 0xFF};
        for (int channel = 0; channel < 3; channel++) {
            dcm.setInteger(0x00281101 + channel, 4, 0);
            dcm.setInteger(0x00281101 + channel, 0, 1);
            dcm.setInteger(0x00281101 + channel, 16, 2);
            dcm.setBytes(0x00281221 + channel, segments, 0);
        }
        byte[] red = new DicomImageInfo(dcm).getPaletteRed();
        assertThat(new byte[]{red[0], red[1], red[2], red[3], red[255]})
                .containsExactly(0, 0x55, 0xAA, 0xFF, 0xFF);
    }
}
