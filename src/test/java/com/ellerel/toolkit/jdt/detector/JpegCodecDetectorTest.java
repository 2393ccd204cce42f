package com.ellerel.toolkit.jdt.detector;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class JpegCodecDetectorTest {

    @Test
    void baselineFrameHeaderGivesJpegAndItsDimensions() {
        final byte[] data = {(byte) 0xFF, (byte) 0xD8,
                (byte) 0xFF, (byte) 0xC0, 0x00, 0x11, 0x08, 0x00, 0x10, 0x00, 0x20, 0x03,
                0x01, 0x22, 0x00, 0x02, 0x11, 0x01, 0x03, 0x11, 0x01};
        final JpegCodecDetector detector = new JpegCodecDetector(data, false);
        assertThat(detector.analyze()).isEqualTo(JpegCodecDetector.Codec.JPEG);
        assertThat(detector.getRows()).isEqualTo(16);
        assertThat(detector.getColumns()).isEqualTo(32);
        assertThat(detector.getBits()).isEqualTo(8);
        assertThat(detector.getComponents()).isEqualTo(3);
    }

}
