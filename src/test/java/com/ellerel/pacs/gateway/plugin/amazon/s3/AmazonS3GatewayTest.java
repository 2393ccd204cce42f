package com.ellerel.pacs.gateway.plugin.amazon.s3;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.StorageConfiguration;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.model.NoSuchBucketException;
import software.amazon.awssdk.services.s3.model.S3Exception;

import standin.s3.StudyServiceStandIn;

/**
 * Drives the plugin as the program's GatewayImpl does: the API classes are made with their no-arg
 * constructors, configured with every storage configuration (each takes those of type AmazonS3)
 * and called with the storage id in the ExtraParameters. DICOM files live in a bucket of s3rver;
 * the study and upload services are the stand-in program StudyServiceStandIn (stubs/). The plugin's
 * AWS SDK client reaches s3rver through the SDK settings aws.endpointUrlS3, aws.accessKeyId and
 * aws.secretAccessKey.
 */
public class AmazonS3GatewayTest {
    static final String ROOT = "1.2.826.0.1.3680043.10.28.";
    static final String A = ROOT + "1";
    static final String B = ROOT + "2";
    static final String C = ROOT + "3";
    static final String CT = "1.2.840.10008.5.1.4.1.1.2";
    static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";
    public static final byte[] PIXELS = {1, 0, 2, 0, 3, 0, 4, 0};
    static final Map<String, byte[]> FILES = new HashMap<>();
    static final Map<String, String> SAVED = new HashMap<>();
    @TempDir
    static Path dir;
    static S3rverHost s3;
    static StudyServiceStandIn service;

    @BeforeAll
    static void start() throws Exception {
        s3 = new S3rverHost(Files.createDirectories(dir.resolve("s3")));
        Map.of("aws.accessKeyId", S3rverHost.ACCESS_KEY, "aws.secretAccessKey", S3rverHost.SECRET_KEY,
                "aws.endpointUrlS3", s3.endpoint.toString()).forEach((key, value) -> {
            SAVED.put(key, System.getProperty(key));
            System.setProperty(key, value);
        });
        s3.client.createBucket(b -> b.bucket("studies"));
        service = new StudyServiceStandIn(0, s3.endpoint, "studies");
        put("studies", A, A + ".2", A + ".2.1", "P1", "DOE^JANE", "20240105", "SR", "ACC1", 2, 1);
        put("studies", A, A + ".1", A + ".1.2", "P1", "DOE^JANE", "20240105", "CT", "ACC1", 1, 2);
        put("studies", A, A + ".1", A + ".1.1", "P1", "DOE^JANE", "20240105", "CT", "ACC1", 1, 1);
        put("studies", B, B + ".1", B + ".1.1", "P 2/B", "ROE^RICHARD", "20240210", "MR", "ACC2", 1, 1);
        put("studies", C, C + ".1", C + ".1.1", "P1", "DOE^JANE", "20240320", "CT", "ACC3", 1, 1);
    }

