package com.ellerel.pacs.gateway.plugin.pacsone;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;

/**
 * The PacsOne database for the tests: Debian's MariaDB server started on a free loopback port
 * with its own data folder, holding the tables and rows of pacsone-test-data.sql.
 */
final class PacsOneDatabase implements AutoCloseable {
    static final String USER = "pacsone";
    static final String PASSWORD = "pacsone-test";

    private final Process process;
    private final int port;

    private PacsOneDatabase(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /**
     * Skips the calling tests when mariadb-server is not installed.
     */
    static PacsOneDatabase start(Path dir) throws Exception {
        Path server = Path.of("/usr/sbin/mariadbd");
        Path install = Path.of("/usr/bin/mariadb-install-db");
        Assumptions.assumeTrue(Files.isExecutable(server) && Files.isExecutable(install), "mariadb-server is not installed");

        String user = System.getProperty("user.name");
        Path data = Files.createDirectories(dir.resolve("data"));
        run(new ProcessBuilder(install.toString(), "--no-defaults", "--datadir=" + data, "--user=" + user,
                "--auth-root-authentication-method=normal", "--skip-test-db"), dir.resolve("install.log"));
        Path init = Files.writeString(dir.resolve("init.sql"), "CREATE DATABASE pacsone;\n"
                + "CREATE USER '" + USER + "'@'%' IDENTIFIED BY '" + PASSWORD + "';\n"
                + "GRANT ALL ON pacsone.* TO '" + USER + "'@'%';\n");

        int port = freePort();
        Process process = new ProcessBuilder(server.toString(), "--no-defaults", "--datadir=" + data, "--user=" + user,
                "--port=" + port, "--bind-address=127.0.0.1", "--socket=" + dir.resolve("mysqld.sock"),
                "--pid-file=" + dir.resolve("mysqld.pid"), "--skip-name-resolve", "--init-file=" + init)
                .redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
        PacsOneDatabase database = new PacsOneDatabase(process, port);
        try {
            database.awaitReady();
            database.load("/pacsone-test-data.sql");
        } catch (Exception e) {
            database.close();
            throw e;
        }
        return database;
    }

    String url() {
        return "jdbc:mariadb://127.0.0.1:" + port + "/pacsone";
    }

    Connection connect() throws SQLException {
        return DriverManager.getConnection(url(), USER, PASSWORD);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void awaitReady() throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            try (Connection ignored = connect()) {
                return;
            } catch (SQLException e) {
                if (!process.isAlive() || System.nanoTime() > end) {
                    throw new IllegalStateException("MariaDB did not start", e);
                }
                Thread.sleep(200);
            }
        }
    }

    private void load(String resource) throws Exception {
        String sql;
        try (InputStream in = PacsOneDatabase.class.getResourceAsStream(resource)) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        }
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            for (String command : sql.split(";\\s*\\n")) {
                if (!command.isBlank()) {
                    statement.execute(command);
                }
            }
        }
    }

    private static void run(ProcessBuilder builder, Path log) throws Exception {
        Process process = builder.redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
            process.destroyForcibly();
            throw new IllegalStateException("mariadb-install-db failed: " + Files.readString(log));
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
