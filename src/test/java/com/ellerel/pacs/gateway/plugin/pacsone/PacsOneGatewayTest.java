package com.ellerel.pacs.gateway.plugin.pacsone;

import static com.ellerel.gateway.sdk.common.PluginCalls.properties;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static com.ellerel.gateway.sdk.common.PluginCalls.query;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.PACSONE_USER_FIRST_NAME;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.PACSONE_USER_LAST_NAME;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.PACSONE_VIEW_ONLY_PUBLIC;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.SESSION_ID;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.USERNAME;
import static com.ellerel.gateway.sdk.common.model.Tags.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;

/**
 * Drives the plugin as the program's GatewayImpl does: the API classes are made by name with their
 * no-arg constructors, configured with every storage configuration (each takes those of its
 * type) and called with the storage id in the ExtraParameters. The PacsOne database is a MariaDB
 * server started here; S3 is an s3rver.
 */
class PacsOneGatewayTest {
    static final String A = "1.2.3.1";
    static final String B = "1.2.3.2";
    static final String C = "1.2.3.3";
    static final String PACKAGE = "com.ellerel.pacs.gateway.plugin.pacsone.";

    @TempDir
    static Path tmp;
    static PacsOneDatabase db;
    static SearchAPI search;
    static ImageAPI image;
    static ForwardAPI forward;

    @BeforeAll
    static void start() throws Exception {
        db = PacsOneDatabase.start(tmp.resolve("db"));
        for (String study : List.of(A, B, C)) {
            Files.createDirectories(tmp.resolve("archive").resolve(study));
            Files.writeString(tmp.resolve("archive").resolve(study).resolve("1.dcm"), "DICM " + study);
        }
        Map<String, Properties> configurations = Map.of(
                "0", storage("pacsone", "forwardApiEnabled", "true", "studyStructureCountersEnabled", "true"),
                "1", storage("pacsone-opt", "optimized", "true", "strictUserAetIsEnabled", "true", "strictGroupAetIsEnabled", "true"),
                "2", storage("pacsone-ct", "strictFilterByAETs", "CT_SCANNER", "useModalityAggregation", "false"),
                "3", storage("pacsone-down", "url", "jdbc:mariadb://127.0.0.1:" + PacsOneDatabase.freePort() + "/pacsone",
                        "forwardApiEnabled", "true"),
                "4", properties("type", "Orthanc", "id", "orthanc", "url", "http://127.0.0.1:1"));
        search = load("SearchApi", configurations);
        image = load("ImageApi", configurations);
        forward = load("ForwardApi", configurations);
    }

