package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The plugin as the program's gateway uses it (API classes built from their spring.factories
 * names, configured with every storage configuration, called with the storage id added), against
 * Debian's Orthanc started here on loopback: one server with a user, one without.
 */
class OrthancPluginTest {
    static final String PKG = "com.ellerel.pacs.gateway.plugin.orthancplugin.";
    static final List<Integer> FIELDS = List.of(Tags.STUDY_DATE.getTag(), Tags.PATIENT_NAME.getTag(), Tags.MODALITY.getTag(),
            Tags.SERIES_NUMBER.getTag(), Tags.INSTANCE_NUMBER.getTag());

    @TempDir
    static Path dir;
    static final List<Process> servers = new ArrayList<>();
    static final Path ORTHANC = Path.of("/usr/sbin/Orthanc");
    static SearchAPI search;
    static ImageAPI images;
    static EventAPI events;
    static byte[] ct;

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static String start(String name, boolean auth) throws Exception {
        int port = freePort();
        Path storage = Files.createDirectories(dir.resolve(name));
        Path config = Files.writeString(dir.resolve(name + ".json"), "{\"Name\":\"" + name + "\",\"StorageDirectory\":\"" + storage
                + "\",\"IndexDirectory\":\"" + storage + "\",\"HttpPort\":" + port + ",\"DicomServerEnabled\":false,"
                + "\"RemoteAccessAllowed\":false,\"AuthenticationEnabled\":" + auth + ",\"RegisteredUsers\":{\"u\":\"p\"}}");
        servers.add(new ProcessBuilder(ORTHANC.toString(), config.toString()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(name + ".log").toFile()).start());
        String url = "http://127.0.0.1:" + port;
        for (int i = 0; i < 100 && call(url, "/system", null) != 200; i++) {
            Thread.sleep(100);
        }
        return url;
    }

