package com.ellerel.pacs.gateway.plugin.qr;

import static com.ellerel.gateway.sdk.common.PluginCalls.properties;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static com.ellerel.gateway.sdk.common.PluginCalls.query;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.RESTRICTIONS_PATIENTS;
import static com.ellerel.gateway.sdk.common.model.Tags.*;
import static com.ellerel.pacs.gateway.plugin.qr.QrPacs.A;
import static com.ellerel.pacs.gateway.plugin.qr.QrPacs.B;
import static com.ellerel.pacs.gateway.plugin.qr.QrPacs.C;
import static com.ellerel.pacs.gateway.plugin.qr.QrPacs.uid;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;
import com.ellerel.pacs.gateway.plugin.qr.cache.StudyItem;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plugin as the program's GatewayImpl does: the API classes are made by name with their
 * no-arg constructors, configured with every storage configuration (each takes those of type QR)
 * and called with the storage id in the ExtraParameters, against dcmqrscp and storescp (QrPacs).
 */
class QrGatewayTest {
    static final String PACKAGE = "com.ellerel.pacs.gateway.plugin.qr.";
    static final List<String> MOVE_DESTINATIONS = List.of("QRCACHE", "QRSERIES", "QRPREFETCH", "QRINST");

    @TempDir
    static Path tmp;
    static QrPacs pacs;
    static SearchAPI search;
    static ImageAPI image;
    static StorageAPI storage;
    static EventAPI event;

    @BeforeAll
    static void start() throws Exception {
        pacs = QrPacs.start(tmp, MOVE_DESTINATIONS);
        String closedPort = String.valueOf(QrPacs.freePort());
        Map<String, Properties> configurations = Map.of(
                "0", storage("qr", "QRCACHE", "requestStructureInEveryLevel", "true", "storageApiEnabled", "true"),
                "1", storage("qr-series", "QRSERIES", "studyLevelRequest", "false"),
                "2", storage("qr-prefetch", "QRPREFETCH", "cmove.requestAfterStructure", "true"),
                "3", storage("qr-instance", "QRINST", "cmove.alwaysInstanceLevel", "true"),
                "4", storage("qr-unknown", "QRCACHE", "remoteAET", "NOBODY"),
                "5", storage("qr-down", "QRCACHE", "remotePort", closedPort, "cmove.returnErrorMessages", "true",
                        "storageApiEnabled", "true"),
                "6", storage("qr-stranger", "STRANGER"),
                "7", properties("type", "Orthanc", "id", "orthanc", "url", "http://127.0.0.1:1"),
                "8", storage("qr-recent", "QRCACHE", "defaultStartDate", "20240101"));
        search = load("SearchApi", configurations);
        image = load("ImageApi", configurations);
        storage = load("StorageApi", configurations);
        event = load("EventApi", configurations);
    }

