package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;

/**
 * The C-MOVE side for the tests, from Debian's dcmtk: dcmqrscp answers as the archive (AE title
 * ARCHIVE) from one instance made with dump2dcm, and sends it to the viewer's AE title, where
 * storescp receives it and a small script files it as cacheDir/study/series/instance.dcm, as the
 * program's store SCP does for the plugin.
 */
final class RetrievePeers implements AutoCloseable {
    static final String ARCHIVE_AET = "ARCHIVE";
    static final String VIEWER_AET = "VIEWER";

    private final List<Process> processes = new ArrayList<>();
    final int archivePort;

    private RetrievePeers(int archivePort) {
        this.archivePort = archivePort;
    }

    /**
     * Skips the calling test when dcmtk is not installed. The dump lines make the archive's
     * instance.
     */
    static RetrievePeers start(Path dir, Path cacheDir, String instanceDump) throws Exception {
        for (String tool : List.of("dcmqrscp", "dcmqridx", "storescp", "dump2dcm", "dcmdump")) {
            Assumptions.assumeTrue(Files.isExecutable(Path.of("/usr/bin", tool)), "dcmtk is not installed");
        }
        Path db = Files.createDirectories(dir.resolve("db"));
        Files.createDirectories(dir.resolve("in"));
        Files.writeString(dir.resolve("instance.dump"), instanceDump);
        run(dir, "dump2dcm", "+te", "instance.dump", "db/instance.dcm");
        run(dir, "dcmqridx", db.toString(), db.resolve("instance.dcm").toString());
        Files.writeString(dir.resolve("sort.sh"), "f=\"$1/$2\"\n"
                + "v() { dcmdump -q +P \"$1\" \"$f\" | sed 's/.*\\[\\(.*\\)\\].*/\\1/'; }\n"
                + "d=\"$3/$(v 0020,000d)/$(v 0020,000e)\"\n"
                + "mkdir -p \"$d\" && mv \"$f\" \"$d/$(v 0008,0018).dcm\"\n");

        RetrievePeers peers = new RetrievePeers(ArchiveDatabase.freePort());
        int viewerPort = ArchiveDatabase.freePort();
        Files.writeString(dir.resolve("qr.cfg"), "NetworkTCPPort = " + peers.archivePort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
                + "HostTable BEGIN\nviewer = (" + VIEWER_AET + ", 127.0.0.1, " + viewerPort + ")\nHostTable END\n"
                + "VendorTable BEGIN\nVendorTable END\n"
                + "AETable BEGIN\n" + ARCHIVE_AET + " " + db + " RW (10, 64mb) ANY\nAETable END\n");
        try {
            peers.spawn(dir, "storescp.log", "storescp", "-aet", VIEWER_AET, "-od", "in", "-xs", "-xcr",
                    "sh " + dir.resolve("sort.sh") + " #p #f " + cacheDir, Integer.toString(viewerPort));
            peers.spawn(dir, "dcmqrscp.log", "dcmqrscp", "-c", "qr.cfg");
            Thread.sleep(500);
        } catch (Exception e) {
            peers.close();
            throw e;
        }
        return peers;
    }

    private void spawn(Path dir, String log, String... command) throws Exception {
        processes.add(new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(log).toFile()).start());
    }

    private static void run(Path dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("run.log").toFile()).start();
        if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
            process.destroyForcibly();
            throw new IllegalStateException(String.join(" ", command) + " failed: " + Files.readString(dir.resolve("run.log")));
        }
    }

    @Override
    public void close() throws InterruptedException {
        for (Process process : processes) {
            process.destroy();
            process.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
