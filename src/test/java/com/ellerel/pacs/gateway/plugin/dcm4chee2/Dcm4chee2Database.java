package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.meddream.MariaDbServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;

/**
 * The archive's database for the tests: Debian's MariaDB or PostgreSQL server started on a free
 * loopback port with its own data folder, holding the tables and rows of dcm4chee2-test-data.sql.
 */
final class Dcm4chee2Database implements AutoCloseable {
    static final String USER = "dcm4chee2";
    static final String PASSWORD = "dcm4chee2-test";
    private static final Path PG_BIN = Path.of("/usr/lib/postgresql/15/bin");

    private final AutoCloseable server;
    private final String url;
    private Path ownDir;

    private Dcm4chee2Database(AutoCloseable server, String url) {
        this.server = server;
        this.url = url;
    }

    /**
     * Skips the calling tests when mariadb-server is not installed.
     */
    static Dcm4chee2Database mariadb(Path dir) throws Exception {
        MariaDbServer server = MariaDbServer.start(dir, USER, PASSWORD, "CREATE DATABASE dcm4chee2;\n");
        return ready(new Dcm4chee2Database(server, server.url("dcm4chee2")), "DATETIME", "LONGBLOB", true);
    }

    /**
     * Skips the calling tests when PostgreSQL 15 is not installed. PostgreSQL refuses to run as
     * root, so as root it runs as the "postgres" user in a folder of its own.
     */
    static Dcm4chee2Database postgresql(Path dir) throws Exception {
        Assumptions.assumeTrue(Files.isExecutable(PG_BIN.resolve("postgres")), "postgresql-15 is not installed");
        List<String> asUser = new ArrayList<>();
        if ("root".equals(System.getProperty("user.name"))) {
            dir = Files.createTempDirectory("dcm4chee2-pg");
            Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxrwxrwx"));
            run(List.of("chown", "postgres", dir.toString()), Files.createTempFile("chown", ".log"));
            asUser.addAll(List.of("runuser", "-u", "postgres", "--"));
        }
        Path password = Files.writeString(dir.resolve("password"), PASSWORD);
        Path data = dir.resolve("data");
        List<String> initdb = new ArrayList<>(asUser);
        initdb.addAll(List.of(PG_BIN.resolve("initdb").toString(), "-D", data.toString(), "-U", USER, "--pwfile=" + password,
                "--auth-host=scram-sha-256", "--auth-local=trust", "-E", "UTF8"));
        run(initdb, dir.resolve("initdb.log"));
        int port = freePort();
        List<String> server = new ArrayList<>(asUser);
        server.addAll(List.of(PG_BIN.resolve("postgres").toString(), "-D", data.toString(), "-p", Integer.toString(port),
                "-k", dir.toString(), "-c", "listen_addresses=127.0.0.1"));
        Process process = new ProcessBuilder(server).redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
        AutoCloseable stop = () -> {
            process.destroy();
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        };
        Dcm4chee2Database admin = new Dcm4chee2Database(stop, "jdbc:postgresql://127.0.0.1:" + port + "/postgres");
        admin.ownDir = asUser.isEmpty() ? null : dir;
        try {
            admin.awaitReady(process);
            try (Connection connection = admin.connect(); Statement statement = connection.createStatement()) {
                statement.execute("CREATE DATABASE dcm4chee2");
            }
        } catch (Exception e) {
            admin.close();
            throw e;
        }
        Dcm4chee2Database database = new Dcm4chee2Database(stop, "jdbc:postgresql://127.0.0.1:" + port + "/dcm4chee2");
        database.ownDir = admin.ownDir;
        return ready(database, "TIMESTAMP", "BYTEA", false);
    }

    /**
     * MariaDB reads a backslash in a string literal as an escape, so there it is doubled.
     */
    private static Dcm4chee2Database ready(Dcm4chee2Database database, String dateTimeType, String blobType,
                                           boolean backslashEscapes) throws Exception {
        try {
            String sql;
            try (InputStream in = Dcm4chee2Database.class.getResourceAsStream("/dcm4chee2-test-data.sql")) {
                sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "")
                        .replace("${DATETIME}", dateTimeType).replace("${BLOB}", blobType);
                if (backslashEscapes) {
                    sql = sql.replace("\\", "\\\\");
                }
            }
            try (Connection connection = database.connect(); Statement statement = connection.createStatement()) {
                for (String command : sql.split(";\\s*\\n")) {
                    if (!command.isBlank()) {
                        statement.execute(command);
                    }
                }
            }
        } catch (Exception e) {
            database.close();
            throw e;
        }
        return database;
    }

    String url() {
        return url;
    }

    Connection connect() throws SQLException {
        return DriverManager.getConnection(url, USER, PASSWORD);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void awaitReady(Process process) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            try (Connection ignored = connect()) {
                return;
            } catch (SQLException e) {
                if (!process.isAlive() || System.nanoTime() > end) {
                    throw new IllegalStateException("Database did not start", e);
                }
                Thread.sleep(200);
            }
        }
    }

    private static void run(List<String> command, Path log) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
            process.destroyForcibly();
            throw new IllegalStateException(command.get(0) + " failed: " + Files.readString(log));
        }
    }

    @Override
    public void close() throws Exception {
        server.close();
        if (ownDir != null) {
            try (Stream<Path> files = Files.walk(ownDir)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }
}
