package com.ellerel.meddream.print;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The program on a random port with DICOM print switched on in system.json and three printers in dicomprint.json:
 * dcmtk's dcmprscp ("scp", whose stored prints in its database folder show what it received), a port where nothing
 * listens ("down") and dcmtk's storescp refusing every association ("refuse").
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "com.ellerel.meddream.temp-dir=${java.io.tmpdir}",
        "com.ellerel.preparation.scheduleJobRemovalInSeconds=0",
        "com.ellerel.preparation.leave-htj2k-pixels-except-these-sop-classes=",
        "com.ellerel.meddream.dcmsnd.bind=STORESCU",
        "com.ellerel.meddream.dcmsnd.forwardingMethod=native",
        "com.ellerel.meddream.dicom-print.printScuAet=PRINTSCU",
        "com.ellerel.settings.global-file-name=settings.json",
        "com.ellerel.settings.system-file-name=system.json",
        "com.ellerel.license.lic-server-url=http://127.0.0.1:18080/",
        "com.ellerel.license.lic-statistic-server-url=http://127.0.0.1:18080/",
        "com.ellerel.license.software=viewer",
        "com.ellerel.license.version=1.0.0",
        "com.ellerel.license.release-date=2025-01-01",
        "spring.datasource.url=jdbc:h2:mem:print-${random.uuid}",
        "spring.security.user.name=user",
        "spring.security.user.password=secret",
        "spring.security.user.roles=ADMIN,USER"})
class DicomPrintTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    /** What dcmprscp's stored print holds of each printed film box and its image boxes. */
    private static final int FILM_BOX_CONTENT = 0x21300030;
    private static final int IMAGE_BOX_CONTENT = 0x21300040;
    private static Path dir;
    private static int scpPort;
    private static Process dcmprscp;
    private static Process storescp;

    @LocalServerPort
    int port;
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private String csrf;

    @BeforeAll
    static void startPrinters() throws Exception {
        Assumptions.assumeTrue(new File("/usr/bin/dcmprscp").canExecute() && new File("/usr/bin/storescp").canExecute(),
                "dcmtk is not installed");
        dir = Files.createTempDirectory("print-test");
        Files.createDirectories(dir.resolve("settings"));
        Files.createDirectories(dir.resolve("scp/db"));
        scpPort = freePort();
        int refusePort = freePort();
        Files.writeString(dir.resolve("scp/prscp.cfg"), """
                [[GENERAL]]
                [DATABASE]
                Directory = db
                [[COMMUNICATION]]
                [PRINTER]
                Aetitle = PRINTSCP
                Hostname = localhost
                Port = %d
                Type = LOCALPRINTER
                DisplayFormat = 1,1\\2,2\\3,1
                FilmSizeID = 14INX17IN\\8INX10IN
                MediumType = PAPER\\CLEAR FILM
                MagnificationType = REPLICATE\\BILINEAR
                MaxDensity = 320
                SupportsPresentationLUT = false
                """.formatted(scpPort));
        Files.writeString(dir.resolve("settings/system.json"), "{\"features\":{\"dicomPrint\":true,\"dicomPrintSettings\":true}}");
        Files.writeString(dir.resolve("settings/dicomprint.json"), """
                {"devices":[
                 {"id":"scp","description":"dcmprscp","printScpIp":"127.0.0.1","printScpPort":%d,"printScpAet":"PRINTSCP",
                  "sessionOptions":{"mediumType":"CLEAR FILM"},
                  "filmOptions":{"filmSizeId":"14INX17IN","supportedFilmSizeIds":["14INX17IN","8INX10IN"],"filmOrientation":"PORTRAIT",
                   "magnificationType":"BILINEAR","imageDisplayFormatMaxCol":3,"imageDisplayFormatMaxRow":3}},
                 {"id":"down","printScpIp":"127.0.0.1","printScpPort":%d,"printScpAet":"PRINTSCP"},
                 {"id":"refuse","printScpIp":"127.0.0.1","printScpPort":%d,"printScpAet":"STORESCP"}]}
                """.formatted(scpPort, freePort(), refusePort));
        dcmprscp = new ProcessBuilder("dcmprscp", "-d", "-c", "prscp.cfg").directory(dir.resolve("scp").toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("scp/log.txt").toFile()).start();
        storescp = new ProcessBuilder("storescp", "-v", "--refuse", String.valueOf(refusePort))
                .redirectErrorStream(true).redirectOutput(dir.resolve("storescp.log").toFile()).start();
        waitForLog("Using database");
    }

    @AfterAll
    static void stopPrinters() {
        if (dcmprscp != null) {
            dcmprscp.destroy();
        }
        if (storescp != null) {
            storescp.destroy();
        }
    }

    @DynamicPropertySource
    static void folders(DynamicPropertyRegistry registry) {
        registry.add("com.ellerel.settings.file-location", () -> dir.resolve("settings").toString());
        registry.add("com.ellerel.meddream.config-root", () -> dir.resolve("config").toString());
        registry.add("com.ellerel.preparation.cache-dir", () -> dir.resolve("cache").toString());
        registry.add("com.ellerel.license.lic-file-path", () -> dir.resolve("license.lic").toString());
    }

    @Test
    void printerSettingsAreShownSavedAndReadBack() throws Exception {
        JsonNode dialog = json(call("GET", "/dicom-print/settings", null));
        assertThat(dialog.findValuesAsText("id")).contains("scp", "down", "refuse");
        JsonNode scp = dialog.get("devices").get(0);
        assertThat(scp.get("filmSizeIdList").toString()).isEqualTo("[\"14INX17IN\",\"8INX10IN\"]");
        assertThat(scp.get("imageDisplayFormatMaxCol").asInt()).isEqualTo(3);

        // scp without its film options keeps the stored ones; another "scp" (other AE) is renamed, one without a host dropped
        String scpDevice = "{\"id\":\"scp\",\"description\":\"edited\",\"printScpIp\":\"127.0.0.1\",\"printScpPort\":" + scpPort
                + ",\"printScpAet\":\"%s\"}";
        ArrayNode devices = (ArrayNode) JSON.readTree(dir.resolve("settings/dicomprint.json").toFile()).get("devices");
        devices.set(0, JSON.readTree(scpDevice.formatted("PRINTSCP")));
        devices.add(JSON.readTree(scpDevice.formatted("OTHER")));
        devices.add(JSON.readTree("{\"id\":\"nohost\",\"printScpPort\":104,\"printScpAet\":\"X\"}"));
        assertThat(call("POST", "/dicom-print/devicesSettings", "{\"devices\":" + devices + "}").statusCode()).isEqualTo(200);

        JsonNode saved = json(call("GET", "/dicom-print/devicesSettings", null)).get("devices");
        assertThat(saved.findValuesAsText("id")).hasSize(4).contains("scp", "down", "refuse").doesNotContain("nohost")
                .anyMatch(id -> id.startsWith("scp_"));
        assertThat(saved.get(0).get("description").asText()).isEqualTo("edited");
        assertThat(saved.get(0).get("filmOptions").get("magnificationType").asText()).isEqualTo("BILINEAR");
    }

    @Test
    void printsOneImageOnAPageInGrayscaleWithTheDeviceDefaults() throws Exception {
        Set<Path> before = storedPrints().keySet();
        // colour asked for, but the device does not allow it: printed in grayscale, the only kind dcmprscp takes
        String job = print("scp", true, "{\"images\":[\"" + png() + "\"]}", "one");
        assertThat(ended(job)).isEqualTo("finished");

        List<Attributes> prints = newPrints(before);
        assertThat(prints).hasSize(1);
        Attributes filmBox = prints.get(0).getSequence(FILM_BOX_CONTENT).get(0);
        assertThat(filmBox.getString(Tag.ImageDisplayFormat)).isEqualTo("STANDARD\\1,1");
        assertThat(filmBox.getString(Tag.FilmSizeID)).isEqualTo("14INX17IN");
        assertThat(filmBox.getString(Tag.MagnificationType)).isEqualTo("BILINEAR");
        assertThat(prints.get(0).getSequence(IMAGE_BOX_CONTENT)).hasSize(1);
        assertThat(Files.readString(dir.resolve("scp/log.txt"))).contains("[CLEAR FILM]");
    }

    @Test
    void printsSeveralImagesPerPageWithTheLayoutCappedByTheDevice() throws Exception {
        Set<Path> before = storedPrints().keySet();
        String image = "\"" + png() + "\"";
        String job = print("scp", false,
                "{\"filmSizeId\":\"8INX10IN\",\"filmOrientation\":\"LANDSCAPE\",\"imageDisplayFormatCols\":2,\"imageDisplayFormatRows\":[2],"
                        + "\"images\":[" + image + "," + image + "," + image + "]},"
                        + "{\"imageDisplayFormatCols\":[9],\"images\":[" + image + "," + image + "," + image + "," + image + "]}", "several");
        assertThat(ended(job)).isEqualTo("finished");

        List<String> layouts = new ArrayList<>();
        for (Attributes print : newPrints(before)) {
            Attributes filmBox = print.getSequence(FILM_BOX_CONTENT).get(0);
            layouts.add(filmBox.getString(Tag.ImageDisplayFormat) + " " + filmBox.getString(Tag.FilmOrientation) + " "
                    + filmBox.getString(Tag.FilmSizeID) + " " + print.getSequence(IMAGE_BOX_CONTENT).size());
        }
        // 3 images in 4 boxes; 4 images on a 3x1 page (9 columns capped to the device's 3) leave the 4th out
        assertThat(layouts).containsExactlyInAnyOrder("STANDARD\\2,2 LANDSCAPE 8INX10IN 3", "STANDARD\\3,1 PORTRAIT 14INX17IN 3");
    }

    @Test
    void cancelStopsARunningJob() throws Exception {
        Set<Path> before = storedPrints().keySet();
        String job;
        // dcmprscp serves one association at a time: while this one is open, the job waits for its answer
        try (Socket busy = new Socket("127.0.0.1", scpPort)) {
            job = print("scp", false, "{\"images\":[\"" + png() + "\"]}", "cancelled-job");
            assertThat(waitForStatus(job, s -> !s.equals("preparing"))).isEqualTo("processing");
            assertThat(call("GET", "/dicom-print/cancel?jobId=" + URLEncoder.encode(job, StandardCharsets.UTF_8), null).statusCode())
                    .isEqualTo(204);
            ended(job);
        }
        waitForLog("cancelled-job(?s).*Association (Release|Abort)");
        // a job stopped while it runs keeps its terminated status, shown as finished; the printer got the session but printed nothing
        assertThat(ended(job)).isEqualTo("finished");
        assertThat(newPrints(before)).isEmpty();
    }

    @Test
    void printersThatCannotPrintGiveAnErrorStatus() throws Exception {
        String page = "{\"images\":[\"" + png() + "\"]}";
        String down = print("down", false, page, "down");
        String refused = print("refuse", false, page, "refused");
        String unknown = print("nosuchprinter", false, page, "unknown");
        String badImage = print("scp", false, "{\"images\":[\"data:image/gif;base64,R0lGOD\"]}", "bad image");

        assertThat(ended(down)).isEqualTo("error");
        assertThat(ended(refused)).isEqualTo("error");
        assertThat(Files.readString(dir.resolve("storescp.log"))).contains("Refusing Association");
        assertThat(ended(badImage)).isEqualTo("error");
        assertThat(ended(unknown)).isEqualTo("error");
        HttpResponse<String> unknownStatus = call("GET", "/dicom-print/status/" + unknown, null);
        assertThat(unknownStatus.statusCode()).isEqualTo(422);
        assertThat(json(unknownStatus).get("details").asText()).startsWith("Running DICOM print has failed. Reason reference: ");

        assertThat(call("POST", "/dicom-print/print", "{\"deviceId\":\"scp\",\"pages\":[]}").statusCode()).isEqualTo(500);
    }

    private String print(String device, boolean color, String pages, String label) throws Exception {
        HttpResponse<String> response = call("POST", "/dicom-print/print", "{\"deviceId\":\"" + device + "\",\"numOfCopies\":1,\"colorPrint\":"
                + color + ",\"filmSessionLabel\":\"" + label + "\",\"pages\":[" + pages + "]}");
        assertThat(response.statusCode()).isEqualTo(202);
        return json(response).get("jobId").asText();
    }

    private String ended(String job) throws Exception {
        return waitForStatus(job, s -> !s.equals("processing") && !s.equals("preparing"));
    }

    private String waitForStatus(String job, Predicate<String> done) throws Exception {
        String status = null;
        for (int i = 0; i < 200 && (status == null || !done.test(status)); i++) {
            Thread.sleep(100);
            status = json(call("GET", "/dicom-print/status/" + job, null)).get("status").asText();
        }
        return status;
    }

    private static Map<Path, Attributes> storedPrints() throws IOException {
        Map<Path, Attributes> prints = new HashMap<>();
        try (var files = Files.list(dir.resolve("scp/db"))) {
            for (Path file : files.filter(f -> f.getFileName().toString().startsWith("SP_")).toList()) {
                try (DicomInputStream in = new DicomInputStream(file.toFile())) {
                    prints.put(file, in.readDataset());
                }
            }
        }
        return prints;
    }

    private static List<Attributes> newPrints(Set<Path> before) throws IOException {
        Map<Path, Attributes> prints = storedPrints();
        prints.keySet().removeAll(before);
        return new ArrayList<>(prints.values());
    }

    private static void waitForLog(String regex) throws Exception {
        for (int i = 0; i < 100; i++) {
            Path log = dir.resolve("scp/log.txt");
            if (Files.exists(log) && Pattern.compile(regex).matcher(Files.readString(log)).find()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("dcmprscp did not log " + regex);
    }

    private static String png() throws IOException {
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            image.setRGB(x, x % 24, 0xFF8040);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static JsonNode json(HttpResponse<String> response) throws IOException {
        return JSON.readTree(response.body());
    }

    /** As a browser: HTTP Basic as the configured user, with the session cookie and the sign-in page's CSRF token. */
    private HttpResponse<String> call(String method, String path, String json) throws Exception {
        if (csrf == null) {
            HttpResponse<String> login = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/login")).build(),
                    HttpResponse.BodyHandlers.ofString());
            Matcher m = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(login.body());
            csrf = m.find() ? m.group(1) : "";
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()))
                .header("X-CSRF-TOKEN", csrf)
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (json != null) {
            request.header("Content-Type", "application/json");
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
