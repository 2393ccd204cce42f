package com.ellerel.pacs.gateway.plugin.storagepeak;

import com.ellerel.meddream.MariaDbServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;

/**
 * The hosts of the tests, started on free loopback ports: Debian's MariaDB server holding
 * storagepeak-test-data.sql, and dcmtk's dcmqrscp (archive ARCHIVE, which holds the archived
 * instance 1.2.3.2.1.1) with dcmtk's storescp as its move destination VIEWER, which files what it
 * receives as cache/study/series/instance.dcm. The tests skip when the tools are not installed.
 */
final class Hosts implements AutoCloseable {
    static final String USER = "storagepeak";
    static final String PASSWORD = "storagepeak-test";

    private final List<Process> processes = new ArrayList<>();
    private MariaDbServer database;
    int qrPort;

    String url() {
        return database.url("storagepeak");
    }

    void startDatabase(Path dir) throws Exception {
        database = MariaDbServer.start(dir, USER, PASSWORD, "CREATE DATABASE storagepeak;\n");
        String sql;
        try (InputStream in = Hosts.class.getResourceAsStream("/storagepeak-test-data.sql")) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        }
        for (String command : sql.split(";\\s*\\n")) {
            if (!command.isBlank()) {
                execute(command);
            }
        }
    }

    Connection connect() throws SQLException {
        return database.connect("storagepeak");
    }

    void execute(String sql) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /** Starts the archive and the move destination; the archive serves one MR instance. */
    void startArchive(Path dir, Path cache) throws Exception {
        Assumptions.assumeTrue(Files.isExecutable(Path.of("/usr/bin/dcmqrscp")), "dcmtk is not installed");
        Path db = Files.createDirectories(dir.resolve("db"));
        Path incoming = Files.createDirectories(dir.resolve("incoming"));
        Files.writeString(dir.resolve("mr.dump"), "(0008,0016) UI =MRImageStorage\n(0008,0018) UI [1.2.3.2.1.1]\n"
                + "(0008,0060) CS [MR]\n(0010,0010) PN [ROE^RICHARD]\n(0010,0020) LO [P2]\n(0020,000d) UI [1.2.3.2]\n"
                + "(0020,000e) UI [1.2.3.2.1]\n(0020,0013) IS [1]\n");
        run("dump2dcm", "-g", dir.resolve("mr.dump").toString(), dir.resolve("mr.dcm").toString());
        run("dcmqridx", db.toString(), dir.resolve("mr.dcm").toString());
        int storePort = freePort();
        qrPort = freePort();
        Files.writeString(dir.resolve("qr.cfg"), "NetworkTCPPort = " + qrPort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
                + "HostTable BEGIN\nviewer = (VIEWER, 127.0.0.1, " + storePort + ")\nHostTable END\n"
                + "VendorTable BEGIN\nVendorTable END\nAETable BEGIN\nARCHIVE " + db + " R (10, 1024mb) ANY\nAETable END\n");
        // files each received file (given as folder and name) as cache/study/series/instance.dcm
        // before it is answered
        Path file = Files.writeString(dir.resolve("file.sh"), "f=\"$1/$2\"; uid() { dcmdump -q +P $1 \"$f\" | sed 's/.*\\[\\(.*\\)\\].*/\\1/'; }\n"
                + "d=\"$3/$(uid 0020,000d)/$(uid 0020,000e)\"; mkdir -p \"$d\" && mv \"$f\" \"$d/$(uid 0008,0018).dcm\"\n");
        start(dir.resolve("storescp.log"), "storescp", "-aet", "VIEWER", "-od", incoming.toString(),
                "-xs", "-xcr", "sh " + file + " #p #f " + cache, String.valueOf(storePort));
        start(dir.resolve("dcmqrscp.log"), "dcmqrscp", "-c", dir.resolve("qr.cfg").toString());
        awaitEcho("VIEWER", storePort);
        awaitEcho("ARCHIVE", qrPort);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void awaitEcho(String aeTitle, int port) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (new ProcessBuilder("echoscu", "-aec", aeTitle, "127.0.0.1", String.valueOf(port)).start().waitFor() == 0) {
                return;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException(aeTitle + " does not answer on port " + port);
    }

    private void start(Path log, String... command) throws IOException {
        processes.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start());
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed: " + output);
        }
    }

    @Override
    public void close() throws InterruptedException {
        if (database != null) {
            database.close();
        }
        for (Process process : processes) {
            process.destroy();
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
    }
}