    static int call(String url, String path, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create(url + path).toURL().openConnection();
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes()));
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            return c.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    /** A DICOM file (explicit VR little endian, no pixel data) with the given tags. */
    static byte[] dicom(String study, String series, String sop, String date, String modality, String number) {
        String[][] tags = {{"00080016", "UI", "1.2.840.10008.5.1.4.1.1.7"}, {"00080018", "UI", sop}, {"00080020", "DA", date},
                {"00080030", "TM", "101500"}, {"00080060", "CS", modality}, {"00100010", "PN", "Doe^John"},
                {"00100020", "LO", "PID1"}, {"0020000D", "UI", study}, {"0020000E", "UI", series}, {"00200011", "IS", number},
                {"00200013", "IS", "1"}};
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

    static Properties storage(String id, String url, String... extra) {
        Properties p = new Properties();
        p.put("id", id);
        p.put("type", "Orthanc");
        p.put("baseUrl", url);
        p.put("dicomCacheDirectory", dir.resolve("cache-" + id).toString());
        p.put("searchRequestRepeat", "1");
        for (int i = 0; i < extra.length; i += 2) {
            p.put(extra[i], extra[i + 1]);
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseAPI> T load(String name, Map<String, Properties> configurations) throws Exception {
        T api = (T) Class.forName(PKG + name).getDeclaredConstructor().newInstance();
        api.configure(configurations);
        return api;
    }

    @BeforeAll
    static void setUp() throws Exception {
        Assumptions.assumeTrue(Files.isExecutable(ORTHANC), "Orthanc is not installed");
        String url = start("secured", true);
        String open = start("open", false);
        ct = dicom("1.2.9.1", "1.2.9.1.1", "1.2.9.1.1.1", "20240102", "CT", "1");
        for (String server : List.of(url, open)) {
            assertThat(call(server, "/instances", ct)).isEqualTo(200);
            assertThat(call(server, "/instances", dicom("1.2.9.1", "1.2.9.1.2", "1.2.9.1.2.1", "20240102", "OT", "2"))).isEqualTo(200);
            assertThat(call(server, "/instances", dicom("1.2.9.2", "1.2.9.2.1", "1.2.9.2.1.1", "20230101", "MR", "1"))).isEqualTo(200);
        }
        Map<String, Properties> configurations = Map.of(
                "0", storage("orthanc", url, "username", "u", "password", "p"),
                "1", storage("open", open),
                "2", storage("wrong-password", url, "username", "u", "password", "x"),
                "3", storage("down", "http://127.0.0.1:" + freePort(), "username", "u", "password", "p"));
        search = load("SearchApi", configurations);
        images = load("ImageApi", configurations);
        events = load("EventApi", configurations);
    }

    @AfterAll
    static void tearDown() throws InterruptedException {
        for (Process server : servers) {
            server.destroy();
            if (!server.waitFor(10, TimeUnit.SECONDS)) {
                server.destroyForcibly();
            }
        }
    }

    static ExtraParameters params(String storageId) {
        ExtraParameters p = new ExtraParameters();
        p.addParameter(ExtraParameters.Parameter.SESSION_ID, "s1");
        p.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
        return p;
    }

    static List<Study> find(String storageId, Tags tag, String value) {
        SearchAPI.Query.Builder query = new SearchAPI.Query.Builder().withFilter(tag, value);
        FIELDS.forEach(query::withField);
        return List.copyOf(search.findStudies(query.build(), params(storageId)));
    }

    @Test
    void findStudiesThroughToolsFind() {
        assertThat(images.isAcceptableStorageId("orthanc")).isTrue();
        List<Study> studies = find("orthanc", Tags.PATIENT_ID, "PID");
        // newest first, the modalities of each study's series joined
        assertThat(studies).extracting(Study::getUid).containsExactly("1.2.9.1", "1.2.9.2");
        assertThat(studies.get(0).getAttribute(Tags.STUDY_DATE)).isEqualTo("2024-01-02");
        assertThat(studies.get(0).getAttribute(Tags.PATIENT_NAME)).isEqualTo("Doe^John");
        assertThat(studies.get(0).getAttribute(Tags.MODALITY)).isEqualTo("CT, OT");
        assertThat(find("open", Tags.STUDY_INSTANCE_UID, "1.2.9.2")).extracting(Study::getUid).containsExactly("1.2.9.2");
    }

    @Test
    void searchFilterRules() {
        // names: words become wildcards; modality goes to ModalitiesInStudy; strict ids take no wildcards
        assertThat(find("orthanc", Tags.PATIENT_NAME, "doe john")).hasSize(2);
        assertThat(find("orthanc", Tags.MODALITY, "MR")).extracting(Study::getUid).containsExactly("1.2.9.2");
        assertThat(find("orthanc", Tags.STUDY_DATE, "20230101-20231231")).extracting(Study::getUid).containsExactly("1.2.9.2");
        assertThat(find("orthanc", Tags.SERIES_DESCRIPTION, "x")).isEmpty();
        SearchAPI.Query strict = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_ID, "P*")
                .withFilter(Tags.STRICT_PATIENT_ID, "P*").build();
        assertThatThrownBy(() -> search.findStudies(strict, params("orthanc")))
                .isInstanceOf(OrthancPluginException.class).hasMessage("Wrong filter value");
    }

    @Test
    void findStudyBuildsStructureAndCachesIt() {
        Study study = search.findStudy("1.2.9.1", FIELDS, params("orthanc")).orElseThrow();
        assertThat(study.getSeries()).extracting(Series::getUid).containsExactly("1.2.9.1.1", "1.2.9.1.2");
        assertThat(study.getSeries("1.2.9.1.2").getAttribute(Tags.SERIES_NUMBER)).isEqualTo(2);
        assertThat(study.getSeries("1.2.9.1.1").getImages()).extracting(i -> i.getUid()).containsExactly("1.2.9.1.1.1");
        assertThat(study.getAttribute(Tags.MODALITY)).isEqualTo("CT, OT");
        assertThat(dir.resolve("cache-orthanc/1.2.9.1/struct")).isRegularFile();
        Study again = search.findStudy(new SearchAPI.Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, "1.2.9.1").build(),
                params("orthanc")).orElseThrow();
        assertThat(again.getSeries()).hasSize(2);
        assertThat(search.findStudyAttributes("1.2.9.1", params("orthanc"))).isEmpty();
    }

    @Test
    void instanceFileIsFetchedCachedAndReadBack() throws Exception {
        try (InputStream in = images.getImageInputStream("1.2.9.1", "1.2.9.1.1", "1.2.9.1.1.1", params("orthanc"))) {
            assertThat(in.readAllBytes()).isEqualTo(ct);
        }
        assertThat(dir.resolve("cache-orthanc/1.2.9.1/1.2.9.1.1/1.2.9.1.1.1.dcm")).hasBinaryContent(ct);
        // the cached files answer a search when the caller asks for it
        ExtraParameters fromFile = params("orthanc");
        fromFile.addParameter(ExtraParameters.Parameter.FROM_DICOM_FILE, "1");
        Study study = search.findStudy("1.2.9.1", FIELDS, fromFile).orElseThrow();
        assertThat(study.getAttribute(Tags.PATIENT_NAME)).isEqualTo("Doe^John");
        assertThat(study.getSeries()).extracting(s -> s.getAttribute(Tags.MODALITY)).containsExactly("CT");
        try (InputStream in = images.getImageInputStream("1.2.9.2", "1.2.9.2.1", "1.2.9.2.1.1", params("open"))) {
            assertThat(in.readAllBytes()).hasSizeGreaterThan(132);
        }
    }

    @Test
    void eventsClearTheCache() {
        search.findStudy("1.2.9.1", FIELDS, params("orthanc"));
        images.getImageInputStream("1.2.9.1", "1.2.9.1.1", "1.2.9.1.1.1", params("orthanc"));
        Path base = dir.resolve("cache-orthanc/1.2.9.1");
        events.pushEvent(new Event(Event.EventType.CACHED_IMAGE_CLEAR, new Event.CacheKey("s1", "1.2.9.1", "1.2.9.1.1", "1.2.9.1.1.1")),
                params("orthanc"));
        assertThat(base.resolve("1.2.9.1.1/1.2.9.1.1.1.dcm")).doesNotExist();
        // a study clear keeps the structure, a structure clear removes it
        events.pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey("s1", "1.2.9.1")), params("orthanc"));
        assertThat(base.resolve("1.2.9.1.1")).doesNotExist();
        assertThat(base.resolve("struct")).exists();
        events.pushEvent(new Event(Event.EventType.CACHED_STRUCTURE_CLEAR, new Event.CacheKey("s1", "1.2.9.1")), params("orthanc"));
        assertThat(base.resolve("struct")).doesNotExist();
    }

    @Test
    void errors() {
        assertThatThrownBy(() -> find("wrong-password", Tags.PATIENT_ID, "PID"))
                .isInstanceOf(OrthancPluginException.class).hasMessage("Failed to find studies/study");
        assertThatThrownBy(() -> find("down", Tags.PATIENT_ID, "PID"))
                .isInstanceOf(OrthancPluginException.class).hasMessage("Failed to find studies/study");
        assertThat(search.findStudy("9.9.9", FIELDS, params("orthanc"))).isEmpty();
        assertThatThrownBy(() -> search.findStudy("-1", FIELDS, params("orthanc")))
                .isInstanceOf(OrthancPluginException.class).hasMessage("Invalid study UID");
        assertThatThrownBy(() -> images.getImageInputStream("1.2.9.1", "1.2.9.1.1", "9.9", params("orthanc")))
                .isInstanceOf(OrthancPluginException.class).hasMessage("Instance not found");
    }
}
