package com.ellerel.meddream.controller;

import com.ellerel.meddream.MariaDbServer;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The report database on Debian's MariaDB server, started on a free loopback port: the program's migration makes the
 * tables, and reports, attachments and templates are stored and read back.
 */
@ReportTest
class ReportMariaDbTest extends ReportHttp {

    @DynamicPropertySource
    static void mariadb(DynamicPropertyRegistry registry) throws Exception {
        MariaDbServer server = MariaDbServer.start(folders(registry, "\"reports\":true"), "report", "report-test", "CREATE DATABASE report;\n");
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        registry.add("report.datasource.url", () -> server.url("report"));
        registry.add("report.datasource.username", () -> "report");
        registry.add("report.datasource.password", () -> "report-test");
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
