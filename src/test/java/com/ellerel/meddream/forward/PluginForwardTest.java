package com.ellerel.meddream.forward;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.MariaDbServer;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

import static com.ellerel.meddream.forward.ForwardNodes.IMAGES;
import static com.ellerel.meddream.forward.ForwardNodes.JSON;
import static com.ellerel.meddream.forward.ForwardNodes.STUDY;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The program forwarding through the gateway's ForwardAPI ("plugin"): the PacsOne plugin writes one forward job per
 * item into the PacsOne database (Debian's MariaDB, started by the test), and the status follows the jobs that the
 * PACS works off; the PACS itself, which would send the files, is the test updating the job rows.
 */
@CoreTest
class PluginForwardTest {

    static final String PACSONE = "forward-pacsone";
    static Path dir;
    static MariaDbServer mariadb;
    static String url;

    @DynamicPropertySource
    static void program(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("forward-plugin");
        mariadb = startMariaDb();
        url = mariadb.url("pacsone");
        Path settings = Files.createDirectories(dir.resolve("settings"));
        Files.writeString(settings.resolve("system.json"), JSON.writeValueAsString(Map.of("forwardPacs", List.of(
                Map.of("storeScpIp", "127.0.0.1", "storeScpPort", 104, "storeScpAet", "DEST")))));
        registry.add("com.ellerel.settings.file-location", settings::toString);
        registry.add("spring.security.user.roles", () -> "ADMIN,USER,FORWARD");
        registry.add("com.ellerel.meddream.dcmsnd.forwardingMethod", () -> "plugin");
        registry.add("com.ellerel.meddream.dcmsnd.dicomParseThreadCount", () -> "2");
        registry.add("com.ellerel.meddream.dcmsnd.dicomSendThreadCount", () -> "2");
        String storage = "com.ellerel.meddream.pacs.configurations[0].";
        Map.of("type", "PacsOne", "id", PACSONE, "url", url, "username", "pacsone", "password", "pacsone-test",
                "forwardApiEnabled", "true").forEach((key, value) -> registry.add(storage + key, () -> value));
    }

    /** A MariaDB server of its own, holding the PacsOne tables the plugin reads and writes, and the study. */
    static MariaDbServer startMariaDb() throws Exception {
        StringBuilder rows = new StringBuilder();
        for (String sop : IMAGES) {
            rows.append("INSERT INTO pacsone.image VALUES ('").append(sop).append("', '").append(sop, 0, sop.lastIndexOf('.'))
                    .append("', NULL, '").append(ForwardNodes.CT).append("', '1.2.840.10008.1.2.1', 1);\n");
        }
        return MariaDbServer.start(dir, "pacsone", "pacsone-test", """
                CREATE DATABASE pacsone;
                CREATE TABLE pacsone.patient (origid VARCHAR(64) PRIMARY KEY, lastname VARCHAR(64), firstname VARCHAR(64), middlename VARCHAR(64), prefix VARCHAR(64), suffix VARCHAR(64), ideographic VARCHAR(64), phonetic VARCHAR(64), birthdate DATE);
                CREATE TABLE pacsone.study (uuid VARCHAR(64) PRIMARY KEY, patientid VARCHAR(64), id VARCHAR(16), studydate DATE, studytime VARCHAR(16), accessionnum VARCHAR(16), referringphysician VARCHAR(64), readingphysician VARCHAR(64), description VARCHAR(64), private TINYINT(1) NOT NULL DEFAULT 0, sourceae VARCHAR(16), received DATETIME, modalities VARCHAR(64));
                CREATE TABLE pacsone.series (uuid VARCHAR(64) PRIMARY KEY, studyuid VARCHAR(64) NOT NULL, modality VARCHAR(16), seriesnumber INT, description VARCHAR(64));
                CREATE TABLE pacsone.image (uuid VARCHAR(64) PRIMARY KEY, seriesuid VARCHAR(64) NOT NULL, path VARCHAR(255), sopclass VARCHAR(64), xfersyntax VARCHAR(64), numberofframes INT);
                CREATE TABLE pacsone.dbjob (id INT AUTO_INCREMENT PRIMARY KEY, username VARCHAR(64), aetitle VARCHAR(16), type VARCHAR(16), priority SMALLINT, class VARCHAR(16), uuid VARCHAR(64), submittime DATETIME, schedule SMALLINT, status VARCHAR(16), retries TINYINT, retryinterval TINYINT, details VARCHAR(255));
                INSERT INTO pacsone.patient VALUES ('F1', 'DOE', 'JANE', '', '', '', '', '', '1970-01-02');
                INSERT INTO pacsone.study VALUES ('%1$s', 'F1', 'S1', '2024-01-05', '101500', 'ACC-001', '', '', 'CT', 0, 'CT', '2024-01-05 10:20:00', 'CT');
                INSERT INTO pacsone.series VALUES ('%1$s.1', '%1$s', 'CT', 1, 'Axial'), ('%1$s.2', '%1$s', 'CT', 2, 'Axial');
                """.formatted(STUDY) + rows);
    }

    static Connection connect() throws SQLException {
        return mariadb.connect("pacsone");
    }

    @LocalServerPort
    int port;
    ForwardNodes.Http http;

    @BeforeAll
    static void mariadbServer() {
        ForwardNodes.assumeInstalled("/usr/sbin/mariadbd", "/usr/bin/mariadb-install-db");
    }

    @BeforeEach
    void client() {
        http = new ForwardNodes.Http(port);
    }

    @AfterAll
    static void stop() throws Exception {
        if (mariadb != null) {
            mariadb.close();
        }
        if (dir != null) {
            FileSystemUtils.deleteRecursively(dir.toFile());
        }
    }

    /** The forward jobs the PACS has been given (class uuid aetitle status); then the PACS sets the given status on all. */
    static List<String> jobs(String status) throws Exception {
        List<String> jobs = new ArrayList<>();
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             PreparedStatement update = connection.prepareStatement("UPDATE dbjob SET status = ?")) {
            try (ResultSet row = statement.executeQuery("SELECT class, uuid, aetitle, status FROM dbjob WHERE type = 'Forward' ORDER BY id")) {
                while (row.next()) {
                    jobs.add(row.getString(1) + " " + row.getString(2) + " " + row.getString(3) + " " + row.getString(4));
                }
            }
            update.setString(1, status);
            update.executeUpdate();
        }
        return jobs;
    }

    /** GET /forward/status until the jobs are written and the status follows them. */
    JsonNode processing(String jobId) throws Exception {
        for (int i = 0; i < 200; i++) {
            JsonNode status = JSON.readTree(http.get("/forward/status/" + jobId).body());
            if (status.path("status").asText().equals("processing")) {
                return status;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No forward jobs were written");
    }

    @Test
    void studySeriesAndImageBecomeJobsOfThePacsWhoseStatusIsReadBack() throws Exception {
        String study = http.send(Map.of("pacsAet", List.of("DEST"), "studies", List.of(Map.of("uid", STUDY, "storageId", PACSONE))));
        processing(study);
        assertThat(jobs("success")).containsExactly("study " + STUDY + " DEST submitted");
        assertThat(JSON.readTree(http.get("/forward/status/" + study).body()).get("status").asText()).isEqualTo("finished");

        String items = http.send(Map.of("pacsAet", List.of("DEST"), "studies", List.of(Map.of("uid", STUDY, "storageId", PACSONE,
                "series", List.of(Map.of("uid", STUDY + ".1", "instances", List.of(IMAGES.get(1))), Map.of("uid", STUDY + ".2"))))));
        processing(items);
        assertThat(jobs("failed")).endsWith("image " + IMAGES.get(1) + " DEST submitted", "series " + STUDY + ".2 DEST submitted");
        HttpResponse<String> failed = http.get("/forward/status/" + items);
        assertThat(failed.statusCode()).isEqualTo(422);
        assertThat(JSON.readTree(failed.body()).get("description").asText()).isEqualTo("Pacs job status 'ERROR'");
    }
}
