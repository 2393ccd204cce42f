package com.ellerel.pacs.gateway.plugin.storagepeak;

import static com.ellerel.gateway.sdk.common.PluginCalls.properties;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static com.ellerel.gateway.sdk.common.PluginCalls.query;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.SESSION_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plugin as the program's GatewayImpl does: the API classes are made by name with their
 * no-arg constructors, configured with every storage configuration (each takes those of its type)
 * and called with the storage id added to the extra parameters. The hosts are in {@link Hosts}.
 */
class StoragePeakGatewayTest {
    static final String CT = "1.2.3.1.10";
    static final String MR = "1.2.3.2.11";
    static final String SESSION = "session1";

    @TempDir
    static Path tmp;
    static Hosts hosts = new Hosts();
    static SearchAPI search;
    static ImageAPI image;
    static EventAPI event;

    @BeforeAll
    static void start() throws Exception {
        hosts.startDatabase(tmp.resolve("db"));
        hosts.startArchive(tmp.resolve("qr"), tmp.resolve("cache"));
        Path archive = Files.createDirectories(tmp.resolve("archive/1.2.3.1"));
        Files.writeString(archive.resolve("1.dcm"), "CT instance 1");
        Files.writeString(archive.resolve("3.dcm"), "SR instance");
        Map<String, Properties> configurations = Map.of(
                "0", storage("sp", "studyStructureCountersEnabled", "true"),
                "1", storage("sp-flat", "aggregateDataByDatabase", "false", "combineUidWithId", "false", "dicomPersonName", "false"),
                "2", move("sp-move", "VIEWER"),
                "3", move("sp-move-bad", "NOBODY", "timeout", "1000"),
                "4", storage("sp-down", "url", "jdbc:mariadb://127.0.0.1:" + Hosts.freePort() + "/storagepeak"),
                "5", properties("type", "Orthanc", "id", "orthanc", "url", "http://127.0.0.1:1"));
        search = load("SearchApi", configurations);
        image = load("ImageApi", configurations);
        event = load("EventApi", configurations);
    }

