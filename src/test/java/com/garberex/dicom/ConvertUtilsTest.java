package com.garberex.dicom;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Conversion of stored element values to strings.
 */
class ConvertUtilsTest {

    @Test
    void binaryValueGivesHexDump() {
        ByteArray value = new ByteArray(new byte[]{1, (byte) 0xAB, 0x0F});
        assertThat(ConvertUtils.objectToString(value, 24, null, false)).isEqualTo("01\\ab\\0f");
    }
}
