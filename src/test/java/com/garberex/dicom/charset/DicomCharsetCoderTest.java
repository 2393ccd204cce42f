package com.garberex.dicom.charset;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/**
 * Text values in Specific Character Sets, with the examples of DICOM PS3.5 Annexes H and I.
 */
class DicomCharsetCoderTest {

    private static final String ESC = "\u001b";

    private static byte[] bytes(String latin1) {
        return latin1.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static DicomObject withCharsets(String... terms) throws Exception {
        DicomObject dcm = new DicomObject();
        for (int i = 0; i < terms.length; i++) {
            dcm.setString(0x00080005, terms[i], i);
        }
        return dcm;
    }

    @Test
    void japaneseIso2022RoundTripsAsInTheStandard() throws Exception {
        String encoded = "Yamada^Tarou=" + ESC + "$B;3ED" + ESC + "(B^" + ESC + "$BB@O:" + ESC + "(B="
                + ESC + "$B$d$^$@" + ESC + "(B^" + ESC + "$B$?$m$&" + ESC + "(B";
        DicomObject dcm = withCharsets("", "ISO 2022 IR 87");
        dcm.setBytes(0x00100010, bytes(encoded), 0);
        assertThat(dcm.getString(0x00100010, 0)).isEqualTo("Yamada^Tarou=山田^太郎=やまだ^たろう");

        dcm.setString(0x00100010, "Yamada^Tarou=山田^太郎=やまだ^たろう", 0);
        assertThat(dcm.getBytes(0x00100010, 0)).isEqualTo(bytes(encoded));
    }

    @Test
    void japaneseIso2022ReturnsToTheInitialSetBeforeControlsAndReplacements() {
        DicomCharset[] charsets = {DicomCharset.DEFAULT, DicomCharset.ISO_2022_IR_87};
        DicomCharsetCoder coder = new DicomCharsetCoder();
        byte[] lines = coder.encode("山田\r\n太郎", charsets);
        assertThat(lines).isEqualTo(bytes(ESC + "$B;3ED" + ESC + "(B\r\n" + ESC + "$BB@O:" + ESC + "(B"));
        assertThat(coder.decode(lines, 0, lines.length, charsets)).isEqualTo("山田\r\n太郎");

        byte[] unencodable = coder.encode("山\uD83D\uDE00田", charsets);
        assertThat(unencodable).isEqualTo(bytes(ESC + "$B;3" + ESC + "(B?" + ESC + "$BED" + ESC + "(B"));
        assertThat(coder.decode(unencodable, 0, unencodable.length, charsets)).isEqualTo("山?田");
    }

    @Test
    void koreanIso2022DesignatesG1AfterEachDelimiter() throws Exception {
        String encoded = "Hong^Gildong=" + ESC + "$)C\u00fb\u00f3^" + ESC + "$)C\u00d1\u00ce\u00d4\u00d7="
                + ESC + "$)C\u00c8\u00ab^" + ESC + "$)C\u00b1\u00e6\u00b5\u00bf";
        DicomObject dcm = withCharsets("", "ISO 2022 IR 149");
        dcm.setString(0x00100010, "Hong^Gildong=洪^吉洞=홍^길동", 0);
        assertThat(dcm.getBytes(0x00100010, 0)).isEqualTo(bytes(encoded));
        assertThat(dcm.getString(0x00100010, 0)).isEqualTo("Hong^Gildong=洪^吉洞=홍^길동");
    }

    @Test
    void singleByteAndUtf8Sets() throws Exception {
        DicomObject latin1 = withCharsets("ISO_IR 100");
        latin1.setString(0x00100010, "Müller^Hans", 0);
        assertThat(latin1.getBytes(0x00100010, 0)).isEqualTo(bytes("M\u00fcller^Hans"));

        DicomObject utf8 = withCharsets("ISO_IR 192");
        utf8.setBytes(0x00100010, "Wang^XiaoDong=王^小東".getBytes(StandardCharsets.UTF_8), 0);
        assertThat(utf8.getString(0x00100010, 0)).isEqualTo("Wang^XiaoDong=王^小東");

        DicomObject item = new DicomObject();
        utf8.addSequenceItem(0x00081140, item);
        assertThat(item.dicomCharsets()).containsExactly(DicomCharset.ISO_IR_192);
    }

    @Test
    void unknownTermAndUnencodableTextAreRefused() {
        assertThatThrownBy(() -> DicomCharset.lookup("ISO_IR 999")).isInstanceOf(DicomCharsetException.class);
        assertThat(new DicomCharsetCoder().encode("é")).isEqualTo(new byte[]{'?'});
        Jdt.setThrowCodingException(true);
        try {
            assertThatThrownBy(() -> new DicomCharsetCoder().encode("é")).isInstanceOf(DicomCharsetException.class);
        } finally {
            Jdt.setThrowCodingException(false);
        }
    }
}
