package com.ellerel.pacs.gateway.plugin.aws.healthimaging;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.amazon.s3.AmazonS3GatewayTest;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.amazon.awssdk.core.exception.SdkServiceException;
import software.amazon.awssdk.services.medicalimaging.MedicalImagingClient;
import software.amazon.awssdk.services.medicalimaging.model.ResourceNotFoundException;

import standin.healthimaging.HealthImagingStandIn;

/**
 * Drives the plugin as the program's GatewayImpl does: the API classes are made with their no-arg
 * constructors, configured with every storage configuration (each takes those of its type) and
 * called with the storage id in the ExtraParameters. AWS HealthImaging is the stand-in program (stubs/), serving
 * a folder of DICOM files as data store ds1.
 */
class HealthImagingGatewayTest {
    static final String STUDY_A = "1.2.826.0.1.100.1";
    static final String STUDY_B = "1.2.826.0.1.100.2";
    static final String STUDY_C = "1.2.826.0.1.100.3";
    static final String ALTERNATE_ID = "/store/ds1/imageSet/([0-9a-f]{32})/frameId/\\{frameId}/region/us-east-1";
    static HealthImagingStandIn standIn;
    @TempDir
    static Path cacheRoot;
    @TempDir
    static Path files;

    @BeforeAll
    static void startStandIn() throws Exception {
        Instant now = Instant.now();
        file(now, STUDY_A, ".2", ".2.1", "P1", "DOE^JANE", "20240105", "SR", "ACC1", 2, 1);
        file(now, STUDY_A, ".1", ".1.2", "P1", "DOE^JANE", "20240105", "CT", "ACC1", 1, 2);
        file(now, STUDY_A, ".1", ".1.1", "P1", "DOE^JANE", "20240105", "CT", "ACC1", 1, 1);
        file(now.minusSeconds(60), STUDY_B, ".1", ".1.1", "P2", "ROE^RICHARD", "20240210", "MR", "ACC2", 1, 1);
        file(now.minusSeconds(120), STUDY_C, ".1", ".1.1", "P1", "DOE^JANE", "20240320", "CT", "ACC3", 1, 1);
        standIn = new HealthImagingStandIn(0, "ds1", files);
        // this test class has a JVM of its own
        standIn.pointAwsSdkHere();
    }

    static void file(Instant modified, String study, String series, String sop, String patientId, String name, String date,
                     String modality, String accession, int seriesNumber, int instanceNumber) throws Exception {
        Path file = files.resolve(study + sop + ".dcm");
        Files.write(file, AmazonS3GatewayTest.dicom(study, study + series, study + sop, patientId, name, date, modality, accession,
                seriesNumber, instanceNumber));
        Files.setLastModifiedTime(file, FileTime.from(modified));
    }

    @AfterAll
    static void stopStandIn() {
        standIn.close();
    }

    /** The plugin's SearchAPI and EventAPI as GatewayImpl loads and configures them. */
    record Gateway(SearchAPI search, EventAPI events) {
        Collection<Study> findStudies(String storageId, SearchAPI.Query query) {
            return search.findStudies(query, extra(storageId));
        }

        Optional<Study> findStudy(String storageId, String uid, Tags... fields) {
            return search.findStudy(uid, List.of(fields).stream().map(Tags::getTag).toList(), extra(storageId));
        }

        ExtraParameters extra(String storageId) {
            assertThat(search.isAcceptableStorageId(storageId)).isTrue();
            ExtraParameters extraParameters = new ExtraParameters();
            extraParameters.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
            return extraParameters;
        }
    }

    static Properties storage(String id, String... more) {
        Properties properties = new Properties();
        properties.setProperty("type", PluginConfiguration.PLUGIN_TYPE);
        properties.setProperty("id", id);
        properties.setProperty("awsRegion", "US_EAST_1");
        properties.setProperty("datastoreId", "ds1");
        properties.setProperty("cacheDirectory", cacheRoot.resolve(id).toString());
        for (int i = 0; i < more.length; i += 2) {
            properties.setProperty(more[i], more[i + 1]);
        }
        return properties;
    }

    static Gateway gateway(Properties... storages) {
        Properties other = new Properties();
        other.setProperty("type", "Orthanc");
        other.setProperty("id", "other");
        Map<String, Properties> configurations = new HashMap<>(Map.of("0", other));
        for (Properties storage : storages) {
            configurations.put(Integer.toString(configurations.size()), storage);
        }
        SearchApi search = new SearchApi();
        EventApi events = new EventApi();
        search.configure(configurations);
        events.configure(configurations);
        assertThat(search.isAcceptableStorageId("other")).isFalse();
        return new Gateway(search, events);
    }

