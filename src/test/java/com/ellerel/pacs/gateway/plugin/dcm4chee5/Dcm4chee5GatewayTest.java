package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import static com.ellerel.gateway.sdk.common.PluginCalls.properties;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static com.ellerel.gateway.sdk.common.PluginCalls.query;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED;
import static com.ellerel.gateway.sdk.common.model.Tags.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.changes.PatientChanges;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.PathUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Drives the plugin as the program's GatewayImpl does: the API classes are made by name with their
 * no-arg constructors, configured with every storage configuration (each takes those of its type)
 * and called with the storage id in the ExtraParameters. The archive database is PostgreSQL,
 * started here with one database per schema version (storage ids "5.7", "5.23", "5.31"), and a
 * MariaDB one of version 5.23 (storage "maria").
 */
class Dcm4chee5GatewayTest {
    static final String S1 = "1.2.40.0.13.1.1";
    static final String S2 = "1.2.40.0.13.1.2";
    static final String S3 = "1.2.40.0.13.1.3";
    static final String S4 = "1.2.40.0.13.1.4";
    static final String SE11 = S1 + ".1";
    static final String PACKAGE = "com.ellerel.pacs.gateway.plugin.dcm4chee5.";

    @TempDir
    static Path archive;
    static ArchiveDatabase db;
    static ArchiveDatabase mariaDb;
    static SearchAPI search;
    static ImageAPI image;

    @BeforeAll
    static void start() throws Exception {
        db = ArchiveDatabase.startPostgres("5.7", "5.23", "5.31");
        Assumptions.assumeTrue(db != null, "postgresql is not installed");
        mariaDb = ArchiveDatabase.startMariaDb("5.23");
        Files.createDirectories(archive.resolve("2024/0115"));
        Files.writeString(archive.resolve("2024/0115/I111.dcm"), "I111");
        Files.writeString(archive.resolve("2024/0115/with space.dcm"), "I112");
        Map<String, Properties> configurations = new HashMap<>();
        for (String version : List.of("5.7", "5.23", "5.31")) {
            configurations.put(version, storage(version, version, "studyStructureCountersEnabled", "true"));
        }
        if (mariaDb != null) {
            configurations.put("maria", storage("maria", "5.23", "url", mariaDb.url("5.23")));
        }
        configurations.put("rows", storage("rows", "5.23", "aggregateDataByDatabase", "false"));
        configurations.put("down", storage("down", "5.31", "url", "jdbc:postgresql://127.0.0.1:" + ArchiveDatabase.freePort() + "/v5_31"));
        configurations.put("other", properties("type", "PacsOne", "id", "other", "url", db.url("5.31")));
        search = load("SearchApi", configurations);
        image = load("ImageApi", configurations);
    }