    @AfterAll
    static void stop() throws Exception {
        if (db != null) {
            db.close();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseAPI> T load(String name, Map<String, Properties> configurations) throws Exception {
        T api = (T) Class.forName(PACKAGE + name).getDeclaredConstructor().newInstance();
        api.configure(configurations);
        return api;
    }

    static Properties storage(String id, String... more) {
        Properties properties = properties("type", "PacsOne", "id", id, "url", db.url(), "username", PacsOneDatabase.USER,
                "password", PacsOneDatabase.PASSWORD, "mappedStorageLocation", "/pacsone/archive=" + tmp.resolve("archive"));
        properties.putAll(properties(more));
        return properties;
    }

    static List<String> uids(String storageId, Map<Tags, Object> filters, Object... extra) {
        return search.findStudies(query(filters, STUDY_INSTANCE_UID), extra(storageId, extra)).stream().map(Study::getUid).toList();
    }

    static Set<String> modalities(Object value) {
        return Arrays.stream(value.toString().split(", ")).collect(Collectors.toSet());
    }

    static byte[] read(InputStream in) throws Exception {
        try (in) {
            return in.readAllBytes();
        }
    }

    @Test
    void gatewayTakesOnlyItsOwnStorages() {
        for (String id : List.of("pacsone", "pacsone-opt", "pacsone-ct", "pacsone-down")) {
            assertThat(search.isAcceptableStorageId(id)).isTrue();
            assertThat(image.isAcceptableStorageId(id)).isTrue();
        }
        assertThat(search.isAcceptableStorageId("orthanc")).isFalse();
        assertThat(image.isAcceptableStorageId("orthanc")).isFalse();
        assertThat(forward.isAcceptableStorageId("pacsone")).isTrue();
        assertThat(forward.isAcceptableStorageId("pacsone-opt")).isFalse();
    }

    @Test
    void findStudiesWithTheRegularBuilder() {
        List<Study> studies = List.copyOf(search.findStudies(query(Map.of(PATIENT_NAME, "doe"), STUDY_INSTANCE_UID, PATIENT_NAME,
                PATIENT_ID, PATIENT_BIRTH_DATE, STUDY_DATE, STUDY_TIME, MODALITY, ACCESSION_NUMBER, STUDY_DESCRIPTION,
                SOURCE_AE_TITLE, REFERRING_PHYSICIAN_NAME, STUDY_ID), extra("pacsone")));

        // newest first
        assertThat(studies).extracting(Study::getUid).containsExactly(B, A);
        Study a = studies.get(1);
        assertThat(a.getAttribute(PATIENT_NAME)).isEqualTo("DOE^JANE^^^");
        assertThat(a.getAttribute(PATIENT_ID)).isEqualTo("P1");
        assertThat(a.getAttribute(PATIENT_BIRTH_DATE)).isEqualTo("1970-01-02");
        assertThat(a.getAttribute(STUDY_DATE)).isEqualTo("2024-01-05");
        assertThat(a.getAttribute(STUDY_TIME)).isEqualTo("101500");
        assertThat(modalities(a.getAttribute(MODALITY))).containsExactlyInAnyOrder("CT", "SR");
        assertThat(a.getAttribute(ACCESSION_NUMBER)).isEqualTo("ACC-001");
        assertThat(a.getAttribute(STUDY_DESCRIPTION)).isEqualTo("CT CHEST");
        assertThat(a.getAttribute(SOURCE_AE_TITLE)).isEqualTo("CT_SCANNER");
        assertThat(a.getAttribute(REFERRING_PHYSICIAN_NAME)).isEqualTo("SMITH^ANNA");
        assertThat(a.getAttribute(STUDY_ID)).isEqualTo("S1");
    }

    @Test
    void findStudiesWithTheOptimisedBuilder() {
        // newest first; modality comes from the study's own list
        List<Study> studies = List.copyOf(search.findStudies(query(Map.of(PATIENT_ID, "P"), STUDY_INSTANCE_UID, MODALITY),
                extra("pacsone-opt")));
        assertThat(studies).extracting(Study::getUid).containsExactly(C, B, A);
        assertThat(modalities(studies.get(2).getAttribute(MODALITY))).containsExactlyInAnyOrder("CT", "SR");

        assertThat(uids("pacsone-opt", Map.of(MODALITY, "MR"))).containsExactly(B);
        assertThat(uids("pacsone-opt", Map.of(PATIENT_NAME, "ro^ri"))).containsExactly(C);
        assertThat(uids("pacsone-opt", Map.of(ACCESSION_NUMBER, "ACC-00", SOURCE_AE_TITLE, "CT_SCANNER"))).containsExactly(C, A);
    }

    @Test
    void filtersNarrowTheStudies() {
        assertThat(uids("pacsone", Map.of(STUDY_DATE, "20240201-"))).containsExactly(C, B);
        assertThat(uids("pacsone", Map.of(STUDY_DATE, "-20240131"))).containsExactly(A);
        assertThat(uids("pacsone", Map.of(STUDY_DATE, "20240210-20240210"))).containsExactly(B);
        assertThat(uids("pacsone", Map.of(ACCESSION_NUMBER, "acc-00"))).containsExactly(C, B, A);
        assertThat(uids("pacsone", Map.of(ACCESSION_NUMBER, "ACC-00", STRICT_ACCESSION_NUMBER, true))).isEmpty();
        assertThat(uids("pacsone", Map.of(PATIENT_ID, "P2", STRICT_PATIENT_ID, true))).containsExactly(C);
        assertThat(uids("pacsone", Map.of(MODALITY, "SR\\MR"))).containsExactly(B, A);
        assertThat(uids("pacsone", Map.of(SERIES_DESCRIPTION, "portal"))).containsExactly(C);
        assertThat(uids("pacsone", Map.of(SOP_INSTANCE_UID, "1.2.3.2.1.1"))).containsExactly(B);
        // a filter the plugin can't apply, or only ignored ones: no query at all
        assertThat(uids("pacsone", Map.of(PATIENT_SEX, "F"))).isEmpty();
        assertThat(uids("pacsone", Map.of(NON_DICOM_FOLDER_STUDY_UID, "x"))).isEmpty();
        // a bad date is refused
        assertThatThrownBy(() -> uids("pacsone", Map.of(STUDY_DATE, "2024-01-05")))
                .isInstanceOf(PacsOnePluginException.class);

        // a storage limited to some source AE titles; modality rows of one study are merged
        List<Study> ct = List.copyOf(search.findStudies(query(Map.of(), STUDY_INSTANCE_UID, MODALITY), extra("pacsone-ct")));
        assertThat(ct).extracting(Study::getUid).containsExactly(C, A);
        assertThat(modalities(ct.get(1).getAttribute(MODALITY))).containsExactlyInAnyOrder("CT", "SR");
    }

    @Test
    void privateStudiesAreShownOnlyToTheirPhysiciansAndAssignedUsers() {
        assertThat(uids("pacsone", Map.of(), PACSONE_VIEW_ONLY_PUBLIC, true)).containsExactly(C, A);
        assertThat(uids("pacsone", Map.of(), PACSONE_VIEW_ONLY_PUBLIC, true, PACSONE_USER_FIRST_NAME, "ANNA",
                PACSONE_USER_LAST_NAME, "SMITH")).containsExactly(C, B, A);
        // B's source AE is assigned to the group of bob
        assertThat(uids("pacsone-opt", Map.of(), PACSONE_VIEW_ONLY_PUBLIC, true, USERNAME, "bob")).containsExactly(C, B, A);
        assertThat(uids("pacsone-opt", Map.of(), PACSONE_VIEW_ONLY_PUBLIC, true, USERNAME, "carol")).containsExactly(C, A);

        assertThatThrownBy(() -> search.findStudy(B, List.of(), extra("pacsone", PACSONE_VIEW_ONLY_PUBLIC, true)))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("Study not found");
        assertThat(search.findStudy(A, List.of(), extra("pacsone", PACSONE_VIEW_ONLY_PUBLIC, true))).isPresent();
        assertThatThrownBy(() -> image.getImagePath(B, B + ".1", B + ".1.1", extra("pacsone", PACSONE_VIEW_ONLY_PUBLIC, true)))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("SOP instance not found");
    }

    @Test
    void findStudyGivesItsStructure() {
        List<Integer> fields = Stream.of(PATIENT_NAME, MODALITY, SERIES_DESCRIPTION, SERIES_NUMBER, SOP_CLASS_UID,
                NUMBER_OF_FRAMES, NUMBER_OF_STUDY_RELATED_INSTANCES, NUMBER_OF_STUDY_RELATED_SERIES).map(Tags::getTag).toList();
        Study study = search.findStudy(A, fields, extra("pacsone")).orElseThrow();

        assertThat(study.getUid()).isEqualTo(A);
        assertThat(study.getAttribute(PATIENT_NAME)).isEqualTo("DOE^JANE^^^");
        assertThat(modalities(study.getAttribute(MODALITY))).containsExactlyInAnyOrder("CT", "SR");
        assertThat(study.getAttribute(NUMBER_OF_STUDY_RELATED_INSTANCES)).isEqualTo(3);
        assertThat(study.getAttribute(NUMBER_OF_STUDY_RELATED_SERIES)).isEqualTo(2);
        assertThat(study.getSeries()).extracting(Series::getUid).containsExactly(A + ".1", A + ".2");
        Series ct = study.getSeries(A + ".1");
        assertThat(ct.getAttribute(MODALITY)).isEqualTo("CT");
        assertThat(ct.getAttribute(SERIES_DESCRIPTION)).isEqualTo("Axial");
        assertThat(ct.getAttribute(SERIES_NUMBER)).isEqualTo(1);
        assertThat(ct.getImages()).hasSize(2);
        assertThat(ct.getImage(A + ".1.1").getAttribute(SOP_CLASS_UID)).isEqualTo("1.2.840.10008.5.1.4.1.1.2");
        assertThat(ct.getImage(A + ".1.1").getAttribute(NUMBER_OF_FRAMES)).isEqualTo(1);

        // counters only: no series are read
        Study counted = search.findStudy(A, fields, extra("pacsone", NUMBER_OF_STUDY_RELATED, true)).orElseThrow();
        assertThat(counted.getAttribute(NUMBER_OF_STUDY_RELATED_INSTANCES)).isEqualTo(3);
        assertThat(counted.getSeries()).isEmpty();

        assertThat(search.findStudy(query(Map.of(STUDY_INSTANCE_UID, C)), extra("pacsone-opt")).orElseThrow().getUid()).isEqualTo(C);
        // the plugin has no study attributes of its own: the SDK's empty answer
        assertThat(search.findStudyAttributes(A, extra("pacsone"))).isEmpty();
    }

    @Test
    void findStudyOfAnUnknownOrBadUid() {
        assertThat(search.findStudy("9.9.9", List.of(), extra("pacsone"))).isEmpty();
        assertThatThrownBy(() -> search.findStudy("-1", List.of(), extra("pacsone")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("Invalid study UID");
        assertThatThrownBy(() -> search.findStudy(query(Map.of()), extra("pacsone")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("Invalid study UID");
    }

    @Test
    void imageFromDisk() throws Exception {
        assertThat(read(image.getImageInputStream(A, A + ".1", A + ".1.1", extra("pacsone", SESSION_ID, "s1"))))
                .asString().isEqualTo("DICM " + A);
        // the database's path with the mapped prefix
        Path path = image.getImagePath(C, C + ".1", C + ".1.1", extra("pacsone-opt"));
        assertThat(path).isEqualTo(tmp.resolve("archive").resolve(C).resolve("1.dcm"));
        assertThat(image.getImageAttributes(C, C + ".1", C + ".1.1", extra("pacsone-opt")).size()).isEqualTo(("DICM " + C).length());
    }

    @Test
    void imageFromS3() throws Exception {
        Path s3rver = Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(dir -> Path.of(dir, "s3rver"))
                .filter(Files::isExecutable).findFirst().orElse(null);
        Assumptions.assumeTrue(s3rver != null, "s3rver is not installed (npm install -g s3rver@3.7.1)");
        int port = PacsOneDatabase.freePort();
        Path dir = Files.createDirectories(tmp.resolve("s3"));
        Process server = new ProcessBuilder(s3rver.toString(), "-d", dir.toString(), "-a", "127.0.0.1", "-p", Integer.toString(port),
                "--configure-bucket", "pacsone-bucket").redirectErrorStream(true).redirectOutput(tmp.resolve("s3rver.log").toFile()).start();
        String endpoint = "http://127.0.0.1:" + port;
        try (S3Client s3 = S3Client.builder().region(Region.US_EAST_1).endpointOverride(URI.create(endpoint)).forcePathStyle(true)
                .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
                .serviceConfiguration(S3Configuration.builder().chunkedEncodingEnabled(false).build())
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("S3RVER", "S3RVER"))).build();
             Connection connection = db.connect();
             PreparedStatement update = connection.prepareStatement("UPDATE amazons3bucket SET endpoint = ? WHERE bucket = ?")) {
            update.setString(1, endpoint);
            update.setString(2, "pacsone-bucket");
            update.executeUpdate();
            for (int i = 0; ; i++) {
                try {
                    s3.putObject(b -> b.bucket("pacsone-bucket").key(A + "/report.dcm"), RequestBody.fromString("DICM report"));
                    break;
                } catch (RuntimeException e) {
                    if (i > 100 || !server.isAlive()) {
                        throw e;
                    }
                    TimeUnit.MILLISECONDS.sleep(100);
                }
            }

            assertThat(read(image.getImageInputStream(A, A + ".2", A + ".2.1", extra("pacsone")))).asString().isEqualTo("DICM report");
        } finally {
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void missingOrUnknownInstances() {
        // the row is there, the file is not
        assertThatThrownBy(() -> image.getImagePath(A, A + ".1", A + ".1.2", extra("pacsone")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("SOP instance not found");
        assertThatThrownBy(() -> image.getImageInputStream(A, A + ".1", A + ".1.2", extra("pacsone")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("SOP instance not found")
                .hasCauseInstanceOf(FileNotFoundException.class);
        assertThatThrownBy(() -> image.getImageInputStream(A, A + ".1", "9.9.9", extra("pacsone")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("SOP instance not found");
        assertThatThrownBy(() -> image.getImagePath(A, "-1", A + ".1.1", extra("pacsone")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("Invalid UID");
    }

    @Test
    void unreachableDatabase() {
        assertThatThrownBy(() -> uids("pacsone-down", Map.of()))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("Failed to find studies");
        assertThatThrownBy(() -> search.findStudy(A, List.of(), extra("pacsone-down")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("Failed to find study");
        assertThatThrownBy(() -> image.getImageInputStream(A, A + ".1", A + ".1.1", extra("pacsone-down")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("Failed to get SOP instances");
        assertThatThrownBy(() -> forward.forward(A, "DEST", extra("pacsone-down")))
                .isInstanceOf(PacsOnePluginException.class).hasMessageStartingWith("Failed to create PACS-based forward job");
    }

    @Test
    void forwardWritesAJobForPacsOne() throws Exception {
        String studyJob = forward.forward(A, "DEST_AE", extra("pacsone"));
        String seriesJob = forward.forward(A, A + ".1", "DEST_AE", extra("pacsone"));
        String imageJob = forward.forward(A, A + ".1", A + ".1.1", "DEST_AE", extra("pacsone"));

        try (Connection connection = db.connect();
             PreparedStatement select = connection.prepareStatement(
                     "SELECT class, uuid, aetitle, type, status, username FROM dbjob WHERE id = ?");
             PreparedStatement update = connection.prepareStatement("UPDATE dbjob SET status = ? WHERE id = ?")) {
            for (String[] job : new String[][]{{studyJob, "study", A}, {seriesJob, "series", A + ".1"}, {imageJob, "image", A + ".1.1"}}) {
                select.setInt(1, Integer.parseInt(job[0]));
                try (ResultSet row = select.executeQuery()) {
                    assertThat(row.next()).isTrue();
                    assertThat(List.of(row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5),
                            row.getString(6))).containsExactly(job[1], job[2], "DEST_AE", "Forward", "submitted", PacsOneDatabase.USER);
                }
            }
            assertThat(forward.getForwardStatus(studyJob, extra("pacsone"))).isEqualTo(ForwardStatus.WORKING);
            for (Map.Entry<String, ForwardStatus> status : Map.of("processing", ForwardStatus.WORKING, "success", ForwardStatus.SUCCESS,
                    "warning", ForwardStatus.SUCCESS, "failed", ForwardStatus.ERROR, "paused", ForwardStatus.UNKNOWN).entrySet()) {
                update.setString(1, status.getKey());
                update.setInt(2, Integer.parseInt(studyJob));
                update.executeUpdate();
                assertThat(forward.getForwardStatus(studyJob, extra("pacsone"))).as(status.getKey()).isEqualTo(status.getValue());
            }
        }
        assertThat(forward.getForwardStatus("999999", extra("pacsone"))).isEqualTo(ForwardStatus.UNKNOWN);
        assertThatThrownBy(() -> forward.getForwardStatus("job-1", extra("pacsone"))).isInstanceOf(PacsOnePluginException.class);
        assertThatThrownBy(() -> forward.forward("-1", "DEST_AE", extra("pacsone")))
                .isInstanceOf(PacsOnePluginException.class).hasMessage("Invalid UID");
        assertThat(forward.getForwardDestinations(extra("pacsone"))).isEmpty();
    }
}
