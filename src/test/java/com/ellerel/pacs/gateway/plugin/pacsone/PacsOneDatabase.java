package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.meddream.MariaDbServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The PacsOne database for the tests: Debian's MariaDB server started on a free loopback port
 * with its own data folder, holding the tables and rows of pacsone-test-data.sql.
 */
final class PacsOneDatabase implements AutoCloseable {
    static final String USER = "pacsone";
    static final String PASSWORD = "pacsone-test";

    private final MariaDbServer server;

    private PacsOneDatabase(MariaDbServer server) {
        this.server = server;
    }

    /**
     * Skips the calling tests when mariadb-server is not installed.
     */
    static PacsOneDatabase start(Path dir) throws Exception {
        PacsOneDatabase database = new PacsOneDatabase(MariaDbServer.start(dir, USER, PASSWORD, "CREATE DATABASE pacsone;\n"));
        try {
            database.load("/pacsone-test-data.sql");
        } catch (Exception e) {
            database.close();
            throw e;
        }
        return database;
    }

    String url() {
        return server.url("pacsone");
    }

    Connection connect() throws SQLException {
        return server.connect("pacsone");
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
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

    @Override
    public void close() throws InterruptedException {
        server.close();
    }
}
