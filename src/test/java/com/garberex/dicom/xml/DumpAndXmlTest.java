package com.garberex.dicom.xml;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomWriter;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.TransferSyntax;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/**
 * Data sets as text dump and as XML (nested and flat).
 */
class DumpAndXmlTest {

    private static DicomObject sample() throws Exception {
        DicomObject dcm = new DicomObject();
        dcm.setString(0x00100010, "Doe^John", 0);
        dcm.setString(0x00280030, "0.5", 0);
        dcm.setString(0x00280030, "0.25", 1);
        DicomObject item = new DicomObject();
        item.setString(0x00081155, "1.2.3.9", 0);
        dcm.addSequenceItem(0x00081140, item);
        DicomObject fmi = new DicomObject();
        fmi.setString(0x00020010, TransferSyntax.ExplicitVRLittleEndianUID.getValue(), 0);
        dcm.setFileMetaInformation(fmi);
        return dcm;
    }

    @Test
    void dumpsOneLinePerElementWithItemsIndented() throws Exception {
        String dump = DumpUtils.dump(sample());
        assertThat(dump).contains("(0010,0010) PN [Doe^John] # Patient Name\n",
                "(0028,0030) DS [0.5\\0.25] # Pixel Spacing\n",
                "(0008,1140) SQ (Sequence with 1 item)",
                "    (0008,1155) UI [1.2.3.9] # Referenced SOP Instance UID\n");
        StringBuffer sb = new StringBuffer();
        new DumpUtils(true, false).dump(sample(), sb);
        assertThat(sb.toString()).startsWith("# File Meta Information\n(0002,0010) UI [1.2.840.10008.1.2.1]");
    }

    @Test
    void writesNestedAndFlatXml() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Dicom2XmlConverter().write(sample(), out);
        String xml = out.toString(StandardCharsets.UTF_8);
        assertThat(xml).contains("<filemeta>", "<dicom-sequence element=\"1140\"",
                "<dicom-sequence-item card=\"1\"><dicom-group group=\"0008\"><dicom-element element=\"1155\" name=\"Referenced SOP Instance UID\" vm=\"1\" vr=\"UI\"><dicom-element-value card=\"1\">1.2.3.9<",
                "<dicom-element-value card=\"2\">0.25<");

        out.reset();
        new Dicom2FlatXmlConverter().write(sample(), out, false);
        assertThat(out.toString(StandardCharsets.UTF_8)).doesNotContain("filemeta")
                .contains("group=\"0008.1140.0008\"", ">1.2.3.9<");

        assertThatThrownBy(() -> new Dicom2XmlConverter().write(new DicomObject(), new ByteArrayOutputStream()))
                .isInstanceOf(Dicom2XmlException.class);
    }

    @Test
    void streamsXmlOfADicomStream() throws Exception {
        ByteArrayOutputStream dcm = new ByteArrayOutputStream();
        new DicomWriter().write(sample(), dcm, true, TransferSyntax.ExplicitVRLittleEndian, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Dicom2XmlConverter.write(new ByteArrayInputStream(dcm.toByteArray()), out, false, false, 2, 3);
        String xml = out.toString(StandardCharsets.UTF_8);
        assertThat(xml).contains("<dataset>", "name=\"Patient Name\"", ">Doe<", "\n        <dicom-sequence-item card=\"1\">")
                .doesNotContain("filemeta");
    }
}
