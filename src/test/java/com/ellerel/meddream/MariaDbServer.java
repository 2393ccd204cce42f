package com.ellerel.meddream;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;

/**
 * Test host: Debian's MariaDB server on a free loopback port with a data folder of its own, one user that may do
 * everything, and SQL of the caller's run as the server starts (a statement a line). Skips the calling test when
 * mariadb-server is not installed.
 */
public final class MariaDbServer implements AutoCloseable {
    private static final Path SERVER = Path.of("/usr/sbin/mariadbd");
    private static final Path INSTALL = Path.of("/usr/bin/mariadb-install-db");

    private final Process process;
    private final int port;
    private final String user;
    private final String password;

    private MariaDbServer(Process process, int port, String user, String password) {
        this.process = process;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public static boolean isInstalled() {
        return Files.isExecutable(SERVER) && Files.isExecutable(INSTALL);
    }

    public static MariaDbServer start(Path dir, String user, String password, String initSql) throws Exception {
        Assumptions.assumeTrue(isInstalled(), "mariadb-server is not installed");
        String osUser = System.getProperty("user.name");
        Path data = Files.createDirectories(dir.resolve("data"));
        Path installLog = dir.resolve("install.log");
        Process install = new ProcessBuilder(INSTALL.toString(), "--no-defaults", "--datadir=" + data, "--user=" + osUser,
                "--skip-test-db").redirectErrorStream(true).redirectOutput(installLog.toFile()).start();
        if (!install.waitFor(120, TimeUnit.SECONDS) || install.exitValue() != 0) {
            install.destroyForcibly();
            throw new IllegalStateException("mariadb-install-db failed: " + Files.readString(installLog));
        }
        Path init = Files.writeString(dir.resolve("init.sql"), "CREATE USER '" + user + "'@'%' IDENTIFIED BY '" + password
                + "';\nGRANT ALL ON *.* TO '" + user + "'@'%';\n" + initSql);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MariaDbServer server = new MariaDbServer(new ProcessBuilder(SERVER.toString(), "--no-defaults", "--datadir=" + data,
                "--user=" + osUser, "--port=" + port, "--bind-address=127.0.0.1", "--socket=" + dir.resolve("mysqld.sock"),
                "--pid-file=" + dir.resolve("mysqld.pid"), "--skip-name-resolve", "--init-file=" + init)
                .redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start(), port, user, password);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            try (Connection ignored = server.connect("")) {
                return server;
            } catch (SQLException e) {
                if (!server.process.isAlive() || System.nanoTime() > end) {
                    server.close();
                    throw new IllegalStateException("MariaDB did not start", e);
                }
                Thread.sleep(200);
            }
        }
    }

    public String url(String database) {
        return "jdbc:mariadb://127.0.0.1:" + port + "/" + database;
    }

    public Connection connect(String database) throws SQLException {
        return DriverManager.getConnection(url(database), user, password);
    }

    @Override
    public void close() {
        process.destroy();
        try {
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
        }
    }
}
