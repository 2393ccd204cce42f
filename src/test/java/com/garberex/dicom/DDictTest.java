package com.garberex.dicom;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

/**
 * Data dictionary and UID dictionary lookups.
 */
class DDictTest {

    @Test
    void looksUpTagKeywordAndVr() throws Exception {
        assertThat(DDict.lookupDDict(0x0010, 0x0010)).isEqualTo(0x00100010);
        assertThat(DDict.getTypeName(DDict.getTypeCode(0x0010, 0x0010))).isEqualTo("PN");
        assertThat(DDict.getDescription(0x00100010)).isEqualTo("Patient Name");
        assertThat(DDict.getEntry("SOPInstanceUID").getTag()).isEqualTo(0x00080018);
        assertThat(DDict.getEntry(0x00080018).getKeyword()).isEqualTo("SOPInstanceUID");
        assertThat(DDict.getTypeCode("SQ")).isEqualTo(10);
    }

    @Test
    void repeatingGroupsPrivateAndUnknownTags() {
        assertThat(DDict.lookupDDict(0x6002, 0x3000)).isEqualTo(0x60003000);
        assertThat(DDict.getTypeCode(0x6002, 0x3000)).isEqualTo(22);
        assertThat(DDict.lookupDDict(0x0009, 0x1001)).isEqualTo(-1);
        assertThat(DDict.getTypeCode(0x0009, 0x0010)).isEqualTo(6);
        assertThat(DDict.getTypeCode(0x0009, 0x1001)).isZero();
        assertThat(DDict.getTypeCode(0x0008, 0x0000)).isEqualTo(1);
        assertThatThrownBy(() -> DDict.getTypeCode("ZZ")).isInstanceOf(DicomException.class);
    }

    @Test
    void looksUpSopClassesAndTransferSyntaxes() throws Exception {
        UIDEntry ct = UID.getUIDEntry("1.2.840.10008.5.1.4.1.1.2");
        assertThat(ct).isInstanceOf(SOPClassUID.class);
        assertThat(((SOPClassUID) ct).isStorageSOPClass()).isTrue();
        assertThat(SOPClass.getUIDEntry(SOPClass.Verification)).isSameAs(SOPClass.VerificationUID);
        assertThat(SOPClass.VerificationUID.isStorageSOPClass()).isFalse();
        assertThat(TransferSyntax.get("1.2.840.10008.1.2.2").getConstant()).isEqualTo(TransferSyntax.ExplicitVRBigEndian);
        assertThatThrownBy(() -> UID.getUIDEntry("1.2.3.4.5.6.7")).isInstanceOf(UnknownUIDException.class);
    }
}
