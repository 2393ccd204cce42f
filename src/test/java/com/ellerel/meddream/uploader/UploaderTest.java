package com.ellerel.meddream.uploader;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.uploader.configuraton.UploaderConfiguration.UploaderTempCleaner;
import com.ellerel.meddream.uploader.service.UploaderDirectoryService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.stephenc.javaisotools.iso9660.ISO9660RootDirectory;
import com.github.stephenc.javaisotools.iso9660.impl.CreateISO;
import com.github.stephenc.javaisotools.iso9660.impl.ISO9660Config;
import com.github.stephenc.javaisotools.iso9660.impl.ISOImageFileHandler;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

import static org.awaitility.Awaitility.await;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The program with the uploader switched on in system.json and three devices: dcmtk's storescp ("pacs"), a
 * peer that accepts the connection and never answers ("silent") and one without a host ("broken").
 */
@CoreTest
@TestPropertySource(properties = {"spring.security.user.roles=USER,UPLOAD_DICOM_FILES",
        "com.ellerel.meddream.uploader.tmpCleanAfterMilliSec=3600000",
        "com.ellerel.meddream.uploader.storeScuAet=UPLOADER"})
class UploaderTest {

    /** Async tasks are switched on by the forward configuration in the whole program; this stands in for it. */
    @TestConfiguration
    @EnableAsync
    static class Async {
    }

    static final ObjectMapper JSON = new ObjectMapper();
    static Path dir;
    static Process storescp;
    static ServerSocket silent;

    @LocalServerPort
    int port;
    @Autowired
    UploaderDirectoryService directories;
    @Autowired
    UploaderTempCleaner cleaner;
    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @DynamicPropertySource
    static void setUp(DynamicPropertyRegistry registry) throws Exception {
        assumeTrue(Files.isExecutable(Path.of("/usr/bin/storescp")), "dcmtk is not installed");
        dir = Files.createTempDirectory("uploader-test");
        Files.createDirectories(dir.resolve("settings"));
        Files.createDirectories(dir.resolve("received"));
        Files.writeString(dir.resolve("settings/system.json"), "{\"features\":{\"uploadDicomToPacs\":true}}");
        int scpPort;
        try (ServerSocket s = new ServerSocket(0)) {
            scpPort = s.getLocalPort();
        }
        storescp = new ProcessBuilder("storescp", "-aet", "STORESCP", "-od", dir.resolve("received").toString(),
                String.valueOf(scpPort)).redirectErrorStream(true).redirectOutput(dir.resolve("storescp.log").toFile()).start();
        silent = new ServerSocket(0);
        String device = "com.ellerel.meddream.uploader.devices[%d].";
        Map<String, Object> devices = new LinkedHashMap<>();
        devices.put(device.formatted(0) + "id", "pacs");
        devices.put(device.formatted(0) + "storeScpIp", "127.0.0.1");
        devices.put(device.formatted(0) + "storeScpPort", scpPort);
        devices.put(device.formatted(0) + "storeScpAet", "STORESCP");
        devices.put(device.formatted(1) + "id", "silent");
        devices.put(device.formatted(1) + "storeScpIp", "127.0.0.1");
        devices.put(device.formatted(1) + "storeScpPort", silent.getLocalPort());
        devices.put(device.formatted(1) + "storeScpAet", "SILENT");
        devices.put(device.formatted(2) + "id", "broken");
        devices.put(device.formatted(2) + "storeScpPort", 104);
        devices.put(device.formatted(2) + "storeScpAet", "BROKEN");
        devices.forEach((k, v) -> registry.add(k, () -> v));
        registry.add("com.ellerel.settings.file-location", () -> dir.resolve("settings").toString());
        registry.add("com.ellerel.meddream.uploader.tempDir", () -> dir.resolve("uploads").toString());
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", scpPort)) {
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        if (storescp != null) {
            storescp.destroy();
        }
        if (silent != null) {
            silent.close();
        }
    }

