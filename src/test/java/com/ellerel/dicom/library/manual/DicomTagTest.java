package com.ellerel.dicom.library.manual;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class DicomTagTest {

    @Test
    void readsFourByteFloatAndSignedLongValues() {
        DicomTag tag = new DicomTag();
        tag.setVr("FL");
        tag.setVl(4);
        tag.getArray().writeInt(Float.floatToIntBits(1.5f));
        assertThat(tag.getValue()).isEqualTo("1.5");

        DicomTag signedLongs = new DicomTag();
        signedLongs.setVr("SL");
        signedLongs.setVl(8);
        signedLongs.getArray().writeInt(-2);
        signedLongs.getArray().writeInt(3);
        assertThat(signedLongs.getValue()).isEqualTo("-2\\3");
    }
}