    static SearchAPI.Query query(Tags filter, String value) {
        SearchAPI.Query.Builder builder = new SearchAPI.Query.Builder()
                .withField(Tags.STUDY_INSTANCE_UID).withField(Tags.PATIENT_NAME).withField(Tags.STUDY_DATE).withField(Tags.MODALITY);
        return filter == null ? builder.build() : builder.withFilter(filter, value).build();
    }

    static List<String> uids(Collection<Study> studies) {
        return studies.stream().map(Study::getUid).toList();
    }

    @Test
    void findsStudiesByTheMappedFiltersPagingThroughResults() {
        Gateway gateway = gateway(storage("search"));
        int searches = standIn.calls("SearchImageSets");

        Collection<Study> all = gateway.findStudies("search", query(null, null));

        // four image sets at two per page; studies newest first
        assertThat(standIn.calls("SearchImageSets") - searches).isEqualTo(2);
        assertThat(uids(all)).containsExactly(STUDY_A, STUDY_B, STUDY_C);
        Study a = all.iterator().next();
        assertThat(a.getAttribute(Tags.PATIENT_NAME)).isEqualTo("DOE^JANE");
        assertThat(a.getAttribute(Tags.STUDY_DATE)).isEqualTo("2024-01-05");
        assertThat(uids(gateway.findStudies("search", query(Tags.PATIENT_ID, "P1")))).containsExactlyInAnyOrder(STUDY_A, STUDY_C);
        assertThat(uids(gateway.findStudies("search", query(Tags.STUDY_DATE, "20240101-20240228")))).containsExactlyInAnyOrder(STUDY_A, STUDY_B);
        assertThat(uids(gateway.findStudies("search", query(Tags.STUDY_DATE, "20240320")))).containsExactly(STUDY_C);
        assertThat(uids(gateway.findStudies("search", query(Tags.ACCESSION_NUMBER, "ACC2")))).containsExactly(STUDY_B);
        assertThat(uids(gateway.findStudies("search", query(Tags.STUDY_INSTANCE_UID, STUDY_C)))).containsExactly(STUDY_C);
        // HealthImaging takes one filter only: two give an empty list, not an error
        SearchAPI.Query two = query(Tags.PATIENT_ID, "P1");
        two.addFilter(Tags.ACCESSION_NUMBER, "ACC1");
        assertThat(gateway.findStudies("search", two)).isEmpty();
    }

    @Test
    void buildsTheStudyStructureFromImageSetMetadataAndCachesIt() throws Exception {
        Gateway gateway = gateway(storage("structure"));
        int metadataCalls = standIn.calls("GetImageSetMetadata");

        Study study = gateway.findStudy("structure", STUDY_A, Tags.STUDY_DATE, Tags.STUDY_ID, Tags.PATIENT_NAME,
                Tags.MODALITY, Tags.SOP_INSTANCE_UID, Tags.TRANSFER_SYNTAX_UID, Tags.NUMBER_OF_FRAMES).orElseThrow();

        assertThat(study.getAttribute(Tags.STUDY_DATE)).isEqualTo("2024-01-05");
        assertThat(study.getAttribute(Tags.STUDY_ID)).isEqualTo("S-ACC1");
        // the two image sets of the study merge into one study, series and instances in number order
        assertThat(study.getSeries()).extracting(s -> s.getAttribute(Tags.MODALITY)).containsExactly("CT", "SR");
        Series ct = study.getSeries().iterator().next();
        assertThat(ct.getImages()).extracting(Image::getUid).containsExactly(STUDY_A + ".1.1", STUDY_A + ".1.2");
        Image image = ct.getImages().iterator().next();
        assertThat(image.getAttribute(Tags.TRANSFER_SYNTAX_UID)).isEqualTo("1.2.840.10008.1.2.1");
        assertThat(image.getAttribute(Tags.NUMBER_OF_FRAMES)).isEqualTo(1);
        assertThat(image.hasAttribute(Tags.HI_IMAGE_FRAME_ID)).isFalse();
        assertThat(standIn.calls("GetImageSetMetadata") - metadataCalls).isEqualTo(2);

        // a second look is served from the cache directory
        assertThat(gateway.findStudy("structure", STUDY_A, Tags.MODALITY)).isPresent();
        assertThat(standIn.calls("GetImageSetMetadata") - metadataCalls).isEqualTo(2);
        assertThat(cacheRoot.resolve("structure").resolve(STUDY_A)).isDirectoryContaining("glob:**/image_set_*");
        // an unreadable summary cache is searched again
        Files.writeString(cacheRoot.resolve("structure").resolve(STUDY_A).resolve("image_sets_summary"), "{");
        assertThat(gateway.findStudy("structure", STUDY_A, Tags.MODALITY)).isPresent();
    }

