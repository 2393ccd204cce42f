package com.ellerel.meddream.controller;

import com.ellerel.meddream.api.LicensingService;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * /report on the default (H2) report database; the study comes through the gateway from Debian's Orthanc, started
 * here on loopback with one study, by the Orthanc plugin.
 */
@ReportTest
class ReportControllerTest extends ReportHttp {

    static final Path ORTHANC = Path.of("/usr/sbin/Orthanc");
    static final String FORM = "application/x-www-form-urlencoded";
    static final String TEXT = "text/plain";
    static boolean orthanc;
    static Path dir;

    @Autowired
    LicensingService licensingService;

    @DynamicPropertySource
    static void program(DynamicPropertyRegistry registry) throws Exception {
        dir = folders(registry, "\"reports\":true");
        Files.writeString(Files.createDirectories(dir.resolve("print")).resolve("default.html"),
                "<h1>{patientName} {patientId} {modality}</h1>{notes}<p>{user}</p>");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port;
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "Orthanc");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> "orthanc");
        registry.add("com.ellerel.meddream.pacs.configurations[0].baseUrl", () -> url);
        registry.add("com.ellerel.meddream.pacs.configurations[0].dicomCacheDirectory", () -> dir.resolve("dicom").toString());
        orthanc = Files.isExecutable(ORTHANC);
        if (orthanc) {
            Path config = Files.writeString(dir.resolve("orthanc.json"), "{\"StorageDirectory\":\"" + dir.resolve("orthanc")
                    + "\",\"HttpPort\":" + port + ",\"DicomServerEnabled\":false,\"RemoteAccessAllowed\":false}");
            Process server = new ProcessBuilder(ORTHANC.toString(), config.toString()).redirectErrorStream(true)
                    .redirectOutput(dir.resolve("orthanc.log").toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest upload = HttpRequest.newBuilder(URI.create(url + "/instances")).POST(HttpRequest.BodyPublishers.ofByteArray(study())).build();
            for (int i = 0; i < 100 && !orthanc(client, upload); i++) {
                Thread.sleep(100);
            }
        }
    }

    static boolean orthanc(HttpClient client, HttpRequest upload) {
        try {
            return client.send(upload, HttpResponse.BodyHandlers.discarding()).statusCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** A DICOM file (explicit VR little endian, no pixels) of study 1.2.9.1. */
    static byte[] study() {
        String[][] tags = {{"00080016", "UI", "1.2.840.10008.5.1.4.1.1.7"}, {"00080018", "UI", "1.2.9.1.1.1"},
                {"00080020", "DA", "20240102"}, {"00080030", "TM", "101500"}, {"00080060", "CS", "CT"},
                {"00080090", "PN", "Who^Doctor"}, {"00100010", "PN", "Doe^John"}, {"00100020", "LO", "PID1"},
                {"00100030", "DA", "19700101"}, {"0020000D", "UI", "1.2.9.1"}, {"0020000E", "UI", "1.2.9.1.1"},
                {"00200010", "SH", "S42"}};
        byte[] meta = elements(new String[][] {{"00020010", "UI", "1.2.840.10008.1.2.1"}});
        ByteBuffer head = ByteBuffer.allocate(144).order(ByteOrder.LITTLE_ENDIAN);
        head.put(128, "DICM".getBytes()).position(132);
        head.putShort((short) 2).putShort((short) 0).put("UL".getBytes()).putShort((short) 4).putInt(meta.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(head.array());
        out.writeBytes(meta);
        out.writeBytes(elements(tags));
        return out.toByteArray();
    }

    static byte[] elements(String[][] tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] t : tags) {
            byte[] v = (t[2].length() % 2 == 0 ? t[2] : t[2] + ("UI".equals(t[1]) ? "\0" : " ")).getBytes(StandardCharsets.US_ASCII);
            int tag = Integer.parseUnsignedInt(t[0], 16);
            out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (tag >>> 16))
                    .putShort((short) tag).put(t[1].getBytes()).putShort((short) v.length).array());
            out.writeBytes(v);
        }
        return out.toByteArray();
    }

    static long id(Reply reply) {
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(reply.body());
        assertThat(m.find()).as(reply.body()).isTrue();
        return Long.parseLong(m.group(1));
    }

    @Test
    void studyMetadataComesThroughTheGateway() throws Exception {
        Assumptions.assumeTrue(orthanc, "Orthanc is not installed");
        assertThat(get("/report/study/metadata?uid=1.2.9.1&storageId=orthanc").body()).isEqualTo("{\"studyUid\":\"1.2.9.1\","
                + "\"studyId\":\"S42\",\"studyDateTime\":\"2024-01-02 10:15:00\",\"patientId\":\"PID1\",\"patientName\":\"Doe John\","
                + "\"patientHistory\":\"\",\"patientBirthdate\":\"1970-01-01\",\"physician\":\"Who Doctor\",\"reportSupport\":\"EDIT\"}");
        Reply unknown = get("/report/study/metadata?uid=9.9.9&storageId=orthanc");
        assertThat(unknown.status()).isEqualTo(500);
        assertThat(unknown.body()).contains("\"message\":\"Study metadata not found\"");
    }

    @Test
    void reportsAreSavedAsVersionsAndRead() throws Exception {
        // DEMO runs with the Premium module, so the licence gate lets reports be saved.
        assertThat(licensingService.isDemo()).isTrue();
        long first = id(post("/report/save?uid=2.1&storageId=orthanc", TEXT, "<p>First <b>finding</b></p>"));
        long second = id(post("/report/save?uid=2.1&storageId=orthanc", TEXT, "<p>Second</p>"));
        assertThat(get("/report/get?uid=2.1&storageId=orthanc").body())
                .startsWith("{\"id\":" + second + ",\"content\":\"<p>Second</p>\",\"created\":\"").endsWith("\"user\":\"reporter\"}");
        assertThat(get("/report/get?uid=2.1&storageId=ORTHANC&id=" + first).body()).contains("First <b>finding</b>");
        assertThat(get("/report/versions?uid=2.1&storageId=orthanc").body()).matches("\\[\\{\"id\":" + second
                + ",\"created\":\"[-0-9: ]{19}\"},\\{\"id\":" + first + ",\"created\":\"[-0-9: ]{19}\"}]");
        assertThat(post("/report/statuses", "application/json", "[{\"uid\":\"2.1\",\"storageId\":\"orthanc\"},{\"uid\":\"2.2\",\"storageId\":\"orthanc\"}]").body())
                .isEqualTo("[{\"uid\":\"2.1\",\"storageId\":\"orthanc\",\"reportExists\":true,\"reportEditable\":true},"
                        + "{\"uid\":\"2.2\",\"storageId\":\"orthanc\",\"reportExists\":false,\"reportEditable\":true}]");
        // Without a stored report and without a default template there is nothing to read.
        assertThat(get("/report/get?uid=2.2&storageId=orthanc").body()).isEqualTo("{}");
    }

    @Test
    void theProgramsOwnDatabaseStaysBesideTheReportDatabase(@Autowired JdbcTemplate jdbcTemplate) {
        assertThat(jdbcTemplate.execute((ConnectionCallback<String>) c -> c.getMetaData().getURL())).startsWith("jdbc:h2:mem:report-core-");
    }

    @Test
    void reportErrors() throws Exception {
        assertThat(get("/report/get?uid=2.1").body()).contains("\"status\":400", "Required parameter 'storageId' is not present.");
        assertThat(get("/report/get?uid=3.1&storageId=orthanc&id=999").body())
                .contains("\"status\":500", "\"message\":\"Failed to get the specific report's version\"");
        assertThat(post("/report/statuses", "application/json", "[{\"uid\":\"2.1\",\"storageId\":\"elsewhere\"}]").body())
                .contains("\"message\":\"Invalid value. Field: [storageId]\"");
        assertThat(post("/report/save?uid=3.1&storageId=orthanc", TEXT, "<p onclick=\"x()\">a</p><script>x()</script><img src=\"http://h/x.png\">").body())
                .contains("\"message\":\"Contains not permitted elements: [img[src=\\\"http://h/x.png\\\"], p[onclick], script]. Field: [content]\"");
        assertThat(post("/report/save?uid=3.1&storageId=orthanc", TEXT, "<ul><li><h1>Findings</h1></li></ul>").body())
                .contains("\"message\":\"Contains not permitted elements: [h1]. Field: [content]\"");
        assertThat(post("/report/save?uid=%3Cb%3E&storageId=orthanc", TEXT, "<p>ok</p><img src=\"data:image/png;base64,AA\">").body())
                .contains("\"message\":\"Field contains illegal characters. Field: [studyUid]\"");
        assertThat(get("/report/versions?uid=3.1&storageId=orthanc").body()).isEqualTo("[]");
    }

    @Test
    void printShowsTheReportInTheTemplate() throws Exception {
        Assumptions.assumeTrue(orthanc, "Orthanc is not installed");
        post("/report/save?uid=1.2.9.1&storageId=orthanc", TEXT, "<p>No findings</p>");
        Reply print = get("/report/print?uid=1.2.9.1&storageId=orthanc");
        assertThat(print.headers().firstValue("Content-Type")).hasValueSatisfying(type -> assertThat(type).startsWith("text/html"));
        assertThat(print.body()).isEqualTo("<h1>Doe John PID1 CT</h1><p>No findings</p><p>reporter</p>");
        assertThat(get("/report/print?uid=9.9.9&storageId=orthanc").body()).contains("\"message\":\"Study metadata not found\"");
    }

    @Test
    void templatesAreKeptInGroups() throws Exception {
        long chest = id(post("/report/template/save?group=Chest&name=Normal", TEXT, "<p>Normal chest</p>"));
        long knee = id(post("/report/template/save?group=Knee&name=Normal", TEXT, "<p>Normal knee</p>"));
        assertThat(id(post("/report/template/save?id=" + chest + "&group=Chest&name=Clear", TEXT, "<p>Clear</p>"))).isEqualTo(chest);
        assertThat(get("/report/template/list").body()).isEqualTo("{\"Chest\":[{\"id\":" + chest + ",\"group\":\"Chest\",\"name\":\"Clear\"}],"
                + "\"Knee\":[{\"id\":" + knee + ",\"group\":\"Knee\",\"name\":\"Normal\"}]}");
        assertThat(get("/report/template/get?id=" + chest).body()).isEqualTo("<p>Clear</p>");

        assertThat(post("/report/template/group/rename", FORM, "oldName=Chest&newName=Thorax").status()).isEqualTo(204);
        assertThat(post("/report/template/group/remove", FORM, "groupName=Knee").status()).isEqualTo(204);
        assertThat(get("/report/template/list").body()).isEqualTo("{\"Thorax\":[{\"id\":" + chest + ",\"group\":\"Thorax\",\"name\":\"Clear\"}]}");

        assertThat(post("/report/template/remove", FORM, "id=" + chest).status()).isEqualTo(204);
        assertThat(post("/report/template/remove", FORM, "id=" + chest).body()).contains("\"message\":\"Failed to delete a template\"");
        assertThat(get("/report/template/get?id=" + chest).body()).isEmpty();
        assertThat(get("/report/template/list").body()).isEqualTo("{}");
    }

    @Test
    void templateFieldsAreValidated() throws Exception {
        assertThat(post("/report/template/save?group=%20&name=" + "n".repeat(65), TEXT, "").body())
                .containsAnyOf("\"message\":\"Must not be blank. Field: [group]; Must not be longer than 64 symbols. Field: [name]\"",
                        "\"message\":\"Must not be longer than 64 symbols. Field: [name]; Must not be blank. Field: [group]\"");
        assertThat(post("/report/template/group/rename", FORM, "oldName=A&newName=%3Ci%3E").body())
                .contains("\"message\":\"Failed to rename group of templates\"");
    }

    @Test
    void attachmentsBelongToTheLatestVersion() throws Exception {
        long first = id(post("/report/save?uid=4.1&storageId=orthanc", TEXT, "<p>1</p>"));
        long second = id(post("/report/save?uid=4.1&storageId=orthanc", TEXT, "<p>2</p>"));
        Reply added = upload(second, "a.txt", "hello", "b.txt", "world");
        // the two attachments may be listed in either order
        String list = get("/report/attachment/list?id=" + second).body();
        Matcher ids = Pattern.compile("(?=.*\\{\"id\":(\\d+),\"fileName\":\"a.txt\"})(?=.*\\{\"id\":(\\d+),\"fileName\":\"b.txt\"})")
                .matcher(list);
        assertThat(ids.find()).as(added.body() + " " + list).isTrue();
        Reply download = get("/report/attachment/download?id=" + ids.group(1));
        assertThat(download.body()).isEqualTo("hello");
        assertThat(download.headers().firstValue("Content-Type")).hasValue("text/plain");
        assertThat(download.headers().firstValue("Content-Disposition")).hasValue("attachment");

        assertThat(upload(first, "c.txt", "old").body()).contains("\"message\":\"Not the latest version of a report\"");
        // A new version keeps the attachments of the version it was made from.
        long third = id(post("/report/save?uid=4.1&storageId=orthanc", TEXT, "<p>3</p>"));
        assertThat(get("/report/attachment/list?id=" + third).body()).contains("a.txt", "b.txt");

        assertThat(post("/report/attachment/remove", FORM, "reportId=" + third + "&id=" + ids.group(1)).status()).isEqualTo(204);
        assertThat(get("/report/attachment/list?id=" + third).body()).isEqualTo("[{\"id\":" + ids.group(2) + ",\"fileName\":\"b.txt\"}]");
        assertThat(post("/report/attachment/remove", FORM, "reportId=" + third + "&id=" + ids.group(1)).body())
                .contains("\"message\":\"Attachment with id: " + ids.group(1) + " not found\"");
        assertThat(post("/report/attachment/remove", FORM, "reportId=" + second + "&id=" + ids.group(2)).body())
                .contains("\"message\":\"Not the latest version of a report\"");
    }
}
