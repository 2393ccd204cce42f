package com.garberex.dicom.scu;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.scu.impl.BasicCEchoSCU;
import com.garberex.dicom.scu.impl.BasicMultiCStoreSCU;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SCUs against dcmtk: dcmqrscp as query/retrieve SCP holding two images, storescp as move
 * destination and as store SCP.
 */
class ScuDcmtkTest {

    private static final String HOST = "127.0.0.1";
    private static final String UID = DcmtkPeer.STUDY_UID;

    @TempDir
    static File dir;

    static DcmtkPeer qrscp, moveDestination, storescp;
    static File im1, im2;

    @BeforeAll
    static void startPeers() throws Exception {
        Assumptions.assumeTrue(DcmtkPeer.available("dcmqrscp") && DcmtkPeer.available("storescp"),
                "dcmtk not installed");
        im1 = DcmtkPeer.makeImage(dir, 1);
        im2 = DcmtkPeer.makeImage(dir, 2);
        for (String d : new String[] {"db", "moved", "stored"}) new File(dir, d).mkdir();
        DcmtkPeer.run(dir, "dcmqridx", "db", "IM1", "IM2");
        moveDestination = DcmtkPeer.start(dir, "storescp", "-od", "moved");
        storescp = DcmtkPeer.start(dir, "storescp", "-od", "stored");
        Files.writeString(new File(dir, "qr.cfg").toPath(), "MaxPDUSize = 16384\nMaxAssociations = 16\n"
                + "HostTable BEGIN\nstore = (STORESCP, localhost, " + moveDestination.port + ")\nHostTable END\n"
                + "VendorTable BEGIN\nVendorTable END\nAETable BEGIN\nQRSCP " + new File(dir, "db")
                + " RW (10, 1024mb) ANY\nAETable END\n");
        qrscp = DcmtkPeer.start(dir, "dcmqrscp", "-c", "qr.cfg");
    }

    @AfterAll
    static void stopPeers() throws Exception {
        for (DcmtkPeer p : new DcmtkPeer[] {qrscp, moveDestination, storescp}) if (p != null) p.close();
    }

    @Test
    void echoSucceedsAndAnUnknownCalledAeTitleIsRejected() throws Exception {
        assertThat(new BasicCEchoSCU(HOST, qrscp.port, "QRSCP", "TESTSCU").execute()).isZero();

        assertThatThrownBy(() -> new BasicCEchoSCU(HOST, qrscp.port, "NOSUCHAE", "TESTSCU").execute())
                .isInstanceOf(RejectException.class)
                .hasMessageContaining("called-AE-title-not-recognized");
    }

    @Test
    void findsAtStudySeriesAndImageLevel() throws Exception {
        MultiCFindSCU scu = CFindSCUFactory.createMultiCFindSCU(HOST, qrscp.port, "QRSCP", "TESTSCU");
        scu.createAssociationRequest();
        assertThat(scu.associate().isAccepted()).isTrue();
        try {
            DicomObject study = query("STUDY", 0x00100020, "PID1", 0x0020000D);
            assertThat(find(scu, study, 0x0020000D)).containsExactly(UID);

            DicomObject series = query("SERIES", 0x0020000D, UID, 0x0020000E);
            series.set(0x00080060, null);
            assertThat(find(scu, series, 0x0020000E)).containsExactly(UID + ".0");

            DicomObject image = query("IMAGE", 0x0020000D, UID, 0x00080018);
            image.setString(0x0020000E, UID + ".0", 0);
            assertThat(find(scu, image, 0x00080018)).containsExactlyInAnyOrder(UID + ".1", UID + ".2");
        } finally {
            scu.release();
        }
    }

    private static DicomObject query(String level, int key, String value, int returnKey) throws Exception {
        DicomObject identifier = new DicomObject();
        identifier.setString(0x00080052, level, 0);
        identifier.setString(key, value, 0);
        identifier.set(returnKey, null);
        return identifier;
    }

    private static List<String> find(MultiCFindSCU scu, DicomObject identifier, int tag) throws Exception {
        List<String> values = new ArrayList<>();
        for (CFindItemResult r : scu.executeFind(identifier).getResults()) values.add(r.getDataset().getString(tag, 0));
        return values;
    }

    @Test
    void movesAStudyToStorescpWithItemResponsesAndFinalStatus() throws Exception {
        MultiCMoveSCU scu = CMoveSCUFactory.createMultiCMoveSCU(HOST, qrscp.port, "QRSCP", "TESTSCU", "STORESCP",
                SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
        scu.createAssociationRequest();
        scu.associate();
        List<CMoveItemResponse> responses = new ArrayList<>();
        try {
            scu.executeMove(query("STUDY", 0x0020000D, UID, 0x0020000D), responses::add);
        } finally {
            scu.release();
        }

        CMoveItemResponse last = responses.get(responses.size() - 1);
        assertThat(responses.subList(0, responses.size() - 1)).isNotEmpty().allMatch(CMoveItemResponse::isPending);
        assertThat(last.getResponse().getStatus()).isZero();
        assertThat(last.getCompletedSuboperations()).isEqualTo(2);
        assertThat(last.getFailedSuboperations()).isZero();
        assertThat(new File(dir, "moved").list()).containsExactlyInAnyOrder("SC." + UID + ".1", "SC." + UID + ".2");
    }

    @Test
    void storesSeveralFilesWithProgressAndItemResults() throws Exception {
        AtomicLong total = new AtomicLong(), sent = new AtomicLong();
        List<CStoreItemResult> stored = new ArrayList<>();
        MultiCStoreSCU scu = new BasicMultiCStoreSCU(HOST, storescp.port, "STORESCP", "TESTSCU",
                new CStoreItemRequest[] {new FileCStoreItemRequest(im1), new FileCStoreItemRequest(im2)});
        MultiCStoreResult result = scu.execute(0, new BasicMultiCStoreProgressListener() {
            public void bytesTotal(long bytes) { total.set(bytes); }
            public void bytesSent(long bytes) { sent.set(bytes); }
            public void itemStored(CStoreItemResult r) { stored.add(r); }
        });

        assertThat(result.getItemResults()).hasSize(2).containsExactlyElementsOf(stored);
        for (CStoreItemResult r : stored) assertThat(r.getResponse().getStatus()).isZero();
        assertThat(total.get()).isEqualTo(im1.length() + im2.length());
        assertThat(sent.get()).isPositive().isEqualTo(result.getTotalSizeStored());
        for (File original : new File[] {im1, im2}) {
            String uid = UID + "." + original.getName().substring(2);
            assertThat(dataSet(new File(dir, "stored/SC." + uid))).isEqualTo(dataSet(original));
        }

        assertThat(CStoreSCUFactory.executeCStore(HOST, storescp.port, "TESTSCU", "STORESCP", im1.getPath())
                .getStatus()).isZero();
    }

    /** dcmdump's lines of the data set, without the file meta information. */
    private static List<String> dataSet(File file) throws Exception {
        return Arrays.stream(DcmtkPeer.run(dir, "dcmdump", file.getPath()).split("\n"))
                .filter(l -> l.startsWith("(") && !l.startsWith("(0002")).collect(Collectors.toList());
    }
}
