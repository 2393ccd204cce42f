package com.ellerel.dicom.library.manual;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class DicomTagTest {

    @Test
    void readsFourByteFloatValue() {
        DicomTag tag = new DicomTag();
        tag.setVr("FL");
        tag.setVl(4);
        tag.getArray().writeInt(Float.floatToIntBits(1.5f));
        assertThat(tag.getValue()).isEqualTo("1.5");
    }
}
