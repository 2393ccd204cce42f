package com.ellerel.meddream.controller;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * The report database on Debian's MariaDB server, started on a free loopback port: the program's migration makes the
 * tables, and reports, attachments and templates are stored and read back.
 */
@ReportTest
class ReportMariaDbTest extends ReportHttp {

    @DynamicPropertySource
    static void mariadb(DynamicPropertyRegistry registry) throws Exception {
        Assumptions.assumeTrue(new File("/usr/sbin/mariadbd").canExecute(), "mariadb-server is not installed");
        Path dir = folders(registry, "\"reports\":true");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String user = System.getProperty("user.name");
        new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + dir.resolve("data"), "--user=" + user,
                "--auth-root-authentication-method=normal", "--skip-test-db").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        Process server = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--datadir=" + dir.resolve("data"),
                "--port=" + port, "--bind-address=127.0.0.1", "--socket=" + dir.resolve("s.sock"), "--skip-grant-tables",
                "--user=" + user).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        await().atMost(Duration.ofSeconds(30)).ignoreExceptions().until(() -> new Socket("127.0.0.1", port).isConnected());
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/mysql", "root", "")) {
            connection.createStatement().execute("CREATE DATABASE report");
        }
        registry.add("report.datasource.url", () -> "jdbc:mariadb://127.0.0.1:" + port + "/report");
        registry.add("report.datasource.username", () -> "root");
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "Orthanc");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> "orthanc");
        registry.add("com.ellerel.meddream.pacs.configurations[0].baseUrl", () -> "http://127.0.0.1:9");
    }

    @Test
    void reportsAttachmentsAndTemplatesAreStored() throws Exception {
        long first = ReportControllerTest.id(post("/report/save?uid=5.1&storageId=orthanc", "text/plain", "<p>First</p>"));
        long second = ReportControllerTest.id(post("/report/save?uid=5.1&storageId=orthanc", "text/plain", "<p>Second</p>"));
        assertThat(get("/report/get?uid=5.1&storageId=orthanc").body()).contains("\"id\":" + second, "<p>Second</p>");
        assertThat(get("/report/versions?uid=5.1&storageId=orthanc").body()).startsWith("[{\"id\":" + second).contains("{\"id\":" + first);
        assertThat(post("/report/statuses", "application/json", "[{\"uid\":\"5.1\",\"storageId\":\"orthanc\"}]").body())
                .contains("\"reportExists\":true");

        long attachment = ReportControllerTest.id(upload(second, "a.txt", "hello"));
        assertThat(get("/report/attachment/download?id=" + attachment).body()).isEqualTo("hello");
        assertThat(post("/report/attachment/remove", "application/x-www-form-urlencoded", "reportId=" + second + "&id=" + attachment).status())
                .isEqualTo(204);
        assertThat(get("/report/attachment/list?id=" + second).body()).isEqualTo("[]");

        long template = ReportControllerTest.id(post("/report/template/save?group=G&name=N", "text/plain", "<p>T</p>"));
        assertThat(get("/report/template/list").body()).isEqualTo("{\"G\":[{\"id\":" + template + ",\"group\":\"G\",\"name\":\"N\"}]}");
    }
}
