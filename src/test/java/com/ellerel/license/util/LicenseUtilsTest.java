package com.ellerel.license.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseUtilsTest {

    @Test
    void dateRulesOfLicenseValidation() {
        LocalDate today = LocalDate.now();
        assertThat(DateTimeUtils.daysFromNow(today.plusDays(10).toString())).isEqualTo(10);
        assertThat(DateTimeUtils.daysFromNow("")).isZero();
        assertThat(DateTimeUtils.dateIsOlderThanNow(today.minusDays(1).toString())).isTrue();
        assertThat(DateTimeUtils.dateIsOlderThanNow(today.toString())).isFalse();
        assertThat(DateTimeUtils.dateIsOlderThanNow("0000-00-00")).isFalse();
        assertThat(DateTimeUtils.date1IsAfterDate2("2024-02-01", "2024-01-31")).isTrue();
        assertThat(DateTimeUtils.date1IsAfterDate2("2024-02-01", "")).isFalse();
        assertThat(DateTimeUtils.dateTimeIsOlderThanNow(DateTimeUtils.dateTimeToString(LocalDateTime.now().minusMinutes(1)))).isTrue();
        assertThat(DateTimeUtils.millisFromNow(today.minusDays(2).toString())).isNegative();
        assertThat(DateTimeUtils.millisToReadableString(90_000_000L)).isEqualTo("1 days");
    }

    @Test
    void serialRulesRejectMalformedSerials() {
        assertThat(SerialUtils.validSerial("AAAA-BBBB-CCCC-DDDD")).isFalse();
        assertThat(SerialUtils.validSerial("AAAA-BBBB-CCCC")).isFalse();
        assertThat(SerialUtils.validSerial(null)).isFalse();
        assertThat(SerialUtils.isCameraSerial("123456789012")).isTrue();
        assertThat(SerialUtils.isCameraSerial("1234-6789-12")).isFalse();
        assertThat(SerialUtils.validSerialCamera("993010112345")).isFalse();
    }

    @Test
    void commandsAreReadWithinTheTimeout() {
        assertThat(CmdUtils.cmd("echo hello", 5)).isEqualTo("hello");
        assertThat(CmdUtils.cmd(new String[]{"/bin/sh", "-c", "echo oops >&2"}, 5)).isEqualTo("oops");
        assertThat(CmdUtils.cmd("no-such-command-here", 5)).isEmpty();
        long start = System.nanoTime();
        assertThat(CmdUtils.cmd(new String[]{"/bin/sh", "-c", "echo early; sleep 20"}, 1)).isEqualTo("early");
        assertThat(System.nanoTime() - start).isLessThan(10_000_000_000L);
    }

    @Test
    void filesAreForceWrittenAndRead(@TempDir Path dir) {
        Path file = dir.resolve("license.xml");
        assertThat(FileUtils.pathExist(file)).isFalse();
        assertThat(FileUtils.pathExist(null)).isFalse();
        assertThat(FileUtils.forceReadFileData(file, 100, 100)).isEmpty();

        assertThat(FileUtils.forceWriteFileData(file, "a longer content", 1000)).isNull();
        assertThat(FileUtils.forceWriteFileData(file, "short", 1000)).isNull();
        assertThat(FileUtils.pathExist(file)).isTrue();
        assertThat(FileUtils.forceReadFileData(file, 1024, 1000)).isEqualTo("short");
        assertThat(FileUtils.forceReadFileData(file, 3, 1000)).isEqualTo("sho");
        assertThat(FileUtils.forceWriteFileData(dir.resolve("missing/license.xml"), "x", 100)).isNotNull();
    }
}
