package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import static com.ellerel.gateway.sdk.common.PluginCalls.properties;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.SESSION_ID;
import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The plugin on a MariaDB database (jdbc:mariadb), and the C-MOVE retrieval of studies whose
 * patient changed: Debian's dcmtk dcmqrscp is the archive's Q/R SCP and storescp the move
 * destination, which files each received instance as cacheDir/study/series/instance.dcm.
 */
class MariaDbGatewayTest extends Dcm4chee2GatewayTest {
    @Override
    Dcm4chee2Database startDatabase(Path dir) throws Exception {
        return Dcm4chee2Database.mariadb(dir);
    }

    @Override
    String id() {
        return "dcm4chee2-mariadb";
    }

    @Test
    void changedPatientsImagesComeByCMove() throws Exception {
        for (String tool : List.of("dcmqrscp", "dcmqridx", "storescp", "dcmdump")) {
            Assumptions.assumeTrue(Files.isExecutable(Path.of("/usr/bin", tool)), "dcmtk is not installed");
        }
        Path qr = Files.createDirectories(tmp.resolve("qr/db"));
        Path received = Files.createDirectories(tmp.resolve("qr/received"));
        Path cache = tmp.resolve("cache");
        Path c1 = tmp.resolve("storage/archive/2023/1/15/9/C1/0001");
        Path c2 = tmp.resolve("storage/archive/2023/1/15/9/C1/0002");
        int qrPort = Dcm4chee2Database.freePort();
        int scpPort = Dcm4chee2Database.freePort();
        Files.writeString(tmp.resolve("qr/qr.cfg"), "NetworkTCPPort = " + qrPort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
                + "HostTable BEGIN\nviewer = (VIEWER, 127.0.0.1, " + scpPort + ")\nHostTable END\n"
                + "VendorTable BEGIN\nVendorTable END\nAETable BEGIN\nARCHIVE " + qr + " RW (200, 1024mb) ANY\nAETable END\n");
        Files.writeString(tmp.resolve("qr/place.sh"), "f=\"$1/$2\"\n"
                + "v() { dcmdump -q +P \"$1\" \"$f\" | sed -n 's/^[^[]*\\[\\([^]]*\\)\\].*/\\1/p' | head -n 1; }\n"
                + "st=$(v 0020,000d); se=$(v 0020,000e); sop=$(v 0008,0018)\n"
                + "mkdir -p \"$3/$st/$se\" && mv \"$f\" \"$3/$st/$se/$sop.dcm\"\n");
        assertThat(new ProcessBuilder("dcmqridx", qr.toString(), c1.toString(), c2.toString()).inheritIO().start().waitFor()).isZero();
        // a copy retrieved before the patient changed (2023-02-01) is stale
        Path stale = Files.createDirectories(cache.resolve("s1").resolve(C).resolve(C + ".1")).resolve(C + ".1.2.dcm");
        Files.writeString(stale, "stale");
        Files.setLastModifiedTime(stale, java.nio.file.attribute.FileTime.from(Instant.parse("2023-01-20T00:00:00Z")));

        List<Process> peers = new ArrayList<>();
        try {
            peers.add(new ProcessBuilder("dcmqrscp", "-c", tmp.resolve("qr/qr.cfg").toString(), Integer.toString(qrPort))
                    .redirectErrorStream(true).redirectOutput(tmp.resolve("qr/dcmqrscp.log").toFile()).start());
            peers.add(new ProcessBuilder("storescp", "-aet", "VIEWER", "-od", received.toString(),
                    "-xs", "-xcr", "sh " + tmp.resolve("qr/place.sh") + " #p #f " + cache, Integer.toString(scpPort))
                    .redirectErrorStream(true).redirectOutput(tmp.resolve("qr/storescp.log").toFile()).start());
            Thread.sleep(500);
            String id = id() + "-cmove";
            Map<String, java.util.Properties> configurations = Map.of(
                    "0", storage(id, "localAET", "VIEWER", "remoteAET", "ARCHIVE", "remoteHost", "127.0.0.1",
                            "remotePort", Integer.toString(qrPort), "cacheDir", cache.toString(),
                            "patientUpdateCacheDir", tmp.resolve("patients").toString(), "useSessionCache", "true",
                            "timeout", "20000", "retryDelay", "100"),
                    "1", properties("type", "Orthanc", "id", id() + "-orthanc2", "url", "http://127.0.0.1:1"));
            SearchAPI search = load("SearchApi", configurations);
            ImageAPI image = load("ImageApi", configurations);

            // the search sees the patient record changed after the study came in: it notes the
            // change for the session and retrieves the study
            assertThat(search.findStudy(C, List.of(), extra(id, SESSION_ID, "s1")).orElseThrow().getAttribute(Tags.PATIENT_NAME))
                    .isEqualTo("Smith^Anna=SMITH^ANNA");
            // a session that has not searched the study does not know of the change
            assertThat(image.getImagePath(C, C + ".1", C + ".1.2", extra(id, SESSION_ID, "s2"))).isEqualTo(c2);
            Path moved = image.getImagePath(C, C + ".1", C + ".1.1", extra(id, SESSION_ID, "s1"));
            assertThat(moved).startsWith(cache).endsWith(Path.of(C, C + ".1", C + ".1.1.dcm"));
            try (InputStream in = image.getImageInputStream(C, C + ".1", C + ".1.2", extra(id, SESSION_ID, "s1"))) {
                assertThat(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1)).contains("DICM", C + ".1.2").doesNotContain("stale");
            }
            try (Stream<Path> files = Files.walk(tmp.resolve("patients").resolve("s1"))) {
                assertThat(files.filter(f -> f.endsWith("patTS"))).hasSize(1);
            }
            // an unchanged patient's image comes from the file system
            assertThat(image.getImagePath(A, A + ".1", A + ".1.2", extra(id, SESSION_ID, "s1")))
                    .isEqualTo(tmp.resolve("storage/archive/2021/3/4/10/A1/0002"));
        } finally {
            for (Process peer : peers) {
                peer.destroy();
                peer.waitFor(10, TimeUnit.SECONDS);
            }
        }
    }
}