    /** A DICOM file written with dcmtk's dump2dcm. */
    static byte[] dicom(String instance) throws Exception {
        Path dump = dir.resolve(instance + ".dump");
        Path file = dir.resolve(instance + ".dcm");
        Files.writeString(dump, "(0008,0016) UI [1.2.840.10008.5.1.4.1.1.7]\n(0008,0018) UI [" + instance + "]\n"
                + "(0010,0010) PN [Upload^Test]\n(0020,000d) UI [1.2.826.0.2.1]\n(0020,000e) UI [1.2.826.0.2.1.1]\n");
        Process p = new ProcessBuilder("dump2dcm", "+te", dump.toString(), file.toString()).start();
        assertThat(p.waitFor(30, TimeUnit.SECONDS) && p.exitValue() == 0).isTrue();
        return Files.readAllBytes(file);
    }

    static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return bytes.toByteArray();
    }

    /** An ISO 9660 image holding DICOM/IM1.DCM. */
    static byte[] iso(byte[] content) throws Exception {
        Path source = Files.createDirectories(dir.resolve("iso-source/DICOM"));
        Files.write(source.resolve("IM1.DCM"), content);
        ISO9660RootDirectory root = new ISO9660RootDirectory();
        root.addContentsRecursively(source.getParent().toFile());
        ISO9660Config config = new ISO9660Config();
        config.allowASCII(false);
        config.setInterchangeLevel(1);
        config.setVolumeID("UPLOAD");
        Path iso = dir.resolve("upload.iso");
        new CreateISO(new ISOImageFileHandler(iso.toFile()), root).process(config, null, null, null);
        return Files.readAllBytes(iso);
    }

    HttpResponse<String> get(String path) throws Exception {
        return client.send(request(path).build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()));
    }

    /** POST /uploader/upload of the given files (name, content) as one multipart request. */
    HttpResponse<String> upload(String id, Map<String, byte[]> files) throws Exception {
        String boundary = "----upload" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + id + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + file.getKey()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file.getValue());
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // the login page gives the session that the upload directory is keyed on, and its CSRF token
        String csrf = csrf();
        return client.send(request("/uploader/upload").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .header("X-CSRF-TOKEN", csrf)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
    }

    String csrf() throws Exception {
        Matcher m = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(get("/login").body());
        return m.find() ? m.group(1) : "";
    }

    JsonNode waitForStatus(String jobId, String... until) throws Exception {
        JsonNode status = null;
        for (int i = 0; i < 200; i++) {
            status = JSON.readTree(get("/uploader/status/" + jobId).body());
            if (java.util.List.of(until).contains(status.get("status").asText())) {
                return status;
            }
            Thread.sleep(100);
        }
        return status;
    }

    String send(String id, String device) throws Exception {
        HttpResponse<String> sent = get("/uploader/send?id=" + id + "&deviceId=" + device);
        assertThat(sent.statusCode()).as(sent.body()).isEqualTo(202);
        return JSON.readTree(sent.body()).get("jobId").asText();
    }

    static Stream<String> received() throws Exception {
        return Files.list(dir.resolve("received")).map(p -> p.getFileName().toString());
    }

    @Test
    void settingsListTheDevicesAndLimits() throws Exception {
        JsonNode settings = JSON.readTree(get("/uploader/settings").body());

        assertThat(settings.get("devices").findValuesAsText("id")).containsExactly("pacs", "silent", "broken");
        assertThat(settings.get("devices").get(0).get("storeScpAet").asText()).isEqualTo("STORESCP");
        assertThat(settings.get("maxFileSize").asLong()).isPositive();
        assertThat(settings.get("uploadThreadCount").asInt()).isEqualTo(10);
    }

    @Test
    void uploadedDicomZipAndIsoFilesArriveAtTheDevice() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("a.dcm", dicom("1.2.826.0.2.1.1.1"));
        files.put("b", dicom("1.2.826.0.2.1.1.2"));
        files.put("study.zip", zip("sub/c.dcm", dicom("1.2.826.0.2.1.1.3")));
        files.put("disc.iso", iso(dicom("1.2.826.0.2.1.1.4")));
        files.put("notes.txt", "not an image".getBytes());
        files.put("fake.dcm", "not DICOM either".getBytes());
        assertThat(upload("job1", files).statusCode()).isEqualTo(204);

        JsonNode status = waitForStatus(send("job1", "pacs"), "finished", "error");

        assertThat(status.get("status").asText()).as(status.toString()).isEqualTo("finished");
        assertThat(status.get("messageParameters").get("totalCount").asText()).isEqualTo("4");
        assertThat(status.get("messageParameters").get("processedCount").asText()).isEqualTo("4");
        assertThat(received()).contains("SC.1.2.826.0.2.1.1.1", "SC.1.2.826.0.2.1.1.2", "SC.1.2.826.0.2.1.1.3",
                "SC.1.2.826.0.2.1.1.4");
        // the task sets its status before its finally block removes the files
        await().atMost(10, TimeUnit.SECONDS).until(() -> Files.notExists(directories.getTempDir("job1" + sessionId())));
    }

    String sessionId() {
        return ((CookieManager) client.cookieHandler().orElseThrow()).getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("JSESSIONID")).map(c -> c.getValue()).findFirst().orElseThrow();
    }

    @Test
    void aRunningJobIsCancelled() throws Exception {
        assertThat(upload("job2", Map.of("a.dcm", dicom("1.2.826.0.2.1.1.5"))).statusCode()).isEqualTo(204);
        String jobId = send("job2", "silent");
        try (Socket peer = silent.accept()) {
            assertThat(get("/uploader/cancel?id=job2&jobId=" + jobId).statusCode()).isEqualTo(204);

            JsonNode status = JSON.readTree(get("/uploader/status/" + jobId).body());
            assertThat(status.get("status").asText()).isEqualTo("finished");
            assertThat(status.get("messageCode").asText()).isEqualTo("core.sendUploadedFiles");
        }
        // the peer gone, the task ends as terminated with errors and its files are removed
        assertThat(waitForStatus(jobId, "error").get("status").asText()).isEqualTo("error");
        // the task sets its status before its finally block removes the files
        await().atMost(10, TimeUnit.SECONDS).until(() -> Files.notExists(directories.getTempDir("job2" + sessionId())));
    }

    @Test
    void uploadsWithoutFilesAndUnknownDevicesAreRefused() throws Exception {
        HttpResponse<String> empty = upload("job3", Map.of("empty.dcm", new byte[0]));
        assertThat(empty.statusCode()).isEqualTo(422);
        assertThat(JSON.readTree(empty.body()).get("code").asText()).isEqualTo("core.noFilesUploaded");

        for (String device : new String[] {"nosuch", "broken"}) {
            assertThat(upload("job3", Map.of("a.dcm", dicom("1.2.826.0.2.1.1.6"))).statusCode()).isEqualTo(204);
            HttpResponse<String> sent = get("/uploader/send?id=job3&deviceId=" + device);
            assertThat(sent.statusCode()).isEqualTo(422);
            assertThat(JSON.readTree(sent.body()).get("code").asText()).isEqualTo("core.failToSendNoValidDevice");
            assertThat(directories.getTempDir("job3" + sessionId())).doesNotExist();
        }
    }

    @Test
    void nonDicomUploadsAreNotSent() throws Exception {
        assertThat(upload("job4", Map.of("scan.dcm", "plain text".getBytes())).statusCode()).isEqualTo(204);

        JsonNode status = waitForStatus(send("job4", "pacs"), "error", "finished");

        assertThat(status.get("status").asText()).isEqualTo("error");
        assertThat(status.get("messageCode").asText()).isEqualTo("core.failToSendNoFiles");
    }

    @Test
    void oldUploadDirectoriesAreCleaned() throws Exception {
        Path old = Files.createDirectories(directories.getRootDirectory().resolve("old_upload"));
        Path fresh = Files.createDirectories(directories.getRootDirectory().resolve("fresh_upload"));
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minus(6, ChronoUnit.HOURS)));

        cleaner.cleaUploadedTemp();

        assertThat(old).doesNotExist();
        assertThat(fresh).exists();
    }
}