    @AfterAll
    static void stop() {
        SAVED.forEach((key, value) -> {
            if (value == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, value);
            }
        });
        if (service != null) {
            service.close();
        }
        if (s3 != null) {
            s3.close();
        }
    }

    @BeforeEach
    void forgetMappedUrls() {
        // the mapping of instance to URL is one for the whole process, whatever the storage
        ImageInfoMapper.clear();
    }

    /** The plugin's APIs as GatewayImpl loads and configures them. */
    record Plugin(SearchApi search, ImageApi image, StorageApi storage, EventApi events) {
        static Plugin configure(Properties... storages) {
            Properties other = new Properties();
            other.setProperty("type", "Orthanc");
            other.setProperty("id", "other");
            Map<String, Properties> configurations = new HashMap<>(Map.of("0", other));
            for (Properties storage : storages) {
                configurations.put(Integer.toString(configurations.size()), storage);
            }
            Plugin plugin = new Plugin(new SearchApi(), new ImageApi(), new StorageApi(), new EventApi());
            plugin.apis().forEach(api -> api.configure(configurations));
            return plugin;
        }

        List<BaseAPI> apis() {
            return List.of(search, image, storage, events);
        }
    }

    static Properties storage(String id, String format, boolean sdk, String... more) {
        String structure = service.url + "/" + format + "/studies?study={study}" + (sdk ? "&urls=s3" : "");
        Properties properties = new Properties();
        properties.setProperty("type", "AmazonS3");
        properties.setProperty("id", id);
        properties.setProperty("studyStructureServiceUrl", structure);
        properties.setProperty("studiesServiceUrl", structure + "&patientId={custom1:}&studyDate={custom2:}&modality={custom3:}&accession={custom4:}");
        properties.setProperty("studyStructureType", format.toUpperCase());
        properties.setProperty("uploadServiceBaseUrl", service.url);
        properties.setProperty("dicomCacheDirectory", dir.resolve("cache").resolve(id).toString());
        properties.setProperty("useS3SDK", Boolean.toString(sdk));
        properties.setProperty("awsRegion", "us-east-1");
        for (int i = 0; i < more.length; i += 2) {
            properties.setProperty(more[i], more[i + 1]);
        }
        return properties;
    }

    /** The storage id and, as the viewer passes them, values for the {customN} placeholders. */
    static ExtraParameters extra(String storageId, String... custom) {
        ExtraParameters extraParameters = new ExtraParameters();
        extraParameters.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
        if (custom.length > 0) {
            StorageConfiguration configuration = new StorageConfiguration();
            for (int i = 0; i < custom.length; i += 2) {
                configuration.getParameters().add(new StorageConfiguration.Parameter(custom[i], custom[i + 1]));
            }
            extraParameters.addParameter(ExtraParameters.Parameter.STORAGE_CONFIGURATION, configuration);
        }
        return extraParameters;
    }

    static SearchAPI.Query query(Tags tag, String value) {
        return new SearchAPI.Query.Builder().withFilter(tag, value).build();
    }

    static List<String> uids(Collection<Study> studies) {
        return studies.stream().map(Study::getUid).toList();
    }

    static void put(String bucket, String study, String series, String sop, String patientId, String name, String date,
                    String modality, String accession, int seriesNumber, int instanceNumber) throws IOException {
        byte[] bytes = dicom(study, series, sop, patientId, name, date, modality, accession, seriesNumber, instanceNumber);
        String key = "archive/" + study + "/" + sop + ".dcm";
        s3.client.putObject(b -> b.bucket(bucket).key(key), RequestBody.fromBytes(bytes));
        service.index(bucket, key);
        FILES.put(sop, bytes);
    }

    /** A DICOM file (PS3.10, explicit VR little endian) with one frame of 2x2 16-bit pixels. */
    public static byte[] dicom(String study, String series, String sop, String patientId, String name, String date, String modality,
                        String accession, int seriesNumber, int instanceNumber) {
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        element(meta, 0x00020001, "OB", new byte[] {0, 1});
        element(meta, 0x00020002, "UI", CT);
        element(meta, 0x00020003, "UI", sop);
        element(meta, 0x00020010, "UI", EXPLICIT_LE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[128]);
        out.writeBytes("DICM".getBytes(StandardCharsets.US_ASCII));
        element(out, 0x00020000, "UL", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(meta.size()).array());
        out.writeBytes(meta.toByteArray());
        Object[] dataset = {0x00080016, "UI", CT, 0x00080018, "UI", sop, 0x00080020, "DA", date, 0x00080030, "TM", "120000",
            0x00080050, "SH", accession, 0x00080060, "CS", modality, 0x00081030, "LO", "Study " + accession,
            0x0008103E, "LO", modality + " series", 0x00100010, "PN", name, 0x00100020, "LO", patientId,
            0x00100030, "DA", "19700101", 0x0020000D, "UI", study, 0x0020000E, "UI", series, 0x00200010, "SH", "S-" + accession,
            0x00200011, "IS", seriesNumber, 0x00200013, "IS", instanceNumber, 0x00280010, "US", new byte[] {2, 0},
            0x00280011, "US", new byte[] {2, 0}, 0x00280100, "US", new byte[] {16, 0}, 0x7FE00010, "OW", PIXELS};
        for (int i = 0; i < dataset.length; i += 3) {
            element(out, (Integer) dataset[i], (String) dataset[i + 1], dataset[i + 2]);
        }
        return out.toByteArray();
    }

    static void element(ByteArrayOutputStream out, int tag, String vr, Object value) {
        byte[] bytes = value instanceof byte[] b ? b : value.toString().getBytes(StandardCharsets.US_ASCII);
        if (bytes.length % 2 == 1) {
            bytes = Arrays.copyOf(bytes, bytes.length + 1);
            bytes[bytes.length - 1] = (byte) ("UI".equals(vr) ? 0 : ' ');
        }
        ByteBuffer buffer = ByteBuffer.allocate(12 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) (tag >>> 16)).putShort((short) tag).put(vr.getBytes(StandardCharsets.US_ASCII));
        if (vr.startsWith("O")) {
            buffer.putShort((short) 0).putInt(bytes.length);
        } else {
            buffer.putShort((short) bytes.length);
        }
        buffer.put(bytes);
        out.write(buffer.array(), 0, buffer.position());
    }

    static byte[] read(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"default", "telepaxx"})
    void searchFindsStudiesByWhatTheStudiesServiceTakesWithEitherCollector(String format) {
        String id = "search-" + format;
        Plugin plugin = Plugin.configure(storage(id, format, false, "metaCustomHeader", "X-Tenant: {custom9:main}"));

        Collection<Study> byUid = plugin.search().findStudies(query(Tags.STUDY_INSTANCE_UID, A), extra(id));

        assertThat(uids(byUid)).containsExactly(A);
        Study a = byUid.iterator().next();
        assertThat(a.getAttribute(Tags.PATIENT_ID)).isEqualTo("P1");
        assertThat(a.getAttribute(Tags.PATIENT_NAME)).isEqualTo("DOE^JANE");
        assertThat(a.getAttribute(Tags.STUDY_DATE)).isEqualTo("2024-01-05");
        assertThat(a.getAttribute(Tags.ACCESSION_NUMBER)).isEqualTo("ACC1");
        assertThat((String) a.getAttribute(Tags.MODALITIES_IN_STUDY)).contains("CT", "SR");
        assertThat(service.requests.get(service.requests.size() - 1).headers()).containsEntry("X-Tenant", "main");
        // patient, date, modality and accession go to the studies service as {customN} values, URL-encoded
        assertThat(uids(plugin.search().findStudies(new SearchAPI.Query(), extra(id, "custom1", "P 2/B")))).containsExactly(B);
        assertThat(uids(plugin.search().findStudies(null, extra(id, "custom2", "20240301-20240331")))).containsExactly(C);
        assertThat(uids(plugin.search().findStudies(null, extra(id, "custom3", "MR")))).containsExactly(B);
        assertThat(uids(plugin.search().findStudies(null, extra(id, "custom1", "P1", "custom4", "ACC3")))).containsExactly(C);

        Study structure = plugin.search().findStudy(A, List.of(), extra(id, "custom9", "north")).orElseThrow();

        assertThat(service.requests.get(service.requests.size() - 1).headers()).containsEntry("X-Tenant", "north");
        assertThat(structure.getSeries()).extracting(Series::getUid).containsExactly(A + ".1", A + ".2");
        Series ct = structure.getSeries().iterator().next();
        assertThat(ct.getAttribute(Tags.MODALITY)).isEqualTo("CT");
        assertThat(ct.getImages()).extracting(Image::getUid).containsExactly(A + ".1.1", A + ".1.2");
        Image image = ct.getImages().iterator().next();
        assertThat(image.getAttribute(Tags.SOP_CLASS_UID)).isEqualTo(CT);
        assertThat(image.getAttribute(Tags.TRANSFER_SYNTAX_UID)).isEqualTo(EXPLICIT_LE);
        assertThat(plugin.search().findStudy(query(Tags.STUDY_INSTANCE_UID, B), extra(id)).orElseThrow().getSeries())
                .extracting(Series::getUid).containsExactly(B + ".1");
        // the plugin leaves findStudyAttributes to the SDK's default
        assertThat(plugin.search().findStudyAttributes(A, extra(id))).isEmpty();
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void fetchesInstancesFromTheBucketOverPresignedUrlsOrTheSdkAndCachesThem(boolean sdk) throws IOException {
        String id = "image-" + sdk;
        Plugin plugin = Plugin.configure(storage(id, "default", sdk));
        long structureCalls = service.calls("/default/studies");

        Path path = plugin.image().getImagePath(A, A + ".1", A + ".1.2", extra(id));

        assertThat(path).isEqualTo(dir.resolve("cache").resolve(id).resolve(A).resolve(A + ".1").resolve(A + ".1.2.dcm"));
        assertThat(path).hasBinaryContent(FILES.get(A + ".1.2"));
        Object file = Files.readAttributes(path, BasicFileAttributes.class).fileKey();
        assertThat(read(plugin.image().getImageInputStream(A, A + ".2", A + ".2.1", extra(id)))).isEqualTo(FILES.get(A + ".2.1"));
        BasicFileAttributes attributes = plugin.image().getImageAttributes(A, A + ".1", A + ".1.2", extra(id));
        assertThat(attributes.size()).isEqualTo(FILES.get(A + ".1.2").length);
        // one structure request mapped the URLs of the whole study; cached files are served as they are
        assertThat(attributes.fileKey()).isEqualTo(file);
        assertThat(service.calls("/default/studies") - structureCalls).isEqualTo(1);
        assertThat(dir.resolve("cache").resolve(id)).isDirectoryNotContaining("glob:**/*-*-*-*-*");
    }

    @Test
    void storesAnInstanceThatCanThenBeFoundAndFetchedFromTheBucket() throws IOException {
        Plugin plugin = Plugin.configure(
                storage("store", "telepaxx", false, "storageApiEnabled", "true", "sendCustomHeader", "Authorization: Bearer {custom5:none}"),
                storage("reader", "default", true));
        String d = ROOT + "4";
        byte[] bytes = dicom(d, d + ".1", d + ".1.1", "P4", "NEW^PATIENT", "20240401", "US", "ACC4", 1, 1);

        plugin.storage().store(new ByteArrayInputStream(bytes), extra("store", "custom5", "up-token"));

        StudyServiceStandIn.Request validate = service.requests.get(service.requests.size() - 1);
        assertThat(validate.path()).isEqualTo("/validateAndArchive");
        assertThat(validate.headers()).containsEntry("Authorization", "Bearer up-token");
        assertThat(s3.client.listObjectsV2(b -> b.bucket("studies").prefix("incoming/")).contents()).singleElement()
                .satisfies(object -> assertThat(s3.client.getObjectAsBytes(b -> b.bucket("studies").key(object.key())).asByteArray()).isEqualTo(bytes));
        assertThat(uids(plugin.search().findStudies(null, extra("store", "custom4", "ACC4")))).containsExactly(d);
        assertThat(plugin.search().findStudy(d, List.of(), extra("reader")).orElseThrow().getSeries()).extracting(Series::getUid).containsExactly(d + ".1");
        assertThat(read(plugin.image().getImageInputStream(d, d + ".1", d + ".1.1", extra("reader")))).isEqualTo(bytes);
    }

    @Test
    void storingNeedsTheTelepaxxStructureADicomFileAndTheUploadServicesConsent() {
        Plugin plugin = Plugin.configure(storage("store-default", "default", false, "storageApiEnabled", "true"),
                storage("store-no-token", "telepaxx", false, "storageApiEnabled", "true"),
                storage("store-disabled", "telepaxx", false));
        byte[] bytes = dicom(ROOT + "5", ROOT + "5.1", ROOT + "5.1.1", "P5", "X", "20240501", "CT", "ACC5", 1, 1);
        long links = service.calls("/link");

        assertThat(plugin.storage().isAcceptableStorageId("store-disabled")).isFalse();
        assertThatThrownBy(() -> plugin.storage().store(new ByteArrayInputStream(bytes), extra("store-default")))
                .isInstanceOf(AmazonS3PluginException.class).hasMessage("Storing is not implemented for configured 'studyStructureType'.");
        assertThatThrownBy(() -> plugin.storage().store(new ByteArrayInputStream(new byte[] {1, 2, 3}), extra("store-no-token")))
                .isInstanceOf(AmazonS3PluginException.class).hasMessage("Failed to store a DICOM file.");
        assertThat(service.calls("/link")).isEqualTo(links);
        assertThatThrownBy(() -> plugin.storage().store(new ByteArrayInputStream(bytes), extra("store-no-token")))
                .isInstanceOf(AmazonS3PluginException.class).hasMessage("Failed to store a DICOM file.")
                .hasRootCauseMessage("Failed to get upload link: HTTP 401");
    }

    @Test
    void eventsClearCachedImagesSeriesAndStudies() {
        Plugin plugin = Plugin.configure(storage("events", "default", true), storage("no-events", "default", true, "eventApiEnabled", "false"));
        Path a11 = plugin.image().getImagePath(A, A + ".1", A + ".1.1", extra("events"));
        Path a12 = plugin.image().getImagePath(A, A + ".1", A + ".1.2", extra("events"));
        Path a21 = plugin.image().getImagePath(A, A + ".2", A + ".2.1", extra("events"));

        plugin.events().pushEvent(new Event(Event.EventType.CACHED_IMAGE_CLEAR, new Event.CacheKey("s", A, A + ".1", A + ".1.1")), extra("events"));
        assertThat(a11).doesNotExist();
        assertThat(a12).exists();
        plugin.events().pushEvent(new Event(Event.EventType.CACHED_SERIES_CLEAR, new Event.CacheKey("s", A, A + ".1")), extra("events"));
        assertThat(a12.getParent()).doesNotExist();
        assertThat(a21).exists();
        plugin.events().pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey("s", A)), extra("events"));
        assertThat(a21.getParent().getParent()).doesNotExist();
        // clearing again is no error, and a cleared instance is fetched anew
        plugin.events().pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey("s", A)), extra("events"));
        assertThat(plugin.image().getImagePath(A, A + ".1", A + ".1.1", extra("events"))).hasBinaryContent(FILES.get(A + ".1.1"));
        assertThat(plugin.events().isAcceptableStorageId("no-events")).isFalse();
    }

    @Test
    void unknownStudiesInstancesAndOtherPluginsStoragesAreRefused() {
        Plugin plugin = Plugin.configure(storage("errors", "default", false));
        String unknown = ROOT + "99";

        assertThat(plugin.apis()).noneMatch(api -> api.isAcceptableStorageId("other"));
        assertThatThrownBy(() -> plugin.search().findStudy(unknown, List.of(), extra("errors")))
                .isInstanceOf(AmazonS3PluginException.class).hasMessage("Failed to get study structure.")
                .hasRootCauseMessage("Study structure service error.");
        assertThatThrownBy(() -> plugin.search().findStudies(query(Tags.STUDY_INSTANCE_UID, unknown), extra("errors")))
                .isInstanceOf(AmazonS3PluginException.class).hasMessage("Failed to get study list.");
        assertThatThrownBy(() -> plugin.search().findStudy("-1", List.of(), extra("errors"))).hasMessage("Invalid study UID");
        assertThatThrownBy(() -> plugin.image().getImageInputStream(unknown, unknown + ".1", unknown + ".1.1", extra("errors")))
                .isInstanceOf(AmazonS3PluginException.class).hasMessage("Failed to get DICOM from service")
                .hasRootCauseMessage("Study structure service error.");
        assertThatThrownBy(() -> plugin.image().getImagePath(A, A + ".1", A + ".1.9", extra("errors")))
                .hasMessage("Failed to get DICOM from service")
                .hasRootCauseMessage("Missing mapped url by " + ImageInfoMapper.getKey(A, A + ".1", A + ".1.9"));
        assertThatThrownBy(() -> plugin.image().getImagePath(A, A + ".1", " ", extra("errors"))).hasMessage("Invalid UID");
    }

    @Test
    void aBucketThatIsGoneAndWrongCredentialsFailTheDownload() throws IOException {
        String e = ROOT + "6";
        s3.client.createBucket(b -> b.bucket("gone"));
        put("gone", e, e + ".1", e + ".1.1", "P6", "GONE^PATIENT", "20240601", "CT", "ACC6", 1, 1);
        s3.client.deleteObject(b -> b.bucket("gone").key("archive/" + e + "/" + e + ".1.1.dcm"));
        s3.client.deleteBucket(b -> b.bucket("gone"));
        Plugin plugin = Plugin.configure(storage("gone-sdk", "default", true), storage("gone-http", "default", false),
                storage("wrong-key", "default", true));

        assertThatThrownBy(() -> plugin.image().getImagePath(e, e + ".1", e + ".1.1", extra("gone-sdk")))
                .isInstanceOf(AmazonS3PluginException.class).hasMessage("Failed to get DICOM from service")
                .hasRootCauseInstanceOf(NoSuchBucketException.class);
        ImageInfoMapper.clear();
        assertThatThrownBy(() -> plugin.image().getImagePath(e, e + ".1", e + ".1.1", extra("gone-http")))
                .isInstanceOf(AmazonS3PluginException.class).hasRootCauseInstanceOf(FileNotFoundException.class);
        System.setProperty("aws.accessKeyId", "WRONG");
        try {
            assertThatThrownBy(() -> plugin.image().getImagePath(A, A + ".1", A + ".1.1", extra("wrong-key")))
                    .isInstanceOf(AmazonS3PluginException.class).rootCause().isInstanceOf(S3Exception.class)
                    .hasMessageContaining("Access Key Id");
        } finally {
            System.setProperty("aws.accessKeyId", S3rverHost.ACCESS_KEY);
        }
    }

    @Test
    void configurationAndPlaceholderRules() {
        Properties noUrl = storage("no-url", "default", false);
        noUrl.remove("studyStructureServiceUrl");
        assertThatThrownBy(() -> Plugin.configure(noUrl)).hasMessage("Missing required 'studyStructureServiceUrl' parameter.");
        Properties noUpload = storage("no-upload", "telepaxx", false);
        noUpload.remove("uploadServiceBaseUrl");
        assertThatThrownBy(() -> Plugin.configure(noUpload)).hasMessage("Missing required 'uploadServiceBaseUrl' parameter.");
        assertThatThrownBy(() -> Plugin.configure(storage("mars", "default", true, "awsRegion", "mars-1")))
                .hasMessage("Invalid 'awsRegion' value: mars-1");

        Plugin plugin = Plugin.configure(storage("needs-custom6", "default", false, "metaCustomHeader", "X-Key: {custom6}"),
                storage("odd-placeholder", "default", false, "metaCustomHeader", "X-Key: {tenant}"));
        assertThat(uids(plugin.search().findStudies(null, extra("needs-custom6", "custom6", "k", "custom4", "ACC2")))).containsExactly(B);
        assertThatThrownBy(() -> plugin.search().findStudies(null, extra("needs-custom6")))
                .hasRootCauseMessage("Storage 'needs-custom6': placeholder {custom6} has no default value, and a dynamic value was not provided");
        assertThatThrownBy(() -> plugin.search().findStudies(null, extra("odd-placeholder")))
                .hasRootCauseMessage("Storage 'odd-placeholder': unrecognized placeholder {tenant} in configuration parameter 'metaCustomHeader'");
        assertThat(new PatchedConfiguration("s").putValue("u", "{custom1:a}{custom2:b}").patchWith(null).getValue("u")).isEqualTo("ab");
    }
}
