package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.BaseAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Assumptions;
import org.springframework.core.io.support.SpringFactoriesLoader;

/**
 * Test host: Debian's Orthanc with its DICOMweb plugin on a free loopback port, a temporary storage
 * and optionally HTTP Basic users; plus the plugin wiring the program does (GatewayImpl) and DICOM
 * files made for the tests.
 */
public final class OrthancHost implements AutoCloseable {
    public static final Path ORTHANC = Paths.get("/usr/sbin/Orthanc");
    public static final Path DICOMWEB = Paths.get("/usr/share/orthanc/plugins/libOrthancDicomWeb.so");

    final Path dir;
    public final String url;
    private final Process process;

    /** Skips the calling test when Orthanc or its DICOMweb plugin is not installed. */
    public OrthancHost(String users) throws Exception {
        Assumptions.assumeTrue(Files.isExecutable(ORTHANC) && Files.exists(DICOMWEB), "orthanc and orthanc-dicomweb are not installed");
        dir = Files.createTempDirectory("orthanc");
        int port = freePort();
        url = "http://127.0.0.1:" + port;
        Files.writeString(dir.resolve("orthanc.json"), "{\"Name\": \"test\", \"StorageDirectory\": \"" + dir.resolve("db")
                + "\", \"IndexDirectory\": \"" + dir.resolve("db") + "\", \"HttpPort\": " + port
                + ", \"DicomServerEnabled\": false, \"DicomPort\": " + freePort() + ", \"RemoteAccessAllowed\": false"
                + ", \"AuthenticationEnabled\": " + (users != null) + ", \"RegisteredUsers\": {" + (users == null ? "" : users) + "}"
                + ", \"Plugins\": [\"" + DICOMWEB + "\"], \"DicomWeb\": {\"Enable\": true, \"Root\": \"/dicom-web/\", \"EnableWado\": true, \"WadoRoot\": \"/wado\"}}");
        process = new ProcessBuilder(ORTHANC.toString(), dir.resolve("orthanc.json").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("orthanc.log").toFile()).start();
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    private boolean isUp() {
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create(url + "/dicom-web/studies").toURL().openConnection();
            return c.getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A storage of this plugin's type, as one entry of the program's storage configurations. */
    Properties storage(String id) {
        Properties p = new Properties();
        p.setProperty("id", id);
        p.setProperty("type", "Dicomweb");
        p.setProperty("qidoRsUrl", url + "/dicom-web");
        p.setProperty("wadoRsUrl", url + "/dicom-web");
        p.setProperty("dicomFileUrl", url + "/dicom-web/studies/{study}/series/{series}/instances/{image}");
        p.setProperty("stowRsUrl", url + "/dicom-web");
        p.setProperty("storageApiEnabled", "true");
        p.setProperty("authType", "none");
        return p;
    }

    /**
     * As GatewayImpl does: every implementation listed in META-INF/spring.factories gets all
     * storage configurations; the one accepting the storage id serves it.
     */
    static <T extends BaseAPI> T api(Class<T> type, Properties storage) {
        var all = SpringFactoriesLoader.loadFactories(type, null);
        all.forEach(api -> api.configure(Map.of("0", storage)));
        return all.stream().filter(api -> api.isAcceptableStorageId(storage.getProperty("id"))).findFirst().orElseThrow();
    }

    /** A 2x2 secondary capture image in explicit VR little endian. */
    public static byte[] dicom(String study, String series, String sop, String patientId, String modality) {
        var meta = new ByteArrayOutputStream();
        element(meta, 0x00020001, "OB", new byte[] {0, 1});
        element(meta, 0x00020002, "UI", "1.2.840.10008.5.1.4.1.1.7");
        element(meta, 0x00020003, "UI", sop);
        element(meta, 0x00020010, "UI", "1.2.840.10008.1.2.1");
        var out = new ByteArrayOutputStream();
        out.writeBytes(new byte[128]);
        out.writeBytes("DICM".getBytes(StandardCharsets.US_ASCII));
        element(out, 0x00020000, "UL", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(meta.size()).array());
        out.writeBytes(meta.toByteArray());
        element(out, 0x00080016, "UI", "1.2.840.10008.5.1.4.1.1.7");
        element(out, 0x00080018, "UI", sop);
        element(out, 0x00080020, "DA", "20240131");
        element(out, 0x00080030, "TM", "101500");
        element(out, 0x00080050, "SH", "ACC-" + patientId);
        element(out, 0x00080060, "CS", modality);
        element(out, 0x00081030, "LO", "Test study");
        element(out, 0x00100010, "PN", "Doe^Jane");
        element(out, 0x00100020, "LO", patientId);
        element(out, 0x00100030, "DA", "19800102");
        element(out, 0x00100040, "CS", "F");
        element(out, 0x0020000D, "UI", study);
        element(out, 0x0020000E, "UI", series);
        element(out, 0x00200011, "IS", "1");
        element(out, 0x00200013, "IS", "1");
        element(out, 0x00280002, "US", new byte[] {1, 0});
        element(out, 0x00280004, "CS", "MONOCHROME2");
        element(out, 0x00280010, "US", new byte[] {2, 0});
        element(out, 0x00280011, "US", new byte[] {2, 0});
        element(out, 0x00280100, "US", new byte[] {8, 0});
        element(out, 0x00280101, "US", new byte[] {8, 0});
        element(out, 0x00280102, "US", new byte[] {7, 0});
        element(out, 0x00280103, "US", new byte[] {0, 0});
        element(out, 0x7FE00010, "OB", new byte[] {0, 64, (byte) 128, (byte) 255});
        return out.toByteArray();
    }

    private static void element(ByteArrayOutputStream out, int tag, String vr, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        if (bytes.length % 2 != 0) {
            bytes = (value + ("UI".equals(vr) ? "\0" : " ")).getBytes(StandardCharsets.US_ASCII);
        }
        element(out, tag, vr, bytes);
    }

    private static void element(ByteArrayOutputStream out, int tag, String vr, byte[] value) {
        boolean longForm = "OB".equals(vr);
        ByteBuffer b = ByteBuffer.allocate(longForm ? 12 : 8).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) (tag >>> 16)).putShort((short) tag).put(vr.getBytes(StandardCharsets.US_ASCII));
        if (longForm) {
            b.putShort((short) 0).putInt(value.length);
        } else {
            b.putShort((short) value.length);
        }
        out.writeBytes(b.array());
        out.writeBytes(value);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
        org.apache.commons.io.FileUtils.deleteQuietly(dir.toFile());
    }
}
