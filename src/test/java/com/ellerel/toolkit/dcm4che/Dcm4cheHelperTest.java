package com.ellerel.toolkit.dcm4che;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.data.PixelData;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.imageio.plugins.dcm.DicomMetaData;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The toolkit's DICOM objects as dcm4che attributes (Dcm4cheHelper), their encoding as dcmtk
 * reads it, and frames rendered on that path (CustomDicomImage's dcm4che implementation).
 */
class Dcm4cheHelperTest {

    @TempDir
    Path dir;

    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertThat(p.waitFor(30, TimeUnit.SECONDS)).isTrue();
        assertThat(p.exitValue()).as(out).isZero();
        return out;
    }

    static boolean hasDcmtk() {
        return new File("/usr/bin/dump2dcm").canExecute() && new File("/usr/bin/dcmdump").canExecute();
    }

    private DicomObject dump2dcm(String dump, String... options) throws Exception {
        Path txt = dir.resolve("in.dump");
        Files.writeString(txt, dump);
        Path dcm = dir.resolve("in.dcm");
        String[] cmd = new String[options.length + 3];
        cmd[0] = "dump2dcm";
        System.arraycopy(options, 0, cmd, 1, options.length);
        cmd[cmd.length - 2] = txt.toString();
        cmd[cmd.length - 1] = dcm.toString();
        run(cmd);
        try (InputStream in = new FileInputStream(dcm.toFile())) {
            return new DicomReader().read(in);
        }
    }

    private static final String IMAGE = """
            (0008,0005) CS [ISO_IR 192]
            (0008,0016) UI =CTImageStorage
            (0008,0018) UI [1.2.3.4.5.6]
            (0010,0020) LO [Müller]
            (0020,000d) UI [1.2.3.4]
            (0028,0002) US 1
            (0028,0004) CS [MONOCHROME2]
            (0028,0010) US 1
            (0028,0011) US 2
            (0028,0100) US 16
            (0028,0101) US 12
            (0028,1050) DS [40\\400]
            (0028,1053) DS [1.5]
            (0028,3010) SQ (Sequence with undefined length #=1)
            (fffe,e000) na (Item with undefined length #=2)
            (0028,3002) US 4\\0\\16
            (0028,3006) US 1\\2\\3\\4
            (fffe,e00d) na (ItemDelimitationItem)
            (fffe,e0dd) na (SequenceDelimitationItem)
            (7fe0,0010) OW 0001\\0fff
            """;

    @Test
    void dicomObjectBecomesAttributesThatDcmtkReadsBack() throws Exception {
        assumeTrue(hasDcmtk(), "dcmtk not installed");
        DicomMetaData meta = new Dcm4cheHelper().makeDicomMetaData(dump2dcm(IMAGE, "--write-xfer-implicit"));
        Attributes attrs = meta.getAttributes();

        assertThat(meta.getFileMetaInformation().getString(Tag.TransferSyntaxUID)).isEqualTo("1.2.840.10008.1.2");
        assertThat(attrs.getString(Tag.PatientID)).isEqualTo("Müller");
        assertThat(attrs.getInt(Tag.Columns, 0)).isEqualTo(2);
        assertThat(attrs.getDoubles(Tag.WindowCenter)).containsExactly(40.0, 400.0);
        assertThat(attrs.getSequence(0x00283010).get(0).getInts(0x00283002)).containsExactly(4, 0, 16);
        assertThat(attrs.contains(Tag.PixelData)).isFalse();

        // the same attributes in a Part 10 file: dcmtk and the stream reader see the same values
        File out = dir.resolve("out.dcm").toFile();
        attrs.setString(Tag.SOPClassUID, org.dcm4che3.data.VR.UI, "1.2.840.10008.5.1.4.1.1.2");
        attrs.setString(Tag.SOPInstanceUID, org.dcm4che3.data.VR.UI, "1.2.3.4.5.6");
        try (DicomOutputStream dos = new DicomOutputStream(out)) {
            dos.writeDataset(attrs.createFileMetaInformation("1.2.840.10008.1.2.2"), attrs);
        }
        String dump = run("dcmdump", "+U8", out.getPath());
        assertThat(dump).contains("Used TransferSyntax: Big Endian Explicit", "[Müller]", "[40\\400]",
                "(0028,3002) US 4\\0\\16", "(0028,0011) US 2");
        try (DicomInputStream dis = new DicomInputStream(out)) {
            dis.readFileMetaInformation();
            assertThat(dis.readDataset()).isEqualTo(attrs);
        }
    }

    @Test
    void truncatedFileFailsInTheStreamReader() throws Exception {
        assumeTrue(hasDcmtk(), "dcmtk not installed");
        dump2dcm(IMAGE);
        byte[] whole = Files.readAllBytes(dir.resolve("in.dcm"));
        File cut = dir.resolve("cut.dcm").toFile();
        Files.write(cut.toPath(), java.util.Arrays.copyOf(whole, whole.length - 3));
        try (DicomInputStream dis = new DicomInputStream(cut)) {
            org.assertj.core.api.Assertions.assertThatThrownBy(dis::readDataset)
                    .isInstanceOf(java.io.EOFException.class);
        }
    }

    private static byte[] jpeg(boolean adobe) throws Exception {
        BufferedImage rgb = new BufferedImage(8, 8, BufferedImage.TYPE_3BYTE_BGR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpeg", out);
        byte[] b = out.toByteArray();
        if (!adobe) {
            return b;
        }
        // an APP14 segment right after SOI
        byte[] app14 = {(byte) 0xFF, (byte) 0xEE, 0, 14, 'A', 'd', 'o', 'b', 'e', 0, 100, 0, 0, 0, 0, 1};
        byte[] withApp14 = new byte[b.length + app14.length];
        System.arraycopy(b, 0, withApp14, 0, 2);
        System.arraycopy(app14, 0, withApp14, 2, app14.length);
        System.arraycopy(b, 2, withApp14, 2 + app14.length, b.length - 2);
        return withApp14;
    }

    private static DicomMetaData rgbJpegMeta() {
        Attributes fmi = new Attributes();
        fmi.setString(Tag.TransferSyntaxUID, org.dcm4che3.data.VR.UI, "1.2.840.10008.1.2.4.50");
        Attributes attrs = new Attributes();
        attrs.setString(Tag.PhotometricInterpretation, org.dcm4che3.data.VR.CS, "RGB");
        return new DicomMetaData(fmi, attrs);
    }

    @Test
    void rgbJpegWithoutApp14IsTakenAsYbr() throws Exception {
        Dcm4cheHelper helper = new Dcm4cheHelper();
        DicomMetaData plain = rgbJpegMeta();
        helper.adjustPhotometricInterp(plain, new PixelData(false, false, false, jpeg(false), 0, 0));
        assertThat(plain.getAttributes().getString(Tag.PhotometricInterpretation)).isEqualTo("YBR_FULL_422");

        DicomMetaData adobe = rgbJpegMeta();
        helper.adjustPhotometricInterp(adobe, new PixelData(false, false, false, jpeg(true), 0, 0));
        assertThat(adobe.getAttributes().getString(Tag.PhotometricInterpretation)).isEqualTo("RGB");

        assertThat(helper.isJpegAndWithoutApp14Marker(new byte[] {0, 1, 2, 3})).isFalse();
    }

    @Test
    void uncompressedFrameRendersThroughTheDcm4cheImplementation() throws Exception {
        assumeTrue(hasDcmtk(), "dcmtk not installed");
        DicomObject dicom = dump2dcm("""
                (0008,0016) UI =SecondaryCaptureImageStorage
                (0008,0018) UI [1.2.3.4.5.7]
                (0028,0002) US 1
                (0028,0004) CS [MONOCHROME2]
                (0028,0010) US 1
                (0028,0011) US 3
                (0028,0100) US 16
                (0028,0101) US 12
                (0028,0102) US 11
                (0028,0103) US 0
                (7fe0,0010) OW 0000\\03e8\\07d0
                """);
        CustomDicomImage image = new CustomDicomImage.Builder()
                .withTransferSyntax("1.2.840.10008.1.2.1")
                .withPhotometricInterpretation("MONOCHROME2")
                .withBitsStored(12)
                .withDicomMetaData(dicom)
                .withDcm4cheImplementation(dicom, 0, 1000.0, 2000.0)
                .build();

        BufferedImage thumbnail = image.getThumbnail();
        assertThat(new int[] {thumbnail.getRaster().getSample(0, 0, 0), thumbnail.getRaster().getSample(2, 0, 0)})
                .containsExactly(0, 255);
        assertThat(image.getRawImage().getRaster().getSample(1, 0, 0)).isEqualTo(1000);
        assertThat(image.getMinPixelValue()).isZero();
        assertThat(image.getMaxPixelValue()).isEqualTo(2000);
        assertThat(image.isJdtImplementation()).isFalse();
    }

    @Test
    void jpegFrameRendersThroughTheDcm4cheImplementation() throws Exception {
        assumeTrue(new File("/usr/bin/img2dcm").canExecute(), "dcmtk not installed");
        BufferedImage gray = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 8; y++) {
                gray.getRaster().setSample(x, y, 0, x * 16);
            }
        }
        File jpg = dir.resolve("in.jpg").toFile();
        ImageIO.write(gray, "jpeg", jpg);
        File dcm = dir.resolve("jpeg.dcm").toFile();
        run("img2dcm", "-k", "SOPInstanceUID=1.2.3.9", "-k", "StudyInstanceUID=1.2.3", "-k", "SeriesInstanceUID=1.2.3.4",
                jpg.getPath(), dcm.getPath());
        DicomObject dicom;
        try (InputStream in = new FileInputStream(dcm)) {
            dicom = new DicomReader().read(in);
        }
        CustomDicomImage image = new CustomDicomImage.Builder()
                .withTransferSyntax("1.2.840.10008.1.2.4.50")
                .withPhotometricInterpretation("MONOCHROME2")
                .withBitsStored(8)
                .withCreationOptions(CustomDicomImage.CreationOptions.THUMBNAIL_AND_PIXELS)
                .withDicomMetaData(dicom)
                .withDcm4cheImplementation(dicom, 0, null, null)
                .build();

        assertThat(image.getRawImage().getWidth()).isEqualTo(16);
        assertThat(image.getRawImage().getRaster().getSample(15, 3, 0)).isBetween(235, 245);
        assertThat(image.getThumbnail().getRaster().getSample(0, 3, 0)).isBetween(0, 10);
    }
}
