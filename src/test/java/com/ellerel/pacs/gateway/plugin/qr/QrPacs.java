package com.ellerel.pacs.gateway.plugin.qr;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;

/**
 * The PACS of the tests: Debian dcmtk's dcmqrscp on a free loopback port, its database filled by
 * dcmqridx with DICOM files made by dump2dcm, and storescp as the move destination of the plugin's
 * local AE titles. storescp hands each received file to a script that files it as
 * cache/<called AE>/<study>/<series>/<instance>.dcm, the layout the plugin's cache reads.
 */
final class QrPacs implements AutoCloseable {
    static final String PACS = "PACS";
    static final String ROOT = "1.2.826.0.1.3680043.9.7433.";
    static final String A = ROOT + "1";
    static final String B = ROOT + "2";
    static final String C = ROOT + "3";
    /** Not a storage SOP class: dcmqrscp cannot send it on. */
    static final String PRIVATE_SOP_CLASS = ROOT + "99";
    static final String CT = "1.2.840.10008.5.1.4.1.1.2";
    static final String MR = "1.2.840.10008.5.1.4.1.1.4";

    final int port;
    final Path cache;
    private final List<Process> processes = new ArrayList<>();

    private QrPacs(Path dir, List<String> moveDestinations) throws Exception {
        port = freePort();
        int storePort = freePort();
        cache = Files.createDirectories(dir.resolve("cache"));
        Path db = Files.createDirectories(dir.resolve("db"));
        Path files = Files.createDirectories(dir.resolve("files"));
        List<String> dataSet = List.of(
                image(A, "DOE^JOHN", "P1", "20240102", "101500", "ACC1", "Chest CT", 1, "CT", CT, 1),
                image(A, "DOE^JOHN", "P1", "20240102", "101500", "ACC1", "Chest CT", 1, "CT", CT, 2),
                image(A, "DOE^JOHN", "P1", "20240102", "101500", "ACC1", "Chest CT", 2, "MR", MR, 1),
                image(B, "SMITH^ANNA", "P2", "20230505", "090000", "ACC2", "Head MR", 1, "MR", MR, 1),
                image(C, "ROE^RICHARD", "P3", "20220303", "080000", "ACC3", "Odd objects", 1, "OT", PRIVATE_SOP_CLASS, 1));
        List<String> command = new ArrayList<>(List.of("dcmqridx", db.toString()));
        for (int i = 0; i < dataSet.size(); i++) {
            command.add(dicom(dataSet.get(i), files.resolve(i + ".dcm")).toString());
        }
        run(command);

        StringBuilder hosts = new StringBuilder();
        for (String aet : moveDestinations) {
            hosts.append(aet.toLowerCase()).append(" = (").append(aet).append(", 127.0.0.1, ").append(storePort).append(")\n");
        }
        Path config = Files.writeString(dir.resolve("dcmqrscp.cfg"), "NetworkTCPPort = " + port + "\nMaxPDUSize = 16384\n"
                + "MaxAssociations = 16\nHostTable BEGIN\n" + hosts + "HostTable END\nVendorTable BEGIN\nVendorTable END\n"
                + "AETable BEGIN\n" + PACS + " " + db + " RW (200, 1024mb) ANY\nAETable END\n");
        Path script = Files.writeString(dir.resolve("file-into-cache.sh"), """
                #!/bin/sh
                # $1 directory, $2 file name, $3 called AE title
                value() { dcmdump -s +P "$1" "$2" | sed 's/.*\\[\\(.*\\)\\].*/\\1/'; }
                f="$1/$2"
                dir="%s/$3/$(value 0020,000d "$f")/$(value 0020,000e "$f")"
                mkdir -p "$dir" && mv "$f" "$dir/$(value 0008,0018 "$f").dcm"
                """.formatted(cache));
        script.toFile().setExecutable(true);
        Path received = Files.createDirectories(dir.resolve("received"));
        start(dir, "dcmqrscp", "-c", config.toString());
        start(dir, "storescp", "-od", received.toString(), "-xcr", script + " #p #f #c", String.valueOf(storePort));
        awaitPort(port);
        awaitPort(storePort);
    }

    static QrPacs start(Path dir, List<String> moveDestinations) throws Exception {
        for (String tool : List.of("dcmqrscp", "dcmqridx", "storescp", "dump2dcm", "dcmdump")) {
            Assumptions.assumeTrue(Files.isExecutable(Path.of("/usr/bin", tool)), tool + " (Debian dcmtk) is not installed");
        }
        return new QrPacs(dir, moveDestinations);
    }

    static String uid(String study, int series, int instance) {
        return instance == 0 ? study + "." + series : study + "." + series + "." + instance;
    }

    /** The text dump of one small image; dump2dcm makes the file of it. */
    static String image(String study, String name, String patientId, String date, String time, String accession,
                        String description, int series, String modality, String sopClass, int instance) {
        return """
                (0008,0005) CS [ISO_IR 100]
                (0008,0016) UI [%s]
                (0008,0018) UI [%s]
                (0008,0020) DA [%s]
                (0008,0030) TM [%s]
                (0008,0050) SH [%s]
                (0008,0060) CS [%s]
                (0008,1030) LO [%s]
                (0010,0010) PN [%s]
                (0010,0020) LO [%s]
                (0020,000d) UI [%s]
                (0020,000e) UI [%s]
                (0020,0011) IS [%d]
                (0020,0013) IS [%d]
                (0028,0002) US 1
                (0028,0004) CS [MONOCHROME2]
                (0028,0010) US 2
                (0028,0011) US 2
                (0028,0100) US 16
                (0028,0101) US 16
                (0028,0102) US 15
                (0028,0103) US 0
                (7fe0,0010) OW 0001\\0002\\0003\\0004
                """.formatted(sopClass, uid(study, series, instance), date, time, accession, modality, description, name,
                patientId, study, uid(study, series, 0), series, instance);
    }

    static Path dicom(String dump, Path file) throws Exception {
        Path text = Files.writeString(file.resolveSibling(file.getFileName() + ".txt"), dump);
        run(List.of("dump2dcm", "+te", text.toString(), file.toString()));
        return file;
    }

    static void run(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IllegalStateException(command + " failed: " + output);
        }
    }

    private void start(Path dir, String... command) throws IOException {
        processes.add(new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(dir.resolve(command[0] + ".log").toFile()).start());
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void awaitPort(int port) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("Nothing listens on port " + port);
    }

    @Override
    public void close() {
        // Children first, so that their parent reaps them before it goes.
        processes.forEach(process -> process.descendants().forEach(child -> {
            child.destroy();
            child.onExit().orTimeout(2, TimeUnit.SECONDS).exceptionally(e -> child).join();
        }));
        processes.forEach(Process::destroy);
    }
}
