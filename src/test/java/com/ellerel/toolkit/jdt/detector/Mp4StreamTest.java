package com.ellerel.toolkit.jdt.detector;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class Mp4StreamTest {

    @Test
    void boxAfterALargeSizeBoxIsParsed() {
        final byte[] data = {0, 0, 0, 1, 'f', 'r', 'e', 'e', 0, 0, 0, 0, 0, 0, 0, 24, 1, 2, 3, 4, 5, 6, 7, 8,
                0, 0, 0, 8, 's', 'k', 'i', 'p'};
        final Mp4Stream mp4 = new Mp4Stream(new ByteArrayInputStream(data), data.length, false);
        assertThat(mp4.parse(0, data.length)).isTrue();
    }

}
