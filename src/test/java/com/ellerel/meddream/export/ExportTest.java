package com.ellerel.meddream.export;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.audit.SyslogReceiver;
import com.ellerel.meddream.content.service.GatewayWrapperImpl;
import com.ellerel.meddream.export.configuration.ExportConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.OrthancHost;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The started program over HTTP, signed in as the configured user, with a FileSystem storage on DICOM files made
 * by dcmtk's dump2dcm: study 1.2.7.1 (three images in one series) and study 1.2.7.2 (one image). Exports carry IHE PDI
 * content and an optional viewer; the ISO images are read with isoinfo (genisoimage), their DICOMDIR with dcmdump.
 * An Orthanc storage (Debian's orthanc) can take the same files.
 * Archives are audited to a syslog receiver.
 */
@CoreTest
class ExportTest {

    static final String CT = "1.2.840.10008.5.1.4.1.1.2";
    static final String FS = "export-fs";
    static final String STUDIES = "[{\"uid\":\"1.2.7.1\",\"storageId\":\"" + FS + "\"},{\"uid\":\"1.2.7.2\",\"storageId\":\"" + FS + "\"}]";
    static Path dir;
    static boolean dcmtk;
    static OrthancHost orthanc;
    static SyslogReceiver syslog;

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("export");
        Files.createDirectories(dir.resolve("tmp"));
        registry.add("spring.security.user.roles", () -> "USER,EXPORT_ISO,EXPORT_ARCH");
        syslog = SyslogReceiver.tcp();
        registry.add("com.ellerel.audit.server-hostname", () -> "127.0.0.1");
        registry.add("com.ellerel.audit.server-port", syslog::port);
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "FileSystem");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> FS);
        registry.add("com.ellerel.meddream.pacs.configurations[0].rootDirectory", () -> dir.resolve(FS).toString());
        registry.add("com.ellerel.export.tempDir", () -> dir.resolve("tmp").toString());
        registry.add("com.ellerel.export.tmpCleanAfterMilliSec", () -> "3600000");
        registry.add("executor.export-task-executor.core-pool-size", () -> "2");
        // an optional viewer, copied into every volume
        Files.writeString(Files.createDirectories(dir.resolve("viewer")).resolve("viewer.txt"), "viewer");
        registry.add("com.ellerel.export.additionalSoftwarePath[0]", () -> dir.resolve("viewer").toString());
        // IHE PDI content: JPEG pages of the images, with a readme made from this template
        registry.add("com.ellerel.export.ihePdiEnabled", () -> "true");
        registry.add("com.ellerel.settings.file-location", () -> dir.resolve("settings").toString());
        Files.createDirectories(dir.resolve("settings"));
        Files.writeString(dir.resolve("settings/ihe_pdi_readme.txt"), "Made by:\n${PRODUCT_INFO}For:\n${INSTITUTION_INFO}\n");
        dcmtk = Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "dump2dcm").canExecute());
        long largest = 0;
        if (dcmtk) {
            for (int i = 1; i <= 3; i++) {
                largest = Math.max(largest, dicom("a/" + i, "1.2.7.1", "1.2.7.1.1", "1.2.7.1.1." + i, "P1"));
            }
            largest = Math.max(largest, dicom("b/1", "1.2.7.2", "1.2.7.2.1", "1.2.7.2.1.1", "P2"));
        }
        if (dcmtk && Files.isExecutable(OrthancHost.ORTHANC) && Files.exists(OrthancHost.DICOMWEB)) {
            orthanc = new OrthancHost(null);
            registry.add("com.ellerel.meddream.pacs.configurations[1].type", () -> "Orthanc");
            registry.add("com.ellerel.meddream.pacs.configurations[1].id", () -> "orthanc");
            registry.add("com.ellerel.meddream.pacs.configurations[1].baseUrl", () -> orthanc.url);
        }
        // "two" holds two of the files, "tiny" none
        long two = largest * 2 + largest / 2;
        registry.add("com.ellerel.export.appendIsoSizes", () -> "true");
        registry.add("com.ellerel.export.isoSizes[0].id", () -> "two");
        registry.add("com.ellerel.export.isoSizes[0].name", () -> "Two files");
        registry.add("com.ellerel.export.isoSizes[0].size", () -> Long.toString(two));
        registry.add("com.ellerel.export.isoSizes[1].id", () -> "tiny");
        registry.add("com.ellerel.export.isoSizes[1].name", () -> "Tiny");
        registry.add("com.ellerel.export.isoSizes[1].size", () -> "100");
    }

    static long dicom(String file, String study, String series, String sop, String patientId) throws Exception {
        Path path = dir.resolve(FS).resolve(file);
        Files.createDirectories(path.getParent());
        Path dump = Files.writeString(Files.createTempFile(dir, "dump", ".txt"), String.join("\n",
                "(0002,0002) UI [" + CT + "]", "(0002,0003) UI [" + sop + "]", "(0002,0010) UI =LittleEndianExplicit",
                "(0008,0016) UI [" + CT + "]", "(0008,0018) UI [" + sop + "]", "(0008,0020) DA [20240105]",
                "(0008,0060) CS [CT]", "(0010,0010) PN [DOE^" + patientId + "]", "(0010,0020) LO [" + patientId + "]",
                "(0020,000d) UI [" + study + "]", "(0020,000e) UI [" + series + "]", "(0020,0011) IS [1]",
                "(0020,0013) IS [" + sop.substring(sop.lastIndexOf('.') + 1) + "]", "(0028,0002) US 1",
                "(0028,0004) CS [MONOCHROME2]", "(0028,0010) US 2", "(0028,0011) US 2", "(0028,0100) US 16",
                "(0028,0101) US 12", "(0028,0102) US 11", "(0028,0103) US 0", "(7fe0,0010) OW 0000\\0100\\0200\\0300"));
        assertThat(new ProcessBuilder("dump2dcm", "+Fu", dump.toString(), path.toString()).inheritIO().start().waitFor()).isZero();
        return Files.size(path);
    }

    @LocalServerPort
    int port;
    @Autowired
    GatewayWrapperImpl gatewayWrapper;
    @Autowired
    List<ExportConfiguration.ExportTempCleaner> cleaners;
    @Autowired
    ScheduledTaskHolder scheduledTasks;
    @Autowired
    LicensingService licensingService;
    @Autowired
    InMemoryUserDetailsManager users;

    final ObjectMapper json = new ObjectMapper();
    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    String csrf;
    String signIn = "user:secret";

    /** The program reads a study only after a search has shown its folder to the file-system plugin. */
    @BeforeEach
    void searchStudies() throws Exception {
        Assumptions.assumeTrue(dcmtk, "dcmtk's dump2dcm is not installed");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken("user", null, AuthorityUtils.createAuthorityList("ROLE_USER")));
        for (String folder : List.of("a", "b")) {
            gatewayWrapper.searchStudies(FS, new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, folder)
                    .withField(Tags.STUDY_INSTANCE_UID).build());
        }
        SecurityContextHolder.clearContext();
        String login = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/login")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        Matcher token = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(login);
        csrf = token.find() ? token.group(1) : "";
    }

    @AfterAll
    static void clean() throws Exception {
        if (orthanc != null) {
            orthanc.close();
        }
        syslog.close();
        FileSystemUtils.deleteRecursively(dir.toFile());
    }

    HttpResponse<byte[]> call(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(signIn.getBytes()))
                .header("X-CSRF-TOKEN", csrf).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
    }

    JsonNode read(HttpResponse<byte[]> response) throws Exception {
        return json.readTree(response.body());
    }

    /** Starts a job with a POST that answers 202, and polls its status until it is no longer preparing or processing. */
    String start(String path, String body) throws Exception {
        HttpResponse<byte[]> begun = call("POST", path, body);
        assertThat(begun.statusCode()).as(new String(begun.body())).isEqualTo(202);
        return read(begun).get("jobId").asText();
    }

    HttpResponse<byte[]> finish(String statusPath) throws Exception {
        for (int i = 0; i < 300; i++) {
            HttpResponse<byte[]> status = call("GET", statusPath, null);
            if (status.statusCode() != 200 || read(status).get("status").asText().equals("finished")) {
                return status;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("job did not end: " + statusPath);
    }

    String export(String type, String size, String studies) throws Exception {
        return start("/export/begin", "{\"studies\":" + studies + ",\"media\":{\"type\":\"" + type + "\",\"size\":\"" + size
                + "\",\"report\":\"NONE\"}}");
    }

    Path download(String jobId, String volume) throws Exception {
        HttpResponse<byte[]> response = call("GET", "/export/download/" + jobId + "/volume/" + volume + "?extension=iso", null);
        assertThat(response.statusCode()).isEqualTo(200);
        return Files.write(Files.createTempFile(dir, "vol", ".bin"), response.body());
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertThat(process.waitFor()).as(out).isZero();
        return out;
    }

    static List<Path> exportDirs() throws Exception {
        try (Stream<Path> dirs = Files.list(dir.resolve("tmp"))) {
            return dirs.filter(d -> d.toString().endsWith("_export")).sorted().toList();
        }
    }

    @Test
    void twoStudiesAreExportedToAnIsoWithADicomdirAndCleanedAfterwards() throws Exception {
        // the program runs unlicensed: export checks no licence
        assertThat(licensingService.isDemo()).isTrue();
        JsonNode sizes = read(call("GET", "/export/sizes", null));
        assertThat(sizes.findValuesAsText("id")).containsExactly("unlimited", "cd", "dvd", "dl_dvd", "two", "tiny");

        List<Path> before = exportDirs();
        String jobId = export("ISO", "cd", STUDIES);
        JsonNode status = read(finish("/export/status/" + jobId));
        assertThat(status.get("details").asText()).isEqualTo("1");
        Path iso = download(jobId, "1");

        Assumptions.assumeTrue(new File("/usr/bin/isoinfo").canExecute(), "isoinfo (genisoimage) is not installed");
        String listing = run("isoinfo", "-f", "-R", "-i", iso.toString());
        assertThat(listing.lines()).contains("/DICOMDIR", "/PAT1/STU1/SER1/IMA1", "/PAT1/STU1/SER1/IMA3", "/PAT2/STU2/SER1/IMA1",
                "/viewer.txt", "/index.html", "/readme.txt", "/IHE_PDI/content.html", "/IHE_PDI/PAT002/STU002/SER001/viewer.html",
                "/IHE_PDI/PAT002/STU002/SER001/IMA00001.jpg");
        // the DEMO licence names the software and no end user
        assertThat(run("isoinfo", "-R", "-i", iso.toString(), "-x", "/readme.txt")).isEqualTo("Made by:\n\tviewer 1.0.0\nFor:\n\n");
        assertThat(run("isoinfo", "-R", "-i", iso.toString(), "-x", "/IHE_PDI/content.html"))
                .contains("<a href=\"./PAT002/STU002/SER001/viewer.html\">");
        Path dicomdir = dir.resolve("DICOMDIR");
        Files.write(dicomdir, new ProcessBuilder("isoinfo", "-R", "-i", iso.toString(), "-x", "/DICOMDIR").start()
                .getInputStream().readAllBytes());
        String dump = run("dcmdump", dicomdir.toString());
        assertThat(dump).contains("=MediaStorageDirectoryStorage", "[VOL1]", "[P1]", "[P2]", "[1.2.7.1]", "[1.2.7.2]",
                "[PAT2\\STU2\\SER1\\IMA1]", "[1.2.7.2.1.1]");
        assertThat(new ProcessBuilder("isoinfo", "-R", "-i", iso.toString(), "-x", "/PAT2/STU2/SER1/IMA1").start()
                .getInputStream().readAllBytes()).isEqualTo(Files.readAllBytes(dir.resolve(FS).resolve("b/1")));

        assertThat(call("POST", "/export/clean/" + jobId, null).statusCode()).isEqualTo(204);
        assertThat(call("GET", "/export/download/" + jobId + "/volume/1?extension=iso", null).statusCode()).isEqualTo(404);
        assertThat(exportDirs()).isEqualTo(before);
    }

    /** Orthanc's study structure gives no transfer syntax; its images get IHE PDI pages like any other. */
    @Test
    void studiesOfAnOrthancStorageAreExportedWithIhePdiContent() throws Exception {
        Assumptions.assumeTrue(orthanc != null, "orthanc and orthanc-dicomweb are not installed");
        for (String file : List.of("a/1", "b/1")) {
            client.send(HttpRequest.newBuilder(URI.create(orthanc.url + "/instances"))
                    .POST(HttpRequest.BodyPublishers.ofFile(dir.resolve(FS).resolve(file))).build(), HttpResponse.BodyHandlers.discarding());
        }
        String jobId = export("ISO", "cd", STUDIES.replace(FS, "orthanc"));
        assertThat(finish("/export/status/" + jobId).statusCode()).isEqualTo(200);
        Assumptions.assumeTrue(new File("/usr/bin/isoinfo").canExecute(), "isoinfo (genisoimage) is not installed");
        assertThat(run("isoinfo", "-f", "-R", "-i", download(jobId, "1").toString()).lines()).contains("/DICOMDIR",
                "/PAT1/STU1/SER1/IMA1", "/PAT2/STU2/SER1/IMA1", "/index.html", "/IHE_PDI/content.html",
                "/IHE_PDI/PAT001/STU001/SER001/IMA00001.jpg", "/IHE_PDI/PAT002/STU002/SER001/IMA00001.jpg");
    }

    static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    void aSizeLimitSplitsTheStudiesIntoVolumesAndAZipExportIsOneVolume() throws Exception {
        String jobId = export("ISO", "two", STUDIES);
        assertThat(read(finish("/export/status/" + jobId)).get("details").asText()).isEqualTo("2");
        Path second = download(jobId, "2");
        assertThat(call("GET", "/export/download/" + jobId + "/volume/3?extension=iso", null).statusCode()).isEqualTo(404);
        Assumptions.assumeTrue(new File("/usr/bin/isoinfo").canExecute(), "isoinfo (genisoimage) is not installed");
        assertThat(run("isoinfo", "-f", "-R", "-i", second.toString()).lines().filter(l -> l.startsWith("/PAT") && l.contains("IMA")))
                .containsExactlyInAnyOrder("/PAT1/STU1/SER1/IMA1", "/PAT2/STU2/SER1/IMA1");

        // an unknown size is unlimited, and so is every ZIP
        assertThat(read(finish("/export/status/" + export("ISO", "nosuch", STUDIES))).get("details").asText()).isEqualTo("1");
        String zipJob = export("ZIP", "two", STUDIES);
        assertThat(read(finish("/export/status/" + zipJob)).get("details").asText()).isEqualTo("1");
        HttpResponse<byte[]> zip = call("GET", "/export/download/" + zipJob + "/volume/1?extension=burn", null);
        assertThat(zip.headers().firstValue("Content-Disposition")).hasValue("attachment; filename=VOL1.zip");
        assertThat(zipEntries(zip.body())).contains("DICOMDIR", "viewer.txt", "PAT1/STU1/SER1/IMA3", "PAT2/STU2/SER1/IMA1");
    }

    @Test
    void failedExportsAnswerWithTheCodesMessage() throws Exception {
        HttpResponse<byte[]> tiny = finish("/export/status/" + export("ISO", "tiny", STUDIES));
        assertThat(tiny.statusCode()).isEqualTo(422);
        assertThat(read(tiny).get("code").asText()).isEqualTo("core.fileDoesNotFitInSelectedIsoSize");
        assertThat(read(tiny).get("description").asText()).isEqualTo("Some files do not fit into ISO - select another ISO size");

        String unknownStudy = "[{\"uid\":\"1.2.7.99\",\"storageId\":\"" + FS + "\"}]";
        for (String studies : List.of(unknownStudy, "[]")) {
            HttpResponse<byte[]> failed = finish("/export/status/" + export("ISO", "cd", studies));
            assertThat(failed.statusCode()).isEqualTo(422);
            assertThat(read(failed).get("description").asText()).startsWith("Building ISO image has failed. Reason reference: ");
        }

        assertThat(call("GET", "/export/status/unknown", null).statusCode()).isEqualTo(500);
        assertThat(call("GET", "/archive/status/unknown", null).statusCode()).isEqualTo(500);
    }

    @Test
    void studiesSeriesAndImagesAreArchivedAsZips() throws Exception {
        syslog.received.clear();
        String studies = start("/archive/studies", "{\"format\":\"dcm\",\"studies\":" + STUDIES + "}");
        assertThat(read(finish("/archive/status/" + studies)).get("details").asText()).isEqualTo("true");
        // audited as an export by the signed-in user from this machine, each study on its own
        String audited = syslog.next(10);
        assertThat(audited).contains("<EventID csd-code=\"110106\"", "UserID=\"user\" UserIsRequestor=\"true\" NetworkAccessPointID=\"127.0.0.1\"");
        assertThat(audited + syslog.next(10)).contains("1.2.7.1", "1.2.7.2");
        HttpResponse<byte[]> zip = call("GET", "/archive/download/" + studies, null);
        assertThat(zip.statusCode()).isEqualTo(200);
        assertThat(zipEntries(zip.body())).hasSize(4);
        assertThat(call("POST", "/archive/clean/" + studies, null).statusCode()).isEqualTo(204);
        assertThat(call("GET", "/archive/download/" + studies, null).statusCode()).isEqualTo(404);

        String body = "{\"format\":\"dcm\",\"storageId\":\"" + FS + "\"}";
        String series = start("/archive/studies/1.2.7.1/series/1.2.7.1.1", body);
        finish("/archive/status/" + series);
        assertThat(zipEntries(call("GET", "/archive/download/" + series, null).body())).hasSize(3);
        String image = start("/archive/studies/1.2.7.1/series/1.2.7.1.1/images/1.2.7.1.1.2", body);
        finish("/archive/status/" + image);
        // a single image comes as its DICOM file, not zipped
        HttpResponse<byte[]> file = call("GET", "/archive/download/" + image, null);
        assertThat(file.headers().firstValue("Content-Disposition").orElseThrow()).endsWith(".dcm\"");
        assertThat(file.body()).isEqualTo(Files.readAllBytes(dir.resolve(FS).resolve("a/2")));

        HttpResponse<byte[]> empty = finish("/archive/status/" + start("/archive/studies", "{\"format\":\"dcm\",\"studies\":[]}"));
        assertThat(empty.statusCode()).isEqualTo(422);
        assertThat(read(empty).get("description").asText()).startsWith("Archiving has failed. Reason reference: ");
    }

    @Test
    void aUserWithoutTheExportRolesIsRefused() throws Exception {
        users.createUser(User.withUsername("viewer").password("{noop}viewer").roles("USER").build());
        signIn = "viewer:viewer";
        assertThat(call("GET", "/export/sizes", null).statusCode()).isEqualTo(403);
        assertThat(call("POST", "/archive/studies", "{\"format\":\"dcm\",\"studies\":" + STUDIES + "}").statusCode()).isEqualTo(403);
    }

    @Test
    void theScheduledCleanerRemovesOldTemporaryDirectoriesOfItsKind() throws Exception {
        assertThat(scheduledTasks.getScheduledTasks()).filteredOn(t -> t.toString().contains("cleaExportTemp")).hasSize(2);
        Path old = Files.createDirectories(dir.resolve("tmp/1_export"));
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minusSeconds(4 * 3600)));
        Path oldArchive = Files.createDirectories(dir.resolve("tmp/2_archive"));
        Files.setLastModifiedTime(oldArchive, FileTime.from(Instant.now().minusSeconds(4 * 3600)));
        Path fresh = Files.createDirectories(dir.resolve("tmp/3_export"));

        cleaners.forEach(ExportConfiguration.ExportTempCleaner::cleaExportTemp);

        assertThat(old).doesNotExist();
        assertThat(oldArchive).doesNotExist();
        assertThat(fresh).exists();
    }
}
