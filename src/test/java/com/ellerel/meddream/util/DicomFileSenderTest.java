package com.ellerel.meddream.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.garberex.dicom.scu.DcmtkPeer;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DicomFileSender against dcmtk's storescp.
 */
class DicomFileSenderTest {

    @TempDir
    File dir;

    @Test
    void aBatchUsesOnlyTheContextsAcceptedForEachFilesTransferSyntax() throws Exception {
        Assumptions.assumeTrue(DcmtkPeer.available("storescp") && DcmtkPeer.available("dcmconv"), "dcmtk not installed");
        File explicit = DcmtkPeer.makeImage(dir, 1);
        DcmtkPeer.makeImage(dir, 2);
        DcmtkPeer.run(dir, "dcmconv", "+ti", "IM2", "IM2i");
        File implicit = new File(dir, "IM2i");
        new File(dir, "stored").mkdir();
        List<Path> failed = new ArrayList<>(), stored = new ArrayList<>();

        try (DcmtkPeer storescp = DcmtkPeer.start(dir, "storescp", "+xi", "-od", "stored")) {
            new DicomFileSender(null, null).send("127.0.0.1", storescp.port, "TESTSCU", "STORESCP",
                    List.of(explicit.toPath(), implicit.toPath()),
                    (path, object) -> failed.add(path), (path, object) -> stored.add(path), () -> false);
        }

        assertThat(stored).containsExactly(implicit.toPath());
        assertThat(failed).containsExactly(explicit.toPath());
    }
}