    @Test
    void deliversTheFramesAndMetadataOfAnInstance() {
        Gateway gateway = gateway(storage("pixels", "directAHIforPixels", "true"));

        Study study = gateway.findStudy("pixels", STUDY_B, Tags.HI_IMAGE_FRAME_ID, Tags.MIN_PIXEL_VALUES,
                Tags.MAX_PIXEL_VALUES, Tags.CHECK_SUM_VALUES, Tags.SOP_CLASS_UID).orElseThrow();

        Image image = study.getSeries().iterator().next().getImages().iterator().next();
        CRC32 crc = new CRC32();
        crc.update(AmazonS3GatewayTest.PIXELS);
        String frameId = ((List<?>) image.getAttribute(Tags.HI_IMAGE_FRAME_ID)).get(0).toString();
        String imageSetId = image.getAttribute(Tags.HI_ALTERNATE_ID_URI).toString().replaceAll(ALTERNATE_ID, "$1");
        assertThat(imageSetId).matches("[0-9a-f]{32}");
        assertThat(image.getAttribute(Tags.MIN_PIXEL_VALUES)).isEqualTo(List.of(1));
        assertThat(image.getAttribute(Tags.MAX_PIXEL_VALUES)).isEqualTo(List.of(4));
        assertThat(image.getAttribute(Tags.CHECK_SUM_VALUES)).isEqualTo(List.of(crc.getValue()));
        assertThat(image.getAttribute(Tags.SOP_CLASS_UID)).isEqualTo("1.2.840.10008.5.1.4.1.1.2");
        // the delivered frame id fetches the frame's pixels from HealthImaging
        try (MedicalImagingClient client = MedicalImagingClient.builder().region(software.amazon.awssdk.regions.Region.US_EAST_1).build()) {
            assertThat(client.getImageFrameAsBytes(r -> r.datastoreId("ds1").imageSetId(imageSetId)
                    .imageFrameInformation(f -> f.imageFrameId(frameId))).asByteArray()).isEqualTo(AmazonS3GatewayTest.PIXELS);
        }

        // the attributes of the instance carry every DICOM tag of the metadata, named by TagsDictionary
        Image attributes = gateway.search().findStudyAttributes(STUDY_B, gateway.extra("pixels")).orElseThrow()
                .getSeries().iterator().next().getImages().iterator().next();
        assertThat(attributes.getAttribute(0x00280010)).isEqualTo(List.of(2));
        assertThat(attributes.getAttribute(0x00280100)).isEqualTo(List.of(16));
        assertThat(attributes.getAttribute(0x00080018)).isEqualTo(List.of(STUDY_B + ".1.1"));
        assertThat(attributes.getAttribute(Tags.MAX_PIXEL_VALUES)).isEqualTo(List.of(4));
    }

