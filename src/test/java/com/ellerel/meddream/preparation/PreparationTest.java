package com.ellerel.meddream.preparation;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.content.service.GatewayWrapperImpl;
import com.ellerel.meddream.dicom.store.PreparationEvent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * The started program with its preparation controller, the batch job records on H2, and a FileSystem storage "fs" on
 * DICOM files made by dcmtk's dump2dcm. Preparation is called over HTTP with the preparation user's credentials.
 */
@CoreTest
@ActiveProfiles("enable-preparation-controller")
public class PreparationTest {

    static final String CT = "1.2.840.10008.5.1.4.1.1.2";
    static final String PREP = "Basic " + Base64.getEncoder().encodeToString("prep:prep-secret".getBytes());
    static Path dir;
    static boolean dcmtk;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("preparation");
        dcmtk = program(registry, dir, "preparation");
    }

    /**
     * The properties of the program with job records in the H2 database named, and a FileSystem storage "fs" of four
     * studies 1.2.8.1 to 1.2.8.4 (three images each) made under dir; false where dcmtk is absent.
     */
    public static boolean program(DynamicPropertyRegistry registry, Path dir, String database) throws Exception {
        registry.add("spring.datasource.url", () -> "jdbc:h2:mem:" + database);
        registry.add("datasource.batch.url", () -> "jdbc:h2:mem:" + database);
        registry.add("spring.batch.job.enabled", () -> "false");
        registry.add("com.ellerel.preparation.username", () -> "prep");
        registry.add("com.ellerel.preparation.password", () -> "prep-secret");
        registry.add("com.ellerel.preparation.maxRetriesOnFail", () -> "1");
        registry.add("com.ellerel.preparation.failedJobRestartIntervalSeconds", () -> "3600");
        registry.add("com.ellerel.preparation.resumeAfterRestartSeconds", () -> "3600");
        registry.add("com.ellerel.preparation.cacheFreeSpaceCleaningIntervalSeconds", () -> "3600");
        registry.add("com.ellerel.preparation.h2.checkpoint-cron", () -> "0 0 3 * * *");
        registry.add("com.ellerel.preparation.cache-dir", () -> dir.resolve("cache").toString());
        registry.add("com.ellerel.cache.studyStructureSec", () -> "86400");
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "FileSystem");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> "fs");
        registry.add("com.ellerel.meddream.pacs.configurations[0].rootDirectory", () -> dir.resolve("fs").toString());
        registry.add("com.ellerel.meddream.pacs.configurations[0].timeout", () -> "500");
        registry.add("com.ellerel.meddream.pacs.configurations[0].storeScpAet", () -> "STORESCU");
        registry.add("com.ellerel.preparation.watchingStorages[0].storageId", () -> "fs");
        registry.add("com.ellerel.preparation.watchingStorages[0].dir", () -> dir.resolve("fs").toString());
        registry.add("com.ellerel.preparation.watchingStorages[0].maxDepth", () -> "1");
        registry.add("com.ellerel.preparation.watchingStorages[0].ignoredFileExtensions", () -> ".tmp");
        boolean dcmtk = Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "dump2dcm").canExecute());
        for (int s = 1; dcmtk && s <= 4; s++) {
            for (int i = 1; i <= 3; i++) {
                dicom(dir, "s" + s + "/ct" + i, "1.2.8." + s, "1.2.8." + s + ".1", "1.2.8." + s + ".1." + i);
            }
        }
        return dcmtk;
    }

    static void dicom(Path dir, String file, String study, String series, String sop) throws Exception {
        Path path = dir.resolve("fs").resolve(file);
        Files.createDirectories(path.getParent());
        Path dump = Files.writeString(Files.createTempFile(dir, "dump", ".txt"), String.join("\n",
                "(0002,0002) UI [" + CT + "]", "(0002,0003) UI [" + sop + "]", "(0002,0010) UI =LittleEndianExplicit",
                "(0008,0008) CS [ORIGINAL\\PRIMARY\\AXIAL]", "(0008,0016) UI [" + CT + "]", "(0008,0018) UI [" + sop + "]",
                "(0008,0020) DA [20240105]", "(0008,0060) CS [CT]", "(0010,0010) PN [DOE^P1]", "(0010,0020) LO [P1]",
                "(0020,000d) UI [" + study + "]", "(0020,000e) UI [" + series + "]", "(0020,0011) IS [1]", "(0020,0013) IS [1]",
                "(0028,0002) US 1", "(0028,0004) CS [MONOCHROME2]", "(0028,0008) IS [1]", "(0028,0010) US 4", "(0028,0011) US 4",
                "(0028,0100) US 16", "(0028,0101) US 12", "(0028,0102) US 11", "(0028,0103) US 0",
                "(7fe0,0010) OW 0000\\0100\\0200\\0300\\0400\\0500\\0600\\0700\\0800\\0900\\0a00\\0b00\\0c00\\0d00\\0e00\\0fff"));
        assertThat(new ProcessBuilder("dump2dcm", "+Fu", dump.toString(), path.toString()).inheritIO().start().waitFor()).isZero();
    }

    @LocalServerPort
    int port;
    @Autowired
    GatewayWrapperImpl gatewayWrapper;
    @Autowired
    InstanceMetadataProvider instanceMetadata;
    final HttpClient http = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
    String csrf = "";
    final ObjectMapper json = new ObjectMapper();

    @BeforeEach
    void studiesAreKnown() {
        search(gatewayWrapper, dcmtk);
    }

    public static void search(GatewayWrapperImpl gatewayWrapper, boolean dcmtk) {
        Assumptions.assumeTrue(dcmtk, "dcmtk's dump2dcm is not installed");
        // the file-system plugin reads a study once a search of its folder has shown it
        for (int s = 1; s <= 4; s++) {
            gatewayWrapper.searchStudies("fs", new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, "s" + s)
                    .withField(Tags.STUDY_INSTANCE_UID).build());
        }
    }

    HttpResponse<String> call(String method, String path, String auth, String type, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/preparation" + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (auth != null) {
            request.header("Authorization", auth);
        }
        if (type != null) {
            request.header("Content-Type", type);
        }
        // the token that the preparation chain binds to every response goes back on the next request
        if (!csrf.isEmpty()) {
            request.header("X-CSRF-TOKEN", csrf);
        }
        HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        csrf = response.headers().firstValue("X-CSRF-TOKEN").orElse(csrf);
        return response;
    }

    HttpResponse<String> call(String method, String path) throws Exception {
        return call(method, path, PREP, null, null);
    }

    JsonNode statistic() throws Exception {
        HttpResponse<String> response = call("GET", "/statistic?limitRows=10", PREP, null, null);
        assertThat(response.statusCode()).isEqualTo(200);
        return json.readTree(response.body());
    }

    boolean cached(String study, int image) {
        return instanceMetadata.isCached(new InstanceId(study, study + ".1", study + ".1." + image, "fs"));
    }

    @Test
    void studiesRequestedOverHttpAreCached() throws Exception {
        assertThat(call("GET", "/new?studyUid=1.2.8.1&seriesUid=1.2.8.1.1&imageUid=1.2.8.1.1.1&storageId=fs").statusCode()).isEqualTo(204);
        assertThat(call("POST", "/new?studyUid=1.2.8.1&seriesUid=1.2.8.1.1&imageUid=1.2.8.1.1.2&storageId=fs").statusCode()).isEqualTo(204);
        assertThat(call("POST", "/new", PREP, "text/csv", "fs;1.2.8.1;1.2.8.1.1;1.2.8.1.1.3\r\n").statusCode()).isEqualTo(204);
        assertThat(cached("1.2.8.1", 1) && cached("1.2.8.1", 2) && cached("1.2.8.1", 3)).isTrue();
        assertThat(call("POST", "/studies/1.2.8.2/series/1.2.8.2.1/images/1.2.8.2.1.1/prepare?storageId=fs").statusCode()).isEqualTo(204);
        assertThat(cached("1.2.8.2", 1)).isTrue();
    }

    @Test
    void aBadCsvLineIsReportedAndTheOthersArePrepared() throws Exception {
        HttpResponse<String> response = call("POST", "/new", PREP, "text/csv", "fs;1.2.8.2;1.2.8.2.1;1.2.8.2.1.2\nfs;1.2.8.2\n");
        assertThat(response.statusCode()).isEqualTo(422);
        assertThat(response.body()).isEqualTo("Was not able to split line 'fs;1.2.8.2' to study uids.\r\n");
        assertThat(cached("1.2.8.2", 2)).isTrue();
        assertThat(call("POST", "/new", PREP, "text/csv", "").statusCode()).isEqualTo(400);
    }

    @Test
    void preparationIsRefusedWithoutThePreparationUser() throws Exception {
        String path = "/new?studyUid=1.2.8.2&seriesUid=1.2.8.2.1&imageUid=1.2.8.2.1.3&storageId=fs";
        assertThat(call("GET", path, null, null, null).statusCode()).isEqualTo(401);
        String user = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes());
        assertThat(call("GET", path, user, null, null).statusCode()).isEqualTo(403);
        assertThat(cached("1.2.8.2", 3)).isFalse();
    }

    @Test
    void aJobStoppedWhilePreparationIsDisabledIsResumedOnceItIsEnabled() throws Exception {
        HttpResponse<String> got = call("GET", "/properties");
        assertThat(got.body()).contains("\"enabled\":true");
        JsonNode properties = json.readTree(got.body());
        assertThat(properties.get("enabled").asBoolean()).isTrue();
        String disabled = json.writeValueAsString(((com.fasterxml.jackson.databind.node.ObjectNode) properties.deepCopy()).put("enabled", false));
        assertThat(json.readTree(call("POST", "/properties", PREP, "application/json", disabled).body()).get("enabled").asBoolean()).isFalse();
        try {
            assertThat(call("GET", "/new?studyUid=1.2.8.3&seriesUid=1.2.8.3.1&imageUid=1.2.8.3.1.1&storageId=fs").statusCode()).isEqualTo(204);
            assertThat(cached("1.2.8.3", 1)).isFalse();
            assertThat(statistic().get("numberOfStoppedJobs").asLong()).isEqualTo(1);
            assertThat(call("POST", "/restartStoppedJobs").statusCode()).isEqualTo(500);
        } finally {
            call("POST", "/properties", PREP, "application/json", json.writeValueAsString(properties));
        }
        assertThat(call("POST", "/restartStoppedJobs").statusCode()).isEqualTo(200);
        assertThat(statistic().get("numberOfStoppedJobs").asLong()).isZero();
        assertThat(cached("1.2.8.3", 1)).isTrue();
    }

    @Test
    void aJobOfAnUnknownStudyFailsShowsItsScheduledRestartAndIsRestartedOrDeletedByItsId() throws Exception {
        long before = System.currentTimeMillis();
        assertThat(call("GET", "/new?studyUid=9.9&seriesUid=9.9.1&imageUid=9.9.1.1&storageId=fs").statusCode()).isEqualTo(204);
        JsonNode failed = statistic();
        assertThat(failed.get("numberOfFailedJobs").asLong()).isEqualTo(1);
        JsonNode execution = failed.get("failedJobsExecutions").get(0);
        assertThat(execution.get("parameters").get("studyUid").asText()).isEqualTo("9.9");
        // the first retry is scheduled one restart interval after the failure
        assertThat(execution.get("restartScheduledAt").asLong()).isBetween(before + 3600_000, System.currentTimeMillis() + 3600_000);
        long id = execution.get("jobInstanceId").asLong();

        HttpResponse<String> page = http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/preparation/statistic"))
                .header("Authorization", PREP).header("Accept", "text/html").build(), HttpResponse.BodyHandlers.ofString());
        assertThat(page.body()).contains("<td>Failed</td><td>1</td>", "studyUid=9.9");

        assertThat(call("POST", "/jobs/" + id + "/restart").statusCode()).isEqualTo(200);
        assertThat(statistic().get("failedJobsExecutions").get(0).get("parameters").get("disableRescheduling").asText()).isEqualTo("true");
        assertThat(call("DELETE", "/jobs/" + id).statusCode()).isEqualTo(200);
        assertThat(statistic().get("numberOfFailedJobs").asLong()).isZero();
        assertThat(call("DELETE", "/jobs/" + id).statusCode()).isEqualTo(500);
    }

    @Test
    void aFileWrittenIntoTheWatchedStorageAndAStoredInstanceArePrepared(@Autowired ApplicationEventPublisher events) throws Exception {
        Path file = dir.resolve("fs/s4/ct3");
        Files.write(file, Files.readAllBytes(file));
        await().atMost(Duration.ofSeconds(20)).until(() -> cached("1.2.8.4", 3));

        events.publishEvent(new PreparationEvent(this, "1.2.8.4", "1.2.8.4.1", "1.2.8.4.1.2", "storescu",
                dir.resolve("fs/s4/ct2").toFile(), CT));
        assertThat(cached("1.2.8.4", 2)).isTrue();
    }
}