    @AfterAll
    static void stop() throws Exception {
        for (ArchiveDatabase database : new ArchiveDatabase[] {db, mariaDb}) {
            if (database != null) {
                database.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseAPI> T load(String name, Map<String, Properties> configurations) throws Exception {
        T api = (T) Class.forName(PACKAGE + name).getDeclaredConstructor().newInstance();
        api.configure(configurations);
        return api;
    }

    static Properties storage(String id, String version, String... more) {
        Properties properties = properties("type", "Dcm4chee5", "id", id, "url", db.url(version), "username", ArchiveDatabase.USER,
                "password", ArchiveDatabase.PASSWORD, "pacsVersion", version, "storage", "fs1=" + archive);
        properties.putAll(properties(more));
        return properties;
    }

    static List<String> uids(String storageId, Object... filters) {
        Map<Tags, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < filters.length; i += 2) {
            map.put((Tags) filters[i], filters[i + 1]);
        }
        return search.findStudies(query(map), extra(storageId)).stream().map(Study::getUid).toList();
    }

    @ParameterizedTest
    @ValueSource(strings = {"5.7", "5.23", "5.31", "maria"})
    void findStudiesMapsEveryFilter(String version) {
        Assumptions.assumeTrue(!"maria".equals(version) || mariaDb != null, "mariadb-server is not installed");
        // Newest study first; no filter gives every study.
        assertThat(uids(version)).containsExactly(S3, S1, S2, S4);
        assertThat(uids(version, STUDY_INSTANCE_UID, S1)).containsExactly(S1);
        assertThat(uids(version, SERIES_INSTANCE_UID, S2 + ".1")).containsExactly(S2);
        assertThat(uids(version, SOP_INSTANCE_UID, S1 + ".2.1")).containsExactly(S1);
        assertThat(uids(version, SOP_CLASS_UID, "1.2.840.10008.5.1.4.1.1.4.1")).containsExactly(S2);
        assertThat(uids(version, TRANSFER_SYNTAX_UID, "1.2.840.10008.1.2.4.70")).containsExactly(S1);
        // Identifiers, accession numbers and texts match as lower-case parts unless strict.
        assertThat(uids(version, PATIENT_ID, "id-002")).containsExactly(S2);
        assertThat(uids(version, PATIENT_ID, "PID-00", STRICT_PATIENT_ID, true)).isEmpty();
        assertThat(uids(version, PATIENT_ID, "PID-001", STRICT_PATIENT_ID, true)).containsExactly(S1);
        assertThat(uids(version, ACCESSION_NUMBER, "acc-10")).containsExactly(S1);
        assertThat(uids(version, ACCESSION_NUMBER, "ACC-200", STRICT_ACCESSION_NUMBER, true)).isEmpty();
        assertThat(uids(version, STUDY_ID, "s2")).containsExactly(S2);
        assertThat(uids(version, STUDY_DESCRIPTION, "brain")).containsExactly(S2);
        assertThat(uids(version, SERIES_DESCRIPTION, "SAGITTAL")).containsExactly(S2);
        assertThat(uids(version, SOURCE_AE_TITLE, "scanner")).containsExactly(S1, S2);
        // A range, and a single date taken as the lower bound.
        assertThat(uids(version, STUDY_DATE, "20240101-20241231")).containsExactly(S1);
        assertThat(uids(version, STUDY_DATE, "20240115")).containsExactly(S3, S1);
        assertThat(uids(version, STUDY_TIME, "080000-090000")).containsExactly(S3, S2);
        assertThat(uids(version, STUDY_RECEIVED_DATE, "20230101-20231231")).containsExactly(S2);
        assertThat(uids(version, STUDY_RECEIVED_DATE, "20230610-20230610")).containsExactly(S2);
        // Modality and modalities in study make one list.
        assertThat(uids(version, MODALITY, "PR")).containsExactly(S1);
        assertThat(uids(version, MODALITIES_IN_STUDY, "MR\\PR")).containsExactly(S1, S2);
        // Names: parts in any order and case; strict is the whole DICOM name; strict and empty is no name.
        assertThat(uids(version, PATIENT_NAME, "john DOE")).containsExactly(S1);
        assertThat(uids(version, PATIENT_NAME, "Roe^Jane", STRICT_PATIENT_NAME, true)).containsExactly(S2);
        assertThat(uids(version, PATIENT_NAME, "Roe", STRICT_PATIENT_NAME, true)).isEmpty();
        assertThat(uids(version, PATIENT_NAME, "", STRICT_PATIENT_NAME, true)).containsExactly(S4);
        assertThat(uids(version, REFERRING_PHYSICIAN_NAME, "smith")).containsExactly(S1);
        // Birth date and sex; an empty value asks for unknown ones.
        assertThat(uids(version, PATIENT_BIRTH_DATE, "1990-03-05")).containsExactly(S2);
        assertThat(uids(version, PATIENT_SEX, "f")).containsExactly(S2);
        assertThat(uids(version, PATIENT_SEX, "")).containsExactly(S4);
    }

    @ParameterizedTest
    @ValueSource(strings = {"5.7", "5.23", "5.31", "maria"})
    void findStudiesReturnsTheStudyFields(String version) {
        Assumptions.assumeTrue(!"maria".equals(version) || mariaDb != null, "mariadb-server is not installed");
        Study study = search.findStudies(query(Map.of(STUDY_INSTANCE_UID, S1), STUDY_DATE, STUDY_TIME, ACCESSION_NUMBER,
                STUDY_DESCRIPTION, STUDY_ID, STUDY_RECEIVED_DATE, PATIENT_NAME, PATIENT_ID, PATIENT_BIRTH_DATE, PATIENT_SEX,
                REFERRING_PHYSICIAN_NAME, MODALITIES_IN_STUDY, SOURCE_AE_TITLE), extra(version)).iterator().next();
        // Before 5.23 every name component is kept, so empty ones leave carets.
        String suffix = "5.7".equals(version) ? "^^^" : "";
        assertThat(study.getAttributes()).containsEntry(STUDY_DATE.getTag(), "2024-01-15").containsEntry(STUDY_TIME.getTag(), "10:15:00")
                .containsEntry(ACCESSION_NUMBER.getTag(), "ACC-1001").containsEntry(STUDY_DESCRIPTION.getTag(), "CT Chest")
                .containsEntry(STUDY_ID.getTag(), "S1").containsEntry(STUDY_RECEIVED_DATE.getTag(), "2024-01-15 10:20:00")
                .containsEntry(PATIENT_NAME.getTag(), "Doe^John" + suffix).containsEntry(PATIENT_ID.getTag(), "PID-001")
                .containsEntry(PATIENT_BIRTH_DATE.getTag(), "1980-01-02").containsEntry(PATIENT_SEX.getTag(), "M")
                .containsEntry(REFERRING_PHYSICIAN_NAME.getTag(), "Smith^Anna" + suffix)
                .containsEntry(MODALITIES_IN_STUDY.getTag(), "CT, PR").containsEntry(SOURCE_AE_TITLE.getTag(), "CT_SCANNER, WORKSTATION");
    }

    @Test
    void patientWithTwoIdentifiersGivesOneStudy() {
        assertThat(uids("5.31", PATIENT_ID, "alt-001")).containsExactly(S1);
        assertThat(uids("5.31", STUDY_INSTANCE_UID, S1)).containsExactly(S1);
    }

    @Test
    void rowsAreMergedPerStudyWhenTheDatabaseDoesNotAggregate() {
        Study study = search.findStudies(query(Map.of(STUDY_INSTANCE_UID, S1), MODALITIES_IN_STUDY, SOURCE_AE_TITLE), extra("rows"))
                .iterator().next();
        assertThat(study.getAttributes()).containsEntry(MODALITIES_IN_STUDY.getTag(), "CT, PR").containsEntry(SOURCE_AE_TITLE.getTag(), "CT_SCANNER, WORKSTATION");
    }

    @ParameterizedTest
    @ValueSource(strings = {"5.7", "5.23", "5.31"})
    void findStudyGivesSeriesAndInstances(String version) {
        Study study = search.findStudy(S1, List.of(PATIENT_NAME.getTag(), MODALITIES_IN_STUDY.getTag(), SERIES_DESCRIPTION.getTag(),
                SERIES_NUMBER.getTag(), SOURCE_AE_TITLE.getTag(), SOP_CLASS_UID.getTag(), TRANSFER_SYNTAX_UID.getTag(),
                NUMBER_OF_FRAMES.getTag()), extra(version)).orElseThrow();
        assertThat(study.getAttributes()).containsEntry(MODALITY.getTag(), "CT, PR").containsEntry(MODALITIES_IN_STUDY.getTag(), "CT, PR")
                .containsEntry(SOURCE_AE_TITLE.getTag(), "CT_SCANNER");
        assertThat(study.getSeries()).extracting(Series::getUid).containsExactly(SE11, S1 + ".2");
        Series series = study.getSeries().iterator().next();
        assertThat(series.getAttributes()).containsEntry(SERIES_DESCRIPTION.getTag(), "Axial").containsEntry(SERIES_NUMBER.getTag(), 1);
        // Instances in instance number order, each with the transfer syntax of its archive copy.
        assertThat(series.getImages()).extracting(Image::getUid).containsExactly(SE11 + ".1", SE11 + ".2");
        assertThat(series.getImages()).extracting(i -> i.getAttribute(TRANSFER_SYNTAX_UID))
                .containsExactly("1.2.840.10008.1.2.1", "1.2.840.10008.1.2.4.70");
        assertThat(search.findStudy(query(Map.of(STUDY_INSTANCE_UID, S2), NUMBER_OF_FRAMES), extra(version)).orElseThrow()
                .getSeries().iterator().next().getImages().iterator().next().getAttribute(NUMBER_OF_FRAMES)).isEqualTo(25);
        assertThat(search.findStudyAttributes(S1, extra(version))).isEmpty();
    }

    @Test
    void findStudyCountsOnlyWhenAsked() {
        ExtraParameters counted = extra("5.23");
        counted.addParameter(NUMBER_OF_STUDY_RELATED, true);
        List<Integer> fields = List.of(NUMBER_OF_STUDY_RELATED_INSTANCES.getTag(), NUMBER_OF_STUDY_RELATED_SERIES.getTag());
        Study study = search.findStudy(S1, fields, counted).orElseThrow();
        assertThat(study.getAttributes()).containsEntry(NUMBER_OF_STUDY_RELATED_INSTANCES.getTag(), 3).containsEntry(NUMBER_OF_STUDY_RELATED_SERIES.getTag(), 2);
        assertThat(study.getSeries()).isEmpty();
        assertThat(search.findStudy(S1, fields, extra("5.23")).orElseThrow().getSeries()).hasSize(2);
    }

    @Test
    void searchErrors() {
        assertThat(search.findStudy("1.2.40.0.13.9", List.of(), extra("5.31"))).isEmpty();
        assertThatThrownBy(() -> search.findStudy("-1", List.of(), extra("5.31"))).hasMessage("Invalid study UID");
        assertThatThrownBy(() -> uids("5.31", STUDY_DATE, "2024-01-15")).hasMessage("Failed to apply date reformat");
        assertThatThrownBy(() -> uids("down")).hasMessage("Failed to connect database");
        assertThatThrownBy(() -> search.findStudy(S1, List.of(), extra("down"))).hasMessage("Failed to find study")
                .hasRootCauseInstanceOf(java.net.ConnectException.class);
        assertThat(search.isAcceptableStorageId("other")).isFalse();
        assertThat(image.isAcceptableStorageId("5.7")).isTrue();
    }

    @ParameterizedTest
    @ValueSource(strings = {"5.7", "5.31"})
    void imageComesFromTheLocationRecords(String version) throws Exception {
        assertThat(image.getImagePath(S1, SE11, SE11 + ".1", extra(version))).isEqualTo(archive.resolve("2024/0115/I111.dcm"));
        // The location path is URL decoded.
        try (InputStream in = image.getImageInputStream(S1, SE11, SE11 + ".2", extra(version))) {
            assertThat(in).hasContent("I112");
        }
    }

    @Test
    void imageErrors() {
        // Unknown instance, and a location on a storage the plugin is not told of.
        assertThatThrownBy(() -> image.getImagePath(S1, SE11, SE11 + ".9", extra("5.23"))).hasMessage("Failed to find SOP instance");
        assertThatThrownBy(() -> image.getImagePath(S1, S1 + ".2", S1 + ".2.1", extra("5.23"))).hasMessage("Failed to find SOP instance");
        // The location's file is missing.
        assertThatThrownBy(() -> image.getImagePath(S2, S2 + ".1", S2 + ".1.1", extra("5.23"))).hasMessage("File not found");
        assertThatThrownBy(() -> image.getImageInputStream(S2, S2 + ".1", S2 + ".1.1", extra("5.23"))).hasMessage("Failed to access file");
        assertThatThrownBy(() -> image.getImagePath(S1, "", SE11 + ".1", extra("5.23"))).hasMessage("Invalid UID");
        assertThatThrownBy(() -> image.getImagePath(S1, SE11, SE11 + ".1", extra("down"))).hasMessage("Failed to find SOP instances");
    }

    @Test
    void changedPatientIsServedFromTheRetrievedCopy(@TempDir Path dir) throws Exception {
        Path cache = dir.resolve("cache");
        // A copy retrieved before the patient was changed in the archive (2025-01-01 12:00) is stale.
        Path copy = cache.resolve(S3).resolve(S3 + ".1").resolve(S3 + ".1.1.dcm");
        Files.createDirectories(copy.getParent());
        Files.writeString(copy, "stale");
        assertThat(copy.toFile().setLastModified(Instant.parse("2024-06-01T00:00:00Z").toEpochMilli())).isTrue();
        try (RetrievePeers peers = RetrievePeers.start(dir, cache, "(0008,0016) UI [1.2.840.10008.5.1.4.1.1.7]\n"
                + "(0008,0018) UI [" + S3 + ".1.1]\n(0010,0010) PN [New^Name]\n(0020,000d) UI [" + S3 + "]\n(0020,000e) UI [" + S3 + ".1]\n")) {
            Map<String, Properties> configurations = Map.of(
                    "moved", storage("moved", "5.31", "localAET", RetrievePeers.VIEWER_AET, "remoteAET", RetrievePeers.ARCHIVE_AET,
                            "remoteHost", "127.0.0.1", "remotePort", Integer.toString(peers.archivePort), "cacheDir", cache.toString(),
                            "patientUpdateCacheDir", dir.resolve("updates").toString()),
                    "unmoved", storage("unmoved", "5.23", "localAET", RetrievePeers.VIEWER_AET, "remoteAET", RetrievePeers.ARCHIVE_AET,
                            "remoteHost", "127.0.0.1", "remotePort", Integer.toString(ArchiveDatabase.freePort()),
                            "cacheDir", dir.resolve("cache2").toString(), "patientUpdateCacheDir", dir.resolve("updates2").toString(),
                            "timeout", "1500", "retryDelay", "100"),
                    "other", properties("type", "PacsOne", "id", "other"));
            SearchAPI search = load("SearchApi", configurations);
            ImageAPI image = load("ImageApi", configurations);

            assertThat(search.findStudy(S3, List.of(PATIENT_NAME.getTag()), extra("moved")).orElseThrow().getAttribute(PATIENT_NAME))
                    .isEqualTo("New^Name");
            // The update time is kept on disk, and the image is the copy retrieved again by C-MOVE.
            long updateTime = LocalDateTime.of(2025, 1, 1, 12, 0).atOffset(OffsetDateTime.now().getOffset()).toInstant().toEpochMilli();
            try (Stream<Path> files = Files.walk(dir.resolve("updates"))) {
                assertThat(files.filter(p -> p.endsWith("patTS")).map(PathUtils::getPathContent)).containsExactly(Long.toString(updateTime));
            }
            assertThat(PatientChanges.getUpdateTimes()).containsKey(S3 + "_moved");
            assertThat(image.getImagePath(S3, S3 + ".1", S3 + ".1.1", extra("moved"))).isEqualTo(copy);
            assertThat(Files.readString(copy, StandardCharsets.ISO_8859_1)).contains("New^Name");
            assertThat(copy.toFile().lastModified()).isGreaterThan(updateTime);
            // A patient without changes is served from the archive.
            search.findStudy(S1, List.of(), extra("moved"));
            assertThat(image.getImagePath(S1, SE11, SE11 + ".1", extra("moved"))).isEqualTo(archive.resolve("2024/0115/I111.dcm"));
            // An archive that cannot be reached: no copy comes in time.
            search.findStudy(S3, List.of(), extra("unmoved"));
            assertThatThrownBy(() -> image.getImagePath(S3, S3 + ".1", S3 + ".1.1", extra("unmoved"))).hasMessage("PACS query timed out");
        }
    }
}
