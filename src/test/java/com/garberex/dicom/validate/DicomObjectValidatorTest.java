package com.garberex.dicom.validate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Validation of data set values against their value representations.
 */
class DicomObjectValidatorTest {

    private static String results(DicomObject dcm) {
        List<DicomObjectValidator.DataElementValidation> v = new DicomObjectValidatorBuilder().dicomObject(dcm).build().validate();
        return v.stream().map(x -> String.format("%08X/%d:%s", x.getDataElement().getTag(), x.getIndex(), x.getValidationResult()))
                .collect(Collectors.joining(","));
    }

    @Test
    void reportsEachBrokenValue() throws Exception {
        DicomObject dcm = new DicomObject();
        dcm.setString(0x00080018, "1.2.840.5", 0);      // valid UI
        dcm.setString(0x00080016, "1.2.abc", 0);        // UI with letters
        dcm.setString(0x00080020, "20241301", 0);       // no month 13
        dcm.setString(0x00080060, "ct", 0);             // CS lower case
        dcm.setString(0x00080050, "12345678901234567", 0); // SH over 16
        dcm.setString(0x00100010, "Doe^John", 0);       // valid PN
        dcm.setBytes(0x00100020, "Müller".getBytes(StandardCharsets.ISO_8859_1), 0); // not ISO 646
        dcm.setString(0x00200013, "12", 0);             // valid IS
        dcm.setString(0x00200013, "99999999999", 1); // IS out of range
        assertThat(results(dcm)).isEqualTo("00080016/0:ILLEGAL_CHAR,00080020/0:ILLEGAL_PATTERN,"
                + "00080050/0:WRONG_LENGTH,00080060/0:ILLEGAL_CHAR,00100020/0:ILLEGAL_CHAR,00200013/1:OUT_OF_RANGE");

        dcm.setString(0x00080005, "ISO_IR 100", 0);
        assertThat(results(dcm)).doesNotContain("00100020");
    }

    @Test
    void binaryValuesOfOddUnitsAreRefused() throws Exception {
        DicomObject dcm = new DicomObject();
        dcm.setBytes(0x7FE00001, new byte[8], 0); // OV of 8 bytes
        assertThatThrownBy(() -> dcm.setBytes(0x7FE00001, new byte[6], 0))
                .isInstanceOf(DicomException.class).hasMessageContaining("WRONG_LENGTH");
    }
}