    @Test
    void structureCacheClearEventDeletesTheCachedStudy() {
        Gateway gateway = gateway(storage("events"));
        gateway.findStudy("events", STUDY_C, Tags.MODALITY).orElseThrow();
        Path cached = cacheRoot.resolve("events").resolve(STUDY_C);
        assertThat(cached).isDirectory();

        gateway.events().pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey("s", STUDY_C)), gateway.extra("events"));
        assertThat(cached).isDirectory();
        gateway.events().pushEvent(new Event(Event.EventType.CACHED_STRUCTURE_CLEAR, new Event.CacheKey("s", STUDY_C)), gateway.extra("events"));
        assertThat(cached).doesNotExist();
        // a second clear finds nothing and stays quiet
        gateway.events().pushEvent(new Event(Event.EventType.CACHED_STRUCTURE_CLEAR, new Event.CacheKey("s", STUDY_C)), gateway.extra("events"));

        int metadataCalls = standIn.calls("GetImageSetMetadata");
        gateway.findStudy("events", STUDY_C, Tags.MODALITY).orElseThrow();
        assertThat(standIn.calls("GetImageSetMetadata")).isEqualTo(metadataCalls + 1);
        assertThat(Files.exists(cached)).isTrue();
    }

    @Test
    void refusedCredentialsUnknownDatastoreAndUnknownStudyGiveTheCodesErrors() {
        Gateway gateway = gateway(storage("errors"), storage("nostore", "datastoreId", "ds-unknown"));

        standIn.acceptedKeys.remove(HealthImagingStandIn.ACCESS_KEY);
        try {
            assertThatThrownBy(() -> gateway.findStudies("errors", query(null, null)))
                    .isInstanceOf(AwsHealthImagingPluginException.class).hasMessage("Failed to get study list (Health Imaging API).")
                    .cause().isInstanceOf(SdkServiceException.class).extracting(e -> ((SdkServiceException) e).statusCode()).isEqualTo(403);
        } finally {
            standIn.acceptedKeys.add(HealthImagingStandIn.ACCESS_KEY);
        }
        assertThatThrownBy(() -> gateway.findStudies("nostore", query(null, null)))
                .hasMessage("Failed to get study list (Health Imaging API).").cause().isInstanceOf(ResourceNotFoundException.class);
        assertThatThrownBy(() -> gateway.findStudy("nostore", STUDY_A, Tags.MODALITY))
                .hasMessage("Failed to get study.").hasRootCauseInstanceOf(ResourceNotFoundException.class);

        assertThat(gateway.findStudy("errors", "1.2.3.999", Tags.MODALITY)).isEmpty();
        assertThatThrownBy(() -> gateway.search().findStudyAttributes("1.2.3.999", gateway.extra("errors")))
                .hasMessage("Failed to get study attributes.");
        assertThatThrownBy(() -> gateway.findStudy("errors", "-1")).hasMessage("Invalid study UID.");
    }

    @Test
    void listsStudiesThroughQidoRsSignedWithStsSessionCredentials() {
        String qido = standIn.url() + "/qido";
        Gateway gateway = gateway(storage("qido", "qidoRsUrl", qido, "searchPageSize", "1",
                "studyStructureCountersEnabled", "true", "studyCountersUrl", qido));
        int pages = standIn.calls("QidoStudies");
        int tokens = standIn.calls("GetSessionToken");

        // non-strict search wraps the patient id in wildcards; one study per page
        assertThat(uids(gateway.findStudies("qido", query(Tags.PATIENT_ID, "1")))).containsExactlyInAnyOrder(STUDY_A, STUDY_C);
        assertThat(standIn.calls("QidoStudies") - pages).isEqualTo(3);

        ExtraParameters counters = gateway.extra("qido");
        counters.addParameter(ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED, true);
        Study study = gateway.search().findStudy(STUDY_A, List.of(), counters).orElseThrow();
        assertThat(study.getAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES)).isEqualTo(2);
        assertThat(study.getAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES)).isEqualTo(3);
        // the session credentials are fetched once and reused while valid
        assertThat(standIn.calls("GetSessionToken") - tokens).isEqualTo(1);

        Gateway refused = gateway(storage("qido-refused", "qidoRsUrl", qido));
        standIn.acceptedKeys.remove(HealthImagingStandIn.ACCESS_KEY);
        try {
            assertThatThrownBy(() -> refused.findStudies("qido-refused", query(null, null)))
                    .hasMessage("Failed to get study list (QIDO-RS).").cause().hasMessage("Failed to obtain AWS access token");
        } finally {
            standIn.acceptedKeys.add(HealthImagingStandIn.ACCESS_KEY);
        }
    }

    @Test
    void storageConfigurationRules() {
        assertThatThrownBy(() -> gateway(storage("bad", "datastoreId", " "))).hasMessage("Missing plugin property 'datastoreId'");
        assertThatThrownBy(() -> gateway(storage("bad", "awsRegion", "moon-1"))).hasMessage("Invalid 'awsRegion' value: moon-1");
        assertThatThrownBy(() -> gateway(storage("bad", "searchPageSize", "x"))).hasMessage("Invalid property 'searchPageSize': 'x'");
        assertThatThrownBy(() -> gateway(storage("bad", "studyStructureCountersEnabled", "true")))
                .hasMessageStartingWith("Missing plugin property 'studyCountersUrl'");
        Gateway disabled = gateway(storage("off", "searchApiEnabled", "false", "eventApiEnabled", "false"));
        assertThat(disabled.search().isAcceptableStorageId("off")).isFalse();
        assertThat(disabled.events().isAcceptableStorageId("off")).isFalse();
    }
}