    @AfterAll
    static void stop() throws Exception {
        hosts.close();
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseAPI> T load(String name, Map<String, Properties> configurations) throws Exception {
        T api = (T) Class.forName("com.ellerel.pacs.gateway.plugin.storagepeak." + name).getDeclaredConstructor().newInstance();
        api.configure(configurations);
        return api;
    }

    static Properties storage(String id, String... more) {
        Properties properties = properties("type", "StoragePeak", "id", id, "url", hosts.url(), "username", Hosts.USER,
                "password", Hosts.PASSWORD, "mappedStorageLocation", "/storagepeak/archive/=" + tmp.resolve("archive") + "/");
        properties.putAll(properties(more));
        return properties;
    }

    static Properties move(String id, String localAET, String... more) {
        Properties properties = storage(id, "localAET", localAET, "remoteAET", "ARCHIVE", "remoteHost", "127.0.0.1",
                "remotePort", String.valueOf(hosts.qrPort), "cacheDir", tmp.resolve("cache").toString(),
                "studyUpdateCacheDir", tmp.resolve("changes").toString(), "useSessionCache", "true",
                "useSessionStudyUpdateCache", "true", "timeout", "20000");
        properties.putAll(properties(more));
        return properties;
    }

    static List<String> uids(Map<Tags, Object> filters) {
        return search.findStudies(query(filters, STUDY_INSTANCE_UID), extra("sp")).stream().map(Study::getUid).toList();
    }

    @Test
    void gatewayTakesOnlyItsOwnStorages() {
        assertThat(Stream.of("sp", "sp-flat", "sp-move", "sp-down", "orthanc").filter(search::isAcceptableStorageId))
                .containsExactly("sp", "sp-flat", "sp-move", "sp-down");
        assertThat(image.isAcceptableStorageId("sp")).isTrue();
        assertThat(image.isAcceptableStorageId("orthanc")).isFalse();
        // events are on by default only where C-MOVE is configured
        assertThat(Stream.of("sp", "sp-move", "orthanc").filter(event::isAcceptableStorageId)).containsExactly("sp-move");
        assertThatThrownBy(() -> load("SearchApi", Map.of("0", storage("sp-nopass", "password", ""))))
                .isInstanceOf(StoragePeakPluginException.class).hasMessageContaining("'password'");
    }

    @Test
    void findStudiesReturnsTheRequestedFields() {
        List<Study> studies = List.copyOf(search.findStudies(query(Map.of(PATIENT_NAME, "doe"), STUDY_INSTANCE_UID,
                PATIENT_NAME, PATIENT_ID, PATIENT_BIRTH_DATE, PATIENT_SEX, STUDY_DATE, STUDY_TIME, ACCESSION_NUMBER,
                STUDY_DESCRIPTION, STUDY_ID, STUDY_RECEIVED_DATE, REFERRING_PHYSICIAN_NAME, MODALITY, SOURCE_AE_TITLE),
                extra("sp")));
        // the series join leaves out study 1.2.3.4, which has no series; 1.2.3.3 is deleted
        assertThat(studies).extracting(Study::getUid).containsExactly(CT);
        Study study = studies.get(0);
        assertThat(study.getAttributes().values()).contains("DOE^JANE", "P1", "1970-01-02", "F", "2024-01-05", "10:15:00",
                "ACC-001", "CT CHEST", "S1", "2024-01-06", "SMITH^ANNA");
        assertThat(study.getAttribute(MODALITY).toString().split(", ")).containsExactlyInAnyOrder("CT", "SR");
        assertThat(study.getAttribute(SOURCE_AE_TITLE).toString().split(", ")).containsExactlyInAnyOrder("CT_SCANNER", "REPORTER");
    }

    @Test
    void findStudiesFiltersAsTheBuilderMaps() {
        assertThat(uids(Map.of())).containsExactly("1.2.3.4.13", MR, CT);
        assertThat(uids(Map.of(PATIENT_NAME, "jane doe"))).containsExactly(CT);
        assertThat(uids(Map.of(PATIENT_NAME, "DOE^JANE", STRICT_PATIENT_NAME, true))).containsExactly(CT);
        assertThat(uids(Map.of(PATIENT_ID, "p"))).containsExactly("1.2.3.4.13", MR, CT);
        assertThat(uids(Map.of(PATIENT_ID, "P", STRICT_PATIENT_ID, true))).isEmpty();
        assertThat(uids(Map.of(ACCESSION_NUMBER, "ACC-002", STRICT_ACCESSION_NUMBER, true))).containsExactly(MR);
        assertThat(uids(Map.of(MODALITY, "MR"))).containsExactly(MR);
        assertThat(uids(Map.of(MODALITY, "CT", MODALITIES_IN_STUDY, "MR\\PT"))).containsExactly(MR, CT);
        assertThat(uids(Map.of(STUDY_DATE, "20240101-20240131"))).containsExactly(CT);
        assertThat(uids(Map.of(STUDY_DATE, "20240205-"))).containsExactly(MR);
        assertThat(uids(Map.of(STUDY_RECEIVED_DATE, "-20240101"))).containsExactly("1.2.3.4.13");
        // a date range without a time takes in the whole of its last day
        assertThat(uids(Map.of(STUDY_DATE, "20240210-20240210"))).containsExactly(MR);
        assertThat(uids(Map.of(STUDY_RECEIVED_DATE, "20240106-20240106"))).containsExactly(CT);
        assertThat(uids(Map.of(PATIENT_BIRTH_DATE, "19800304"))).containsExactly(MR);
        assertThat(uids(Map.of(PATIENT_BIRTH_DATE, ""))).containsExactly("1.2.3.4.13");
        assertThat(uids(Map.of(PATIENT_SEX, "m"))).containsExactly(MR);
        assertThat(uids(Map.of(REFERRING_PHYSICIAN_NAME, "smith"))).containsExactly(CT);
        assertThat(uids(Map.of(SOURCE_AE_TITLE, "mr_scan", SERIES_DESCRIPTION, "t1"))).containsExactly(MR);
        assertThat(uids(Map.of(STUDY_DESCRIPTION, "hand", STUDY_ID, "s4"))).containsExactly("1.2.3.4.13");
        assertThat(uids(Map.of(STUDY_INSTANCE_UID, CT, SERIES_INSTANCE_UID, "1.2.3.1.2", STUDY_ID, "s1"))).containsExactly(CT);
        assertThat(uids(Map.of(SOP_INSTANCE_UID, "1.2.3.2.1.1"))).containsExactly(MR);
    }

    @Test
    void searchWithoutDatabaseAggregation() {
        List<Study> studies = List.copyOf(search.findStudies(query(Map.of(PATIENT_ID, "P1"), STUDY_INSTANCE_UID,
                PATIENT_NAME, MODALITY, MODALITIES_IN_STUDY), extra("sp-flat")));
        // the rows of each series merge into one study; UIDs come without the database id
        assertThat(studies).extracting(Study::getUid).containsExactly("1.2.3.1");
        assertThat(studies.get(0).getAttribute(PATIENT_NAME)).isEqualTo("DOE JANE");
        assertThat(studies.get(0).getAttribute(MODALITIES_IN_STUDY).toString().split(", ")).containsExactlyInAnyOrder("CT", "SR");
    }

    @Test
    void findStudyReturnsTheStructure() {
        Study study = search.findStudy(CT, List.of(PATIENT_NAME.getTag(), MODALITIES_IN_STUDY.getTag(), SERIES_NUMBER.getTag(),
                SOP_CLASS_UID.getTag(), NUMBER_OF_FRAMES.getTag(), INSTANCE_NUMBER.getTag(),
                NUMBER_OF_STUDY_RELATED_SERIES.getTag(), NUMBER_OF_STUDY_RELATED_INSTANCES.getTag()), extra("sp")).orElseThrow();
        assertThat(study.getAttribute(PATIENT_NAME)).isEqualTo("DOE^JANE");
        assertThat(study.getAttribute(MODALITIES_IN_STUDY)).isEqualTo("CT, SR");
        assertThat(study.getAttribute(NUMBER_OF_STUDY_RELATED_INSTANCES)).isEqualTo(3);
        assertThat(study.getSeries()).extracting(Series::getUid).containsExactly("1.2.3.1.1", "1.2.3.1.2");
        Series ct = study.getSeries("1.2.3.1.1");
        assertThat(ct.getAttribute(SERIES_NUMBER)).isEqualTo(1);
        assertThat(ct.getImages()).extracting(i -> i.getUid() + " " + i.getAttribute(SOP_CLASS_UID) + " "
                + i.getAttribute(NUMBER_OF_FRAMES) + " " + i.getAttribute(INSTANCE_NUMBER))
                .containsExactly("1.2.3.1.1.1 1.2.840.10008.5.1.4.1.1.2 1 1", "1.2.3.1.1.2 1.2.840.10008.5.1.4.1.1.2 3 2");

        // the counters alone when the caller asks for them
        Study counted = search.findStudy(query(Map.of(STUDY_INSTANCE_UID, CT), NUMBER_OF_STUDY_RELATED_SERIES,
                NUMBER_OF_STUDY_RELATED_INSTANCES), extra("sp", NUMBER_OF_STUDY_RELATED, true)).orElseThrow();
        assertThat(counted.getSeries()).isEmpty();
        assertThat(counted.getAttribute(NUMBER_OF_STUDY_RELATED_SERIES)).isEqualTo(2);
        // the plugin has no study attributes of its own: the SDK's empty answer
        assertThat(search.findStudyAttributes(CT, extra("sp"))).isEmpty();
    }

    @Test
    void imageFromTheStorage() throws Exception {
        Path file = tmp.resolve("archive/1.2.3.1/1.dcm");
        assertThat(image.getImagePath(CT, "1.2.3.1.1", "1.2.3.1.1.1", extra("sp"))).isEqualTo(file);
        try (var in = image.getImageInputStream(CT, "1.2.3.1.2", "1.2.3.1.2.1", extra("sp"))) {
            assertThat(in).hasContent("SR instance");
        }
        assertThat(image.getImageAttributes(CT, "1.2.3.1.1", "1.2.3.1.1.1", extra("sp")).lastModifiedTime())
                .isEqualTo(Files.getLastModifiedTime(file));
    }

    @Test
    void imageByCMoveWithChangesAndEvents() throws Exception {
        // the archived study is moved into the session's cache when its structure is read
        Study study = search.findStudy(MR, List.of(MODALITY.getTag()), extra("sp-move", SESSION_ID, SESSION)).orElseThrow();
        assertThat(study.getSeries("1.2.3.2.1").getImage("1.2.3.2.1.1")).isNotNull();
        Path path = image.getImagePath(MR, "1.2.3.2.1", "1.2.3.2.1.1", extra("sp-move", SESSION_ID, SESSION));
        assertThat(path).isEqualTo(tmp.resolve("cache/session1/1.2.3.2/1.2.3.2.1/1.2.3.2.1.1.dcm"));
        assertThat(Files.readAllBytes(path)).contains("DICM".getBytes()).contains("ROE^RICHARD".getBytes());
        FileTime moved = image.getImageAttributes(MR, "1.2.3.2.1", "1.2.3.2.1.1", extra("sp-move", SESSION_ID, SESSION))
                .lastModifiedTime();

        // an unchanged study keeps its time; a study moved to another patient is fetched again
        search.findStudy(MR, List.of(), extra("sp-move", SESSION_ID, SESSION));
        assertThat(image.getImageAttributes(MR, "1.2.3.2.1", "1.2.3.2.1.1", extra("sp-move", SESSION_ID, SESSION))
                .lastModifiedTime()).isEqualTo(moved);
        Thread.sleep(5);
        hosts.execute("UPDATE study SET patient_id_current = 3 WHERE id = 11");
        try {
            search.findStudy(MR, List.of(), extra("sp-move", SESSION_ID, SESSION));
            assertThat(image.getImageAttributes(MR, "1.2.3.2.1", "1.2.3.2.1.1", extra("sp-move", SESSION_ID, SESSION))
                    .lastModifiedTime()).isGreaterThan(moved);
            try (var in = image.getImageInputStream(MR, "1.2.3.2.1", "1.2.3.2.1.1", extra("sp-move", SESSION_ID, SESSION))) {
                assertThat(in.readAllBytes()).contains("ROE^RICHARD".getBytes());
            }
        } finally {
            hosts.execute("UPDATE study SET patient_id_current = 2 WHERE id = 11");
        }

        // the program's cache events clear the plugin's cache
        event.pushEvent(new Event(Event.EventType.CACHED_IMAGE_CLEAR,
                new Event.CacheKey(SESSION, MR, "1.2.3.2.1", "1.2.3.2.1.1")), extra("sp-move"));
        assertThat(path).doesNotExist();
        assertThat(path.getParent()).isDirectory();
        event.pushEvent(new Event(Event.EventType.HTTP_SESSION_DESTROY, SESSION), extra("sp-move"));
        assertThat(tmp.resolve("cache/session1")).doesNotExist();
    }

    @Test
    void errorsTheCodeGives() {
        assertThatThrownBy(() -> search.findStudies(query(Map.of(), STUDY_INSTANCE_UID), extra("sp-down")))
                .isInstanceOf(StoragePeakPluginException.class).hasMessage("Failed to connect to database")
                .hasRootCauseInstanceOf(java.net.ConnectException.class);
        assertThatThrownBy(() -> image.getImagePath(CT, "1.2.3.1.1", "1.2.3.1.1.1", extra("sp-down")))
                .isInstanceOf(StoragePeakPluginException.class).hasMessage("Failed to find SOP instances");
        // unknown, deleted and invalid studies
        assertThat(search.findStudy("9.9.9.99", List.of(), extra("sp"))).isEmpty();
        assertThat(search.findStudy("1.2.3.3.12", List.of(), extra("sp"))).isEmpty();
        assertThatThrownBy(() -> search.findStudy("-1", List.of(), extra("sp"))).hasMessage("Invalid study UID");
        assertThatThrownBy(() -> search.findStudies(query(Map.of()), null)).hasMessage(SearchApi.EMPTY_EXTRA_PARAMS);
        // an instance that has no file, one that is not there, and a move the archive refuses
        assertThatThrownBy(() -> image.getImagePath(CT, "1.2.3.1.1", "1.2.3.1.1.2", extra("sp"))).hasMessage("File not found");
        assertThatThrownBy(() -> image.getImageInputStream(CT, "1.2.3.1.1", "9.9", extra("sp"))).hasMessage("Failed to access file");
        assertThatThrownBy(() -> image.getImagePath(MR, "1.2.3.2.1", "1.2.3.2.1.1", extra("sp-move-bad")))
                .hasMessage("PACS query timed out");
    }
}
