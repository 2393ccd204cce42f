package com.ellerel.meddream.controller;

import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;

/**
 * /remoteReport with the remote reports feature: the study's report path is what the storage gives in the study
 * structure (here handed over by the study metadata provider), a file on this machine or a URL of a loopback server.
 */
@ReportTest
class RemoteReportControllerTest extends ReportHttp {

    static Path dir;

    @MockitoBean
    StudyMetadataProviderWrapper studyMetadataProvider;

    @DynamicPropertySource
    static void program(DynamicPropertyRegistry registry) throws Exception {
        dir = folders(registry, "\"remoteReports\":true");
        registry.add("report.remote-reports.cache-max-age-sec", () -> "60");
        registry.add("report.remote-reports.max-size", () -> "100");
    }

    void report(String uid, String path) throws Exception {
        StudyStructureResource study = new StudyStructureResource(uid, "pacs");
        study.setHasReport(path != null);
        study.setRemoteReport(path);
        when(studyMetadataProvider.getStudyMetadata(any(StudyId.class))).thenReturn(study);
    }

    @Test
    void fileReportIsServedWithItsType() throws Exception {
        report("1.1", Files.writeString(dir.resolve("report.pdf"), "%PDF-1.4").toString());
        Reply reply = get("/remoteReport/1.1?storageId=pacs");
        assertThat(reply.status()).isEqualTo(200);
        assertThat(reply.body()).isEqualTo("%PDF-1.4");
        assertThat(reply.headers().firstValue("Content-Type")).hasValue("application/pdf");
        assertThat(reply.headers().firstValue("Cache-Control")).hasValue("max-age=60");

        // Too large, of a type not served, or no report at all: no content.
        report("1.2", Files.writeString(dir.resolve("big.txt"), "x".repeat(101)).toString());
        assertThat(get("/remoteReport/1.2?storageId=pacs").status()).isEqualTo(204);
        report("1.3", Files.writeString(dir.resolve("report.exe"), "MZ").toString());
        assertThat(get("/remoteReport/1.3?storageId=pacs").status()).isEqualTo(204);
        report("1.4", null);
        assertThat(get("/remoteReport/1.4?storageId=pacs").status()).isEqualTo(204);
    }

    @Test
    void urlReportIsFetched() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/r", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("<p>ok</p>".getBytes());
            exchange.close();
        });
        server.start();
        try {
            report("2.1", "http://127.0.0.1:" + server.getAddress().getPort() + "/r");
            Reply reply = get("/remoteReport/2.1?storageId=pacs");
            assertThat(reply.body()).isEqualTo("<p>ok</p>");
            assertThat(reply.headers().firstValue("Content-Type")).hasValue("text/html");
        } finally {
            server.stop(0);
        }
    }
}
