package com.garberex.dicom;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.garberex.dicom.converters.FrameConverter;
import com.garberex.dicom.converters.NoopFrameConverterOp;
import com.garberex.dicom.readers.DicomReaderFactory;
import com.garberex.dicom.readers.FragmentStartEvent;
import com.garberex.dicom.readers.ReaderEvent;
import com.garberex.dicom.readers.ReaderObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Reading and writing data sets (Part 10 and bare), checked against dcmtk where it is installed.
 */
class DicomIOTest {

    @TempDir
    Path dir;

    static DicomObject sample() throws DicomException {
        DicomObject dcm = new DicomObject();
        dcm.setString(0x00080016, SOPClass.SecondaryCaptureImageStorageUID.getValue(), 0);
        dcm.setString(0x00080018, "1.2.3.4.5", 0);
        dcm.setString(0x00100010, "Doe^John", 0);
        dcm.setString(0x00100020, "ABC", 0); // odd length, written padded
        dcm.setInteger(0x00280010, 1, 0);
        dcm.setInteger(0x00280011, 2, 0);
        dcm.setInteger(0x00280100, 16, 0);
        DicomObject item = new DicomObject();
        item.setString(0x00081155, "1.2.3.9", 0);
        dcm.addSequenceItem(0x00081140, item);
        dcm.setBytes(0x7FE00010, new byte[]{1, 0, (byte) 0xFF, 0x0F}, 0);
        return dcm;
    }

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor(30, TimeUnit.SECONDS);
        return out;
    }

    static boolean hasTool(String tool) {
        return Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
                .anyMatch(d -> new File(d, tool).canExecute());
    }

    @Test
    void readsPart10FileMadeByDcmtk() throws Exception {
        assumeTrue(hasTool("dump2dcm"), "dcmtk not installed");
        Path dump = dir.resolve("in.dump");
        Files.writeString(dump, String.join("\n",
                "(0002,0010) UI =LittleEndianImplicit",
                "(0008,0016) UI =CTImageStorage",
                "(0010,0010) PN [Doe^Jane]",
                "(0028,0010) US 2",
                "(0008,1140) SQ (Sequence with undefined length)",
                "(fffe,e000) na (Item with undefined length)",
                "(0008,1155) UI 1.2.3",
                "(fffe,e00d) na", "(fffe,e0dd) na",
                "(7fe0,0010) OW 0102\\0304", ""));
        Path dcmFile = dir.resolve("in.dcm");
        run("dump2dcm", "-g", dump.toString(), dcmFile.toString());

        DicomObject dcm = new DicomReader().read(new FileInputStream(dcmFile.toFile()));
        assertThat(dcm.getFileMetaInformation().getString(0x00020010, 0)).isEqualTo("1.2.840.10008.1.2");
        assertThat(dcm.getString(0x00100010, 0)).isEqualTo("Doe^Jane");
        assertThat(dcm.getInteger(0x00280010, 0)).isEqualTo(2);
        assertThat(dcm.getSequenceItem(0x00081140, 0).getString(0x00081155, 0)).isEqualTo("1.2.3");
        assertThat(dcm.getDataElement(0x7FE00010).getVR()).isEqualTo(24);
        assertThat(dcm.getBytes(0x7FE00010, 0)).containsExactly(2, 1, 4, 3);

        DicomObject noPixels = new DicomReader().read(new FileInputStream(dcmFile.toFile()), false);
        assertThat(noPixels.getSize(0x7FE00010)).isZero();
        assertThat(noPixels.getString(0x00100010, 0)).isEqualTo("Doe^Jane");
    }

    @ParameterizedTest
    @ValueSource(ints = {TransferSyntax.ImplicitVRLittleEndian, TransferSyntax.ExplicitVRLittleEndian,
            TransferSyntax.ExplicitVRBigEndian, TransferSyntax.DeflatedExplicitVRLittleEndian})
    void writesFilesThatReadBackAndThatDcmdumpReads(int ts) throws Exception {
        for (boolean undefinedLength : new boolean[]{true, false}) {
            File f = dir.resolve("out" + undefinedLength + ".dcm").toFile();
            try (FileOutputStream out = new FileOutputStream(f)) {
                new DicomWriter().write(sample(), out, true, ts, undefinedLength, !undefinedLength);
            }
            DicomObject back = new DicomReader().read(new FileInputStream(f));
            assertThat(back.getFileMetaInformation().getString(0x00020010, 0))
                    .isEqualTo(TransferSyntax.get(ts).getValue());
            assertThat(back.getString(0x00100020, 0)).isEqualTo("ABC");
            assertThat(back.getSequenceItem(0x00081140, 0).getString(0x00081155, 0)).isEqualTo("1.2.3.9");
            assertThat(back.getBytes(0x7FE00010, 0)).containsExactly(1, 0, 0xFF, 0x0F);
            if (hasTool("dcmdump")) {
                String dump = run("dcmdump", "-q", f.getPath());
                assertThat(dump).contains("(0010,0010) PN [Doe^John]", "(0010,0020) LO [ABC]",
                        "(0008,1155) UI [1.2.3.9]", "(0028,0011) US 2", "(7fe0,0010) OW 0001\\0fff");
                assertThat(dump).doesNotContain("W: ", "E: ");
            }
        }
    }

    @Test
    void readsBareDataSetInGivenSyntax() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DicomWriter().writeDataSet(sample(), out, TransferSyntax.ExplicitVRBigEndian,
                DicomWriter.DEFINED_LENGTH_SEQUENCES, DicomWriter.WITHOUT_GROUP_LENGTHS);
        DicomObject back = new DicomReader().read(new ByteArrayInputStream(out.toByteArray()),
                TransferSyntax.ExplicitVRBigEndian);
        assertThat(back.getFileMetaInformation()).isNull();
        assertThat(back.getInteger(0x00280011, 0)).isEqualTo(2);
        assertThat(back.getSequenceItem(0x00081140, 0).getString(0x00081155, 0)).isEqualTo("1.2.3.9");
    }

    @Test
    void truncatedFileFailsWithEndOfStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DicomWriter().write(sample(), out, true, TransferSyntax.ExplicitVRLittleEndian, true, false);
        byte[] cut = Arrays.copyOf(out.toByteArray(), out.size() - 3);
        assertThatThrownBy(() -> new DicomReader().read(new ByteArrayInputStream(cut)))
                .isInstanceOf(EOFException.class);
    }

    @Test
    void unknownVrFallsBackToDictionaryAndBadLengthIsSkipped() throws Exception {
        byte[] stream = {
                0x10, 0x00, 0x20, 0x00, 'Z', 'Z', 6, 0, 'P', 'I', 'D', '1', '2', '3', // (0010,0020) unknown VR
                0x28, 0x00, 0x10, 0x00, 'U', 'S', 3, 0, 1, 2, 3,                     // US of odd length 3
                0x28, 0x00, 0x11, 0x00, 'U', 'S', 2, 0, 7, 0};                       // (0028,0011) US 7
        DicomObject dcm = new DicomReader().read(new ByteArrayInputStream(stream), TransferSyntax.ExplicitVRLittleEndian);
        assertThat(dcm.getString(0x00100020, 0)).isEqualTo("PID123");
        assertThat(dcm.getDataElement(0x00100020).getVR()).isEqualTo(6);
        assertThat(dcm.getSize(0x00280010)).isZero();
        assertThat(dcm.getInteger(0x00280011, 0)).isEqualTo(7);
    }

    @Test
    void convertsBetweenNativeSyntaxesFrameByFrame() throws Exception {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        DicomObject dcm = sample();
        dcm.setString(0x00280004, "MONOCHROME2", 0);
        dcm.setInteger(0x00280002, 1, 0);
        dcm.setString(0x00400254, "after pixels", 0);
        new DicomWriter().write(dcm, in, true, TransferSyntax.ExplicitVRLittleEndian, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FrameConverter(new NoopFrameConverterOp(TransferSyntax.ExplicitVRBigEndianUID))
                .transform(new ByteArrayInputStream(in.toByteArray()), out);
        InputStream converted = new ByteArrayInputStream(out.toByteArray());
        DicomObject back = new DicomReader().read(converted);
        assertThat(back.getFileMetaInformation().getString(0x00020010, 0)).isEqualTo("1.2.840.10008.1.2.2");
        assertThat(back.getBytes(0x7FE00010, 0)).containsExactly(1, 0, 0xFF, 0x0F);
        assertThat(back.getString(0x00400254, 0)).isEqualTo("after pixels");
    }

    @Test
    void keepsBigEndianPixelDataWhenNoTargetSyntaxIsGiven() throws Exception {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        DicomObject dcm = sample();
        dcm.setString(0x00280004, "MONOCHROME2", 0);
        dcm.setInteger(0x00280002, 1, 0);
        new DicomWriter().write(dcm, in, true, TransferSyntax.ExplicitVRBigEndian, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FrameConverter(new NoopFrameConverterOp()).transform(new ByteArrayInputStream(in.toByteArray()), out);
        DicomObject back = new DicomReader().read(new ByteArrayInputStream(out.toByteArray()));
        assertThat(back.getBytes(0x7FE00010, 0)).containsExactly(1, 0, 0xFF, 0x0F);
    }

    @Test
    void readerFactorySkipsEncapsulatedPixelDataAndReportsFragments() throws Exception {
        DicomObject dcm = sample();
        dcm.setBytes(0x7FE00010, new byte[0], 0);
        dcm.append(0x7FE00010, new byte[]{1, 2, 3, 4});
        dcm.append(0x7FE00010, new byte[]{5, 6, 7}); // odd: padded to 4
        dcm.setString(0x00400254, "after pixels", 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DicomWriter().write(dcm, out, true, TransferSyntax.RLELossless, true, false);

        DicomObject full = new DicomReader().read(new ByteArrayInputStream(out.toByteArray()));
        assertThat(full.getSize(0x7FE00010)).isEqualTo(3);
        assertThat(full.getBytes(0x7FE00010, 2)).containsExactly(5, 6, 7, 0);

        List<Long> lengths = new ArrayList<>();
        ReaderObserver observer = new ReaderObserver() {
            public ReaderEvent.EventType[] subscribedEvents() {
                return new ReaderEvent.EventType[]{ReaderEvent.EventType.FRAGMENT_START_EVENT};
            }

            public void notify(ReaderEvent event) {
                lengths.add(((FragmentStartEvent) event).getLength());
            }
        };
        DicomObject noPixels = DicomReaderFactory.readWithoutPixelData(new ByteArrayInputStream(out.toByteArray()), observer);
        assertThat(lengths).containsExactly(0L, 4L, 4L);
        assertThat(noPixels.getDataElement(0x7FE00010)).isNull();
        assertThat(noPixels.getString(0x00400254, 0)).isEqualTo("after pixels");
    }
}
