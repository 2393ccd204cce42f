package com.garberex.dicom.dir;

import static org.assertj.core.api.Assertions.assertThat;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.impl.DicomDirImpl;
import com.garberex.dicom.dir.impl.DicomDirReaderImpl;
import com.garberex.dicom.dir.impl.DicomDirWriterImpl;
import com.garberex.dicom.dir.impl.DirectoryRecordImpl;
import com.garberex.dicom.dir.impl.FilesetIdentificationImpl;
import com.garberex.dicom.scu.DcmtkPeer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DicomDirDcmtkTest {

    @TempDir
    File dir;

    @BeforeEach
    void needsDcmtk() {
        Assumptions.assumeTrue(DcmtkPeer.available("dcmmkdir") && DcmtkPeer.available("dcmdump"), "dcmtk not installed");
    }

    /** Record type and referenced file of every record, in tree order. */
    private static List<String> walk(DicomDir dicomDir) {
        List<String> records = new ArrayList<>();
        for (Iterator<DirectoryRecord> it = dicomDir.iterator(); it.hasNext();) {
            DirectoryRecord r = it.next();
            records.add(r.getDirectoryRecordType().getName()
                    + (r.getReferencedFileId() == null ? "" : " " + String.join("/", r.getReferencedFileId().getComponents())));
        }
        return records;
    }

    @Test
    void readsTheRecordTreeOfADicomdirMadeByDcmmkdir() throws Exception {
        DcmtkPeer.makeImage(dir, 1);
        DcmtkPeer.makeImage(dir, 2);
        DcmtkPeer.run(dir, "dcmmkdir", "+I", "IM1", "IM2");

        DicomDir dicomDir = new DicomDirReaderImpl().read(new File(dir, "DICOMDIR"));

        assertThat(walk(dicomDir)).containsExactly("PATIENT", "STUDY", "SERIES", "IMAGE IM1", "IMAGE IM2");
        DirectoryRecord patient = dicomDir.getRootDirectoryRecord();
        assertThat(patient.getNext()).isNull();
        assertThat(patient.getDicomObject().getString(0x00100020, 0)).isEqualTo("PID1");
        assertThat(patient.getChild().getChild().getChild().getNext().getNext()).isNull();
        assertThat(dicomDir.getFilesetIdentification().getFilesetId()).isEqualTo("DCMTK_MEDIA_DEMO");
    }

    @Test
    void writesADicomdirWhoseOffsetsDcmdumpFindsAtItsRecords() throws Exception {
        DicomObject meta = new DicomObject();
        meta.setString(0x00020002, "1.2.840.10008.1.3.10", 0);
        meta.setString(0x00020003, DcmtkPeer.STUDY_UID + ".9", 0);
        meta.setString(0x00020010, "1.2.840.10008.1.2.1", 0);
        DicomDir dicomDir = new DicomDirImpl();
        dicomDir.setFileMetaInformation(meta);
        dicomDir.setFilesetIdentification(new FilesetIdentificationImpl("TESTSET", null, null));
        DirectoryRecord patient = new DirectoryRecordImpl(DirectoryRecordType.PATIENT, true);
        patient.getDicomObject().setString(0x00100020, "PID1", 0);
        DirectoryRecord study = new DirectoryRecordImpl(DirectoryRecordType.STUDY, true);
        DirectoryRecord series = new DirectoryRecordImpl(DirectoryRecordType.SERIES, true);
        dicomDir.setRootDirectoryRecord(patient);
        patient.appendChild(study, 0, 0);
        study.appendChild(series, 0, 0);
        for (String name : new String[] {"IM1", "IM2"}) {
            DirectoryRecord image = new DirectoryRecordImpl(DirectoryRecordType.IMAGE, true);
            image.setReferencedFileId(new String[] {"DATA", name});
            series.appendChild(image, 0, 0);
        }
        File file = new File(dir, "DICOMDIR");
        new DicomDirWriterImpl().write(dicomDir, file);

        String dump = DcmtkPeer.run(dir, "dcmdump", "DICOMDIR");
        Set<Long> itemOffsets = new HashSet<>();
        Matcher items = Pattern.compile("offset=\\$(\\d+)").matcher(dump);
        while (items.find()) itemOffsets.add(Long.parseLong(items.group(1)));
        Matcher links = Pattern.compile("\\(0004,(1200|1202|1400|1420)\\) up (\\d+)").matcher(dump);
        int nonZero = 0;
        while (links.find()) {
            long offset = Long.parseLong(links.group(2));
            if (offset != 0) {
                nonZero++;
                assertThat(itemOffsets).contains(offset);
            }
        }
        assertThat(itemOffsets).hasSize(5);
        assertThat(nonZero).isEqualTo(2 + 4);
        assertThat(walk(new DicomDirReaderImpl().read(file)))
                .containsExactly("PATIENT", "STUDY", "SERIES", "IMAGE DATA/IM1", "IMAGE DATA/IM2");
    }
}
