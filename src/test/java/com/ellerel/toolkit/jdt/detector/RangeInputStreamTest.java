package com.ellerel.toolkit.jdt.detector;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class RangeInputStreamTest {

    @Test
    void rangeStartingAfterTheEndOfTheBaseIsAtEof() {
        final RangeInputStream range = new RangeInputStream(new ByteArrayInputStream(new byte[4]), 10, 5);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThat(range.read(new byte[5])).isEqualTo(-1));
    }

}
