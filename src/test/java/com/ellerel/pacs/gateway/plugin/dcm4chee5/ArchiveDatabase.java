package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.meddream.MariaDbServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.io.file.PathUtils;

/**
 * The archive database for the tests, one database per schema version holding dcm4chee5/common.sql
 * plus the version's file: Debian's PostgreSQL or MariaDB server, started on a free loopback port
 * with its own data folder.
 */
final class ArchiveDatabase implements AutoCloseable {
    static final String USER = "dcm4chee";
    static final String PASSWORD = "dcm4chee-test";

    private final Path dir;
    private final String scheme;
    private final int port;
    private final List<String> asUser = new ArrayList<>();
    private Path pgBin;
    private MariaDbServer mariadb;

    private ArchiveDatabase(String scheme) throws IOException {
        this.dir = Files.createTempDirectory("dcm4chee5-db");
        this.scheme = scheme;
        this.port = freePort();
    }

    /**
     * Returns null when PostgreSQL is not installed.
     */
    static ArchiveDatabase startPostgres(String... versions) throws Exception {
        Path bin;
        try (Stream<Path> installed = Files.list(Path.of("/usr/lib/postgresql"))) {
            bin = installed.map(p -> p.resolve("bin")).filter(p -> Files.isExecutable(p.resolve("postgres"))).findFirst().orElse(null);
        } catch (IOException e) {
            return null;
        }
        if (bin == null) {
            return null;
        }
        ArchiveDatabase database = new ArchiveDatabase("postgresql");
        database.pgBin = bin;
        if ("root".equals(System.getProperty("user.name"))) {
            // PostgreSQL refuses to run as root.
            Files.setOwner(database.dir, database.dir.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("postgres"));
            database.asUser.addAll(List.of("runuser", "-u", "postgres", "--"));
        }
        try {
            database.run(bin.resolve("initdb").toString(), "-D", database.dir.resolve("data").toString(), "-U", USER, "-A", "trust");
            database.run(bin.resolve("pg_ctl").toString(), "-D", database.dir.resolve("data").toString(), "-l", database.dir.resolve("log").toString(),
                    "-o", "-p " + database.port + " -k " + database.dir + " -c listen_addresses=127.0.0.1", "-w", "start");
            database.load("postgres", versions);
        } catch (Exception e) {
            database.close();
            throw e;
        }
        return database;
    }

    /**
     * Returns null when mariadb-server is not installed.
     */
    static ArchiveDatabase startMariaDb(String... versions) throws Exception {
        if (!MariaDbServer.isInstalled()) {
            return null;
        }
        ArchiveDatabase database = new ArchiveDatabase("mariadb");
        try {
            database.mariadb = MariaDbServer.start(database.dir, USER, PASSWORD, "");
            database.load("", versions);
        } catch (Exception e) {
            database.close();
            throw e;
        }
        return database;
    }

    /**
     * On PostgreSQL strings are sent untyped, so the received date text is compared with the
     * timestamp column as MySQL and MariaDB do.
     */
    String url(String version) {
        return jdbc("v" + version.replace('.', '_')) + ("postgresql".equals(scheme) ? "?stringtype=unspecified" : "");
    }

    private String jdbc(String database) {
        return mariadb != null ? mariadb.url(database) : "jdbc:" + scheme + "://127.0.0.1:" + port + "/" + database;
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void load(String adminDatabase, String... versions) throws Exception {
        for (String version : versions) {
            String database = "v" + version.replace('.', '_');
            execute(adminDatabase, "CREATE DATABASE " + database);
            for (String resource : List.of("/dcm4chee5/common.sql", "/dcm4chee5/v" + version + ".sql")) {
                try (InputStream in = ArchiveDatabase.class.getResourceAsStream(resource)) {
                    String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
                    if ("mariadb".equals(scheme)) {
                        sql = sql.replace("bytea", "longblob").replaceAll("decode\\(('\\w*'), 'hex'\\)", "UNHEX($1)");
                    }
                    execute(database, sql);
                }
            }
        }
    }

    private void execute(String database, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(jdbc(database), USER, PASSWORD);
             Statement statement = connection.createStatement()) {
            for (String command : sql.split(";\\s*\\n")) {
                if (!command.isBlank()) {
                    statement.execute(command);
                }
            }
        }
    }

    private void run(String... command) throws Exception {
        List<String> line = new ArrayList<>(asUser);
        line.addAll(List.of(command));
        Process process = new ProcessBuilder(line).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("run.log").toFile()).start();
        if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
            process.destroyForcibly();
            throw new IllegalStateException(String.join(" ", command) + " failed: " + Files.readString(dir.resolve("run.log")));
        }
    }

    @Override
    public void close() throws Exception {
        if (mariadb != null) {
            mariadb.close();
        }
        if (pgBin != null && Files.exists(dir.resolve("data/postmaster.pid"))) {
            run(pgBin.resolve("pg_ctl").toString(), "-D", dir.resolve("data").toString(), "-m", "immediate", "-w", "stop");
        }
        PathUtils.deleteDirectory(dir);
    }
}