    @AfterAll
    static void stop() {
        if (pacs != null) {
            pacs.close();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseAPI> T load(String name, Map<String, Properties> configurations) throws Exception {
        T api = (T) Class.forName(PACKAGE + name).getDeclaredConstructor().newInstance();
        api.configure(configurations);
        return api;
    }

    static Properties storage(String id, String localAet, String... more) {
        Properties properties = properties("type", "QR", "id", id, "localAET", localAet, "remoteAET", QrPacs.PACS,
                "remoteHost", "127.0.0.1", "remotePort", String.valueOf(pacs.port),
                "cacheDir", pacs.cache.resolve(localAet).toUri().toString(), "retryDelay", "100", "timeout", "15000");
        properties.putAll(properties(more));
        return properties;
    }

    static List<String> uids(Collection<Study> studies) {
        return studies.stream().map(Study::getUid).toList();
    }

    static Path cached(String aet, String study, int series, int instance) {
        return pacs.cache.resolve(aet).resolve(study).resolve(uid(study, series, 0)).resolve(uid(study, series, instance) + ".dcm");
    }

    @Test
    void findStudiesByCFindMapsTheStudyAttributes() {
        assertThat(search.isAcceptableStorageId("qr")).isTrue();
        assertThat(search.isAcceptableStorageId("orthanc")).isFalse();

        List<Study> studies = List.copyOf(search.findStudies(query(Map.of(PATIENT_NAME, "DOE"), STUDY_INSTANCE_UID, PATIENT_NAME,
                PATIENT_ID, STUDY_DATE, STUDY_TIME, MODALITY, ACCESSION_NUMBER, STUDY_DESCRIPTION), extra("qr")));

        assertThat(uids(studies)).containsExactly(A);
        Study study = studies.get(0);
        assertThat(study.getAttribute(PATIENT_NAME)).isEqualTo("DOE^JOHN");
        assertThat(study.getAttribute(PATIENT_ID)).isEqualTo("P1");
        assertThat(study.getAttribute(STUDY_DATE)).isEqualTo("2024-01-02");
        assertThat(study.getAttribute(STUDY_TIME)).isEqualTo("10:15:00");
        assertThat(study.getAttribute(ACCESSION_NUMBER)).isEqualTo("ACC1");
        assertThat(study.getAttribute(STUDY_DESCRIPTION)).isEqualTo("Chest CT");
        // dcmqrscp returns no Modalities in Study: the modalities come from a series-level C-FIND.
        assertThat(((String) study.getAttribute(MODALITY)).split(", ")).containsExactlyInAnyOrder("CT", "MR");
    }

    @Test
    void findStudiesFiltersByDateAndPatientRestrictionsNewestFirst() {
        SearchAPI.Query all = query(Map.of(STUDY_DATE, "20200101-20241231"), STUDY_INSTANCE_UID, STUDY_DATE, STUDY_TIME);
        assertThat(uids(search.findStudies(all, extra("qr")))).containsExactly(A, B, C);
        assertThat(uids(search.findStudies(query(Map.of(STUDY_DATE, "20230101-20231231"), STUDY_INSTANCE_UID), extra("qr"))))
                .containsExactly(B);
        assertThat(uids(search.findStudies(all, extra("qr", RESTRICTIONS_PATIENTS, List.of("P2", "P3")))))
                .containsExactly(B, C);
    }

    @Test
    void defaultStartDateLimitsOnlyTheStudyDate() {
        SearchAPI.Query byName = query(Map.of(PATIENT_NAME, "DOE"), STUDY_INSTANCE_UID, PATIENT_BIRTH_DATE);
        assertThat(uids(search.findStudies(byName, extra("qr-recent")))).containsExactly(A);
    }

    @Test
    void findStudiesAtSeriesLevelMergesTheSeriesRows() {
        List<Study> studies = List.copyOf(search.findStudies(query(Map.of(STUDY_INSTANCE_UID, A), STUDY_INSTANCE_UID, MODALITY),
                extra("qr-series")));

        assertThat(uids(studies)).containsExactly(A);
        assertThat(((String) studies.get(0).getAttribute(MODALITY)).split(", ")).containsExactlyInAnyOrder("CT", "MR");
    }

    @Test
    void findStudiesRejectsFiltersItCannotSend() {
        // Not a supported filter: refused before any association.
        assertThatThrownBy(() -> search.findStudies(query(Map.of(SERIES_DESCRIPTION, "x"), STUDY_INSTANCE_UID), extra("qr")))
                .isInstanceOf(QRPluginException.class).hasMessage("Failed to find studies");
        // A strict value may not hold search symbols.
        assertThatThrownBy(() -> search.findStudies(query(Map.of(PATIENT_ID, "P*", STRICT_PATIENT_ID, true), STUDY_INSTANCE_UID),
                extra("qr"))).isInstanceOf(QRPluginException.class).hasRootCauseMessage("Wrong filter value");
    }

    @Test
    void findStudyBuildsTheStructureLevelByLevel() {
        Study study = search.findStudy(A, List.of(PATIENT_NAME.getTag(), MODALITY.getTag(), SERIES_NUMBER.getTag(),
                INSTANCE_NUMBER.getTag()), extra("qr")).orElseThrow();

        assertThat(study.getAttribute(PATIENT_NAME)).isEqualTo("DOE^JOHN");
        assertThat(study.getAttribute(MODALITY)).isEqualTo("CT, MR");
        assertThat(study.getSeries()).extracting(Series::getUid).containsExactly(uid(A, 1, 0), uid(A, 2, 0));
        Series first = study.getSeries(uid(A, 1, 0));
        assertThat(first.getAttribute(SERIES_NUMBER)).isEqualTo(1);
        assertThat(first.getImages()).extracting(Image::getUid).containsExactly(uid(A, 1, 1), uid(A, 1, 2));
        assertThat(first.getImage(uid(A, 1, 2)).getAttribute(INSTANCE_NUMBER)).isEqualTo(2);

        SearchAPI.Query byUid = query(Map.of(STUDY_INSTANCE_UID, B), PATIENT_ID);
        assertThat(search.findStudy(byUid, extra("qr")).orElseThrow().getAttribute(PATIENT_ID)).isEqualTo("P2");
        // Not offered by this plugin: the SDK's empty answer.
        assertThat(search.findStudyAttributes(A, extra("qr"))).isEmpty();
    }

    @Test
    void findStudyRulesForUnknownInvalidAndRestrictedStudies() {
        assertThat(search.findStudy(QrPacs.ROOT + "404", List.of(), extra("qr"))).isEmpty();
        assertThatThrownBy(() -> search.findStudy("-1", List.of(), extra("qr")))
                .isInstanceOf(QRPluginException.class).hasMessage("Invalid study UID");
        assertThatThrownBy(() -> search.findStudy(A, List.of(), extra("qr", RESTRICTIONS_PATIENTS, List.of("P2"))))
                .isInstanceOf(QRPluginException.class).hasMessage("Study not found");
        // the one image-level query asks the patient ID for the check, though no field names it
        assertThat(search.findStudy(A, List.of(), extra("qr-series", RESTRICTIONS_PATIENTS, List.of("P1")))).isPresent();
    }

    @Test
    void findStudyByOneImageLevelQueryThenMovesTheSeriesIntoTheCache() throws Exception {
        Study study = search.findStudy(A, List.of(), extra("qr-prefetch")).orElseThrow();

        assertThat(study.getSeries()).extracting(series -> series.getImages().size()).containsExactly(2, 1);
        List<Path> files = List.of(cached("QRPREFETCH", A, 1, 1), cached("QRPREFETCH", A, 1, 2), cached("QRPREFETCH", A, 2, 1));
        for (int i = 0; i < 100 && !files.stream().allMatch(Files::exists); i++) {
            Thread.sleep(100);
        }
        assertThat(files).allMatch(Files::exists);
    }

    @Test
    void imageIsMovedIntoTheCacheWithItsSeriesThenServedFromIt() throws Exception {
        Path path = image.getImagePath(A, uid(A, 1, 0), uid(A, 1, 1), extra("qr"));

        assertThat(path).isEqualTo(cached("QRCACHE", A, 1, 1).toAbsolutePath());
        // The whole series came with it (storescp files each one as it arrives).
        for (int i = 0; i < 50 && !Files.exists(cached("QRCACHE", A, 1, 2)); i++) {
            Thread.sleep(100);
        }
        assertThat(cached("QRCACHE", A, 1, 2)).exists();
        try (InputStream stream = image.getImageInputStream(A, uid(A, 1, 0), uid(A, 1, 2), extra("qr"))) {
            byte[] head = stream.readNBytes(132);
            assertThat(new String(head, 128, 4)).isEqualTo("DICM");
        }
    }

    @Test
    void alwaysInstanceLevelMovesOnlyTheAskedInstance() {
        assertThat(image.getImagePath(A, uid(A, 1, 0), uid(A, 1, 2), extra("qr-instance"))).exists();
        assertThat(cached("QRINST", A, 1, 1)).doesNotExist();
    }

    @Test
    void imageRulesCheckUidsAndPatientRestrictions() {
        assertThatThrownBy(() -> image.getImagePath(A, "-1", uid(A, 1, 1), extra("qr")))
                .isInstanceOf(QRPluginException.class).hasMessage("Invalid UID");
        assertThatThrownBy(() -> image.getImagePath(A, uid(A, 2, 0), uid(A, 2, 1), extra("qr", RESTRICTIONS_PATIENTS, List.of("P2"))))
                .isInstanceOf(QRPluginException.class).hasMessage(CMove.FAILED_TO_GET_FILE);
        assertThat(cached("QRCACHE", A, 2, 1)).doesNotExist();
    }

    @Test
    void storedInstanceIsThenFound() throws Exception {
        String study = QrPacs.ROOT + "4";
        Path file = QrPacs.dicom(QrPacs.image(study, "NEW^PATIENT", "P4", "20250101", "120000", "ACC4", "Stored", 1, "CT",
                QrPacs.CT, 1), tmp.resolve("stored.dcm"));

        try (InputStream stream = Files.newInputStream(file)) {
            storage.store(stream, extra("qr"));
        }

        assertThat(storage.isAcceptableStorageId("qr-series")).isFalse();
        assertThat(search.findStudies(query(Map.of(STUDY_INSTANCE_UID, study), STUDY_INSTANCE_UID, PATIENT_ID), extra("qr")))
                .singleElement().satisfies(found -> assertThat(found.getAttribute(PATIENT_ID)).isEqualTo("P4"));
        try (InputStream stream = Files.newInputStream(file)) {
            assertThatThrownBy(() -> storage.store(stream, extra("qr-down")))
                    .isInstanceOf(QRPluginException.class).hasMessage("Failed to store");
        }
    }

    @Test
    void unknownCalledAeAndPacsDownFailTheSearch() {
        assertThatThrownBy(() -> search.findStudies(query(Map.of(STUDY_INSTANCE_UID, A), STUDY_INSTANCE_UID), extra("qr-unknown")))
                .isInstanceOf(QRPluginException.class).hasMessage("Failed to find studies")
                .cause().hasMessageContaining("called-AE-title-not-recognized");
        assertThatThrownBy(() -> search.findStudies(query(Map.of(STUDY_INSTANCE_UID, A), STUDY_INSTANCE_UID), extra("qr-down")))
                .isInstanceOf(QRPluginException.class).hasMessage("Failed to find studies");
        assertThatThrownBy(() -> search.findStudy(A, List.of(), extra("qr-down")))
                .isInstanceOf(QRPluginException.class).hasMessage("Failed to find IMAGE");
    }

    @Test
    void failedMovesEndTheWaitWithTheirError() {
        // PACS down, with user-friendly errors on.
        assertThatThrownBy(() -> image.getImagePath(B, uid(B, 1, 0), uid(B, 1, 1), extra("qr-down")))
                .isInstanceOfSatisfying(UserFriendlyException.class,
                        e -> assertThat(e.getMessageCode()).isEqualTo(MessageCodes.ASSOCIATION_NOT_ACCEPTED));
        // The PACS does not know the move destination. (A study's error stays for 10 s.)
        Cache.removeStudyError(B);
        assertThatThrownBy(() -> image.getImagePath(B, uid(B, 1, 0), uid(B, 1, 1), extra("qr-stranger")))
                .isInstanceOf(QRPluginException.class).hasMessage("Completed C-MOVE with status A801H");
        // A sub-operation fails: the PACS cannot send the object on.
        assertThatThrownBy(() -> image.getImagePath(C, uid(C, 1, 0), uid(C, 1, 1), extra("qr")))
                .isInstanceOf(QRPluginException.class).hasMessage("Completed C-MOVE with status A702H");
    }

    @Test
    void destroyedSessionStopsWaitingForItsMoves() {
        StudyItem item = new StudyItem(QrPacs.ROOT + "5", "1");
        item.addSessionId("s1");
        Cache.getStudiesInProgress().add(item);

        event.pushEvent(new Event(Event.EventType.HTTP_SESSION_DESTROY, "s1"), extra("qr"));

        assertThat(item.getSessionIds()).isEmpty();
        Cache.getStudiesInProgress().remove(item);
    }
}
