package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import static com.ellerel.gateway.sdk.common.PluginCalls.properties;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED;
import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.SESSION_ID;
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
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomOutputStream;
import org.hibernate.service.spi.ServiceException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plugin as the program's GatewayImpl does: the API classes are made by name with
 * their no-arg constructors, configured with every storage configuration (each takes those of its
 * type) and called with the storage id added to the ExtraParameters. The archive's database is a
 * real server started here (one subclass per database kind); its files lie in a temp folder.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class Dcm4chee2GatewayTest {
    static final String A = "1.2.826.0.1.3680043.10.543.1";
    static final String B = "1.2.826.0.1.3680043.10.543.2";
    static final String C = "1.2.826.0.1.3680043.10.543.3";
    static final String PACKAGE = "com.ellerel.pacs.gateway.plugin.dcm4chee2.";

    Path tmp;
    Dcm4chee2Database db;
    Map<String, Properties> configurations;
    SearchAPI search;
    ImageAPI image;

    abstract Dcm4chee2Database startDatabase(Path dir) throws Exception;

    /** Storage ids differ per database kind: the plugin keeps one instance per id. */
    abstract String id();

    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        tmp = dir;
        db = startDatabase(Files.createDirectories(tmp.resolve("db")));
        try (Connection connection = db.connect();
             PreparedStatement update = connection.prepareStatement("UPDATE instance SET inst_attrs = ? WHERE pk = 2")) {
            Attributes attributes = new Attributes();
            attributes.setString(Tag.NumberOfFrames, VR.IS, "3");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DicomOutputStream(bytes, UID.ExplicitVRLittleEndian).writeDataset(null, attributes);
            update.setBytes(1, bytes.toByteArray());
            update.executeUpdate();
        }
        Path archive = tmp.resolve("storage/archive");
        writeDicom(archive.resolve("2021/3/4/10/A1/0001"), A, A + ".1", A + ".1.1", "Doe^John", "P001");
        writeDicom(archive.resolve("2021/3/4/10/A1/0002"), A, A + ".1", A + ".1.2", "Doe^John", "P001");
        writeDicom(tmp.resolve("archive2/2021/3/4/10/A1/0001"), A, A + ".1", A + ".1.1", "Doe^John", "P001");
        writeDicom(tmp.resolve("archive2/2021/3/4/sr files/0001"), A, A + ".2", A + ".2.1", "Doe^John", "P001");
        writeDicom(archive.resolve("2023/1/15/9/C1/0001"), C, C + ".1", C + ".1.1", "Smith^Anna", "P002");
        writeDicom(archive.resolve("2023/1/15/9/C1/0002"), C, C + ".1", C + ".1.2", "Smith^Anna", "P002");
        configurations = Map.of(
                "0", storage(id(), "studyStructureCountersEnabled", "true"),
                "1", storage(id() + "-plain", "dicomPersonName", "false", "addPatientBirthDateToDescription", "true"),
                "2", storage(id() + "-bad", "password", "wrong"),
                "3", properties("type", "Orthanc", "id", id() + "-orthanc", "url", "http://127.0.0.1:1"));
        search = load("SearchApi", configurations);
        image = load("ImageApi", configurations);
    }

    @AfterAll
    void stop() throws Exception {
        if (db != null) {
            db.close();
        }
    }

    Properties storage(String id, String... more) {
        Properties properties = properties("type", "Dcm4chee2", "id", id, "url", db.url(), "username", Dcm4chee2Database.USER,
                "password", Dcm4chee2Database.PASSWORD, "defaultStoragePath", tmp.resolve("storage").toString(),
                "mappedStorageLocations", "/dcm4chee/archive2=" + tmp.resolve("archive2"), "retryDelay", "10");
        properties.putAll(properties(more));
        return properties;
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseAPI> T load(String name, Map<String, Properties> configurations) throws Exception {
        T api = (T) Class.forName(PACKAGE + name).getDeclaredConstructor().newInstance();
        api.configure(configurations);
        return api;
    }

    static void writeDicom(Path file, String study, String series, String instance, String name, String patientId) throws Exception {
        Files.createDirectories(file.getParent());
        Attributes attributes = new Attributes();
        attributes.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.7");
        attributes.setString(Tag.SOPInstanceUID, VR.UI, instance);
        attributes.setString(Tag.Modality, VR.CS, "OT");
        attributes.setString(Tag.PatientName, VR.PN, name);
        attributes.setString(Tag.PatientID, VR.LO, patientId);
        attributes.setString(Tag.StudyInstanceUID, VR.UI, study);
        attributes.setString(Tag.SeriesInstanceUID, VR.UI, series);
        try (DicomOutputStream out = new DicomOutputStream(file.toFile())) {
            out.writeDataset(attributes.createFileMetaInformation(UID.ExplicitVRLittleEndian), attributes);
        }
    }

    List<String> uids(Map<Tags, Object> filters) {
        SearchAPI.Query.Builder query = new SearchAPI.Query.Builder();
        filters.forEach(query::withFilter);
        return search.findStudies(query.build(), extra(id())).stream().map(Study::getUid).toList();
    }

    @Test
    void findStudiesFiltersByTheQuery() {
        assertThat(uids(Map.of())).containsExactly(C, B, A);
        assertThat(uids(Map.of(PATIENT_NAME, "doe"))).containsExactly(B, A);
        assertThat(uids(Map.of(PATIENT_NAME, "Anna^Smith"))).containsExactly(C);
        assertThat(uids(Map.of(PATIENT_NAME, "Doe^John", STRICT_PATIENT_NAME, true))).containsExactly(B, A);
        assertThat(uids(Map.of(PATIENT_ID, "p00"))).containsExactly(C, B, A);
        assertThat(uids(Map.of(PATIENT_ID, "P00", STRICT_PATIENT_ID, true))).isEmpty();
        assertThat(uids(Map.of(PATIENT_ID, "P002", STRICT_PATIENT_ID, true))).containsExactly(C);
        assertThat(uids(Map.of(STUDY_DATE, "20210101-20221231"))).containsExactly(B, A);
        assertThat(uids(Map.of(STUDY_DATE, "20220601"))).containsExactly(B);
        assertThat(uids(Map.of(STUDY_DATE, "20220602-"))).containsExactly(C);
        assertThat(uids(Map.of(STUDY_DATE, "-20210304"))).containsExactly(A);
        assertThat(uids(Map.of(MODALITY, "CT"))).containsExactly(C, A);
        assertThat(uids(Map.of(MODALITIES_IN_STUDY, "MR\\SR"))).containsExactly(B, A);
        assertThat(uids(Map.of(ACCESSION_NUMBER, "acc003"))).containsExactly(C);
        assertThat(uids(Map.of(ACCESSION_NUMBER, "ACC00", STRICT_ACCESSION_NUMBER, true))).isEmpty();
        assertThat(uids(Map.of(STUDY_INSTANCE_UID, A))).containsExactly(A);
        assertThat(uids(Map.of(SERIES_INSTANCE_UID, C + ".1"))).containsExactly(C);
        assertThat(uids(Map.of(SOURCE_AE_TITLE, "works", STUDY_DESCRIPTION, "chest*"))).containsExactly(A);
        assertThat(uids(Map.of(PATIENT_NAME, "doe", MODALITY, "MR"))).containsExactly(B);
    }

    @Test
    void findStudiesGivesTheStudyColumns() {
        Study a = search.findStudies(null, extra(id())).stream().filter(s -> A.equals(s.getUid())).findFirst().orElseThrow();
        assertThat(a.getAttribute(STUDY_DATE)).isEqualTo("2021-03-04");
        assertThat(a.getAttribute(STUDY_TIME)).isEqualTo("10:11:12");
        assertThat(a.getAttribute(STUDY_RECEIVED_DATE)).isEqualTo("2021-03-04 11:00:00");
        assertThat(a.getAttribute(MODALITIES_IN_STUDY)).isEqualTo("CT, SR");
        assertThat(a.getAttribute(STUDY_ID)).isEqualTo("S1");
        assertThat(a.getAttribute(REFERRING_PHYSICIAN_NAME)).isEqualTo("House^Gregory");
        assertThat(a.getAttribute(PATIENT_NAME)).isEqualTo("Doe^John");
        assertThat(a.getAttribute(PATIENT_BIRTH_DATE)).isEqualTo("1970-01-02");
        // one row per source AE title of the study's series, joined
        assertThat(a.getAttribute(SOURCE_AE_TITLE, String.class).split(", ")).containsExactlyInAnyOrder("CTSCAN", "WORKST");

        Study c = search.findStudies(null, extra(id() + "-plain")).stream().filter(s -> C.equals(s.getUid())).findFirst().orElseThrow();
        assertThat(c.getAttribute(PATIENT_NAME)).isEqualTo("Smith Anna SMITH ANNA");
        assertThat(c.getAttribute(STUDY_DESCRIPTION)).isEqualTo("1985-12-24 Abdomen CT");
    }

    @Test
    void findStudyGivesSeriesAndImagesInOrder() {
        Study study = search.findStudy(A, List.of(), extra(id())).orElseThrow();
        assertThat(study.getAttribute(PATIENT_NAME)).isEqualTo("Doe^John");
        assertThat(study.getAttribute(MODALITY)).isEqualTo("CT, SR");
        assertThat(study.getAttribute(ACCESSION_NUMBER)).isEqualTo("ACC001");
        assertThat(study.getSeries()).extracting(Series::getUid).containsExactly(A + ".2", A + ".1");
        Series report = study.getSeries().iterator().next();
        assertThat(report.getAttribute(SERIES_NUMBER)).isEqualTo("0");
        Series ct = study.getSeries().stream().skip(1).findFirst().orElseThrow();
        assertThat(ct.getImages()).extracting(Image::getUid).containsExactly(A + ".1.1", A + ".1.2");
        assertThat(ct.getImages()).extracting(i -> i.getAttribute(NUMBER_OF_FRAMES)).containsExactly("0", "3");
        assertThat(ct.getImages()).extracting(i -> i.getAttribute(TRANSFER_SYNTAX_UID))
                .containsExactly("1.2.840.10008.1.2.1", "1.2.840.10008.1.2.4.70");

        SearchAPI.Query byUid = new SearchAPI.Query.Builder().withFilter(STUDY_INSTANCE_UID, C).build();
        assertThat(search.findStudy(byUid, extra(id())).orElseThrow().getAttribute(PATIENT_ID)).isEqualTo("P002");
        assertThat(search.findStudyAttributes(A, extra(id()))).isEmpty();
    }

    @Test
    void studyCountersComeFromTheStudyRow() {
        List<Integer> counters = List.of(NUMBER_OF_STUDY_RELATED_INSTANCES.getTag(), NUMBER_OF_STUDY_RELATED_SERIES.getTag());
        Study full = search.findStudy(A, counters, extra(id())).orElseThrow();
        assertThat(full.getAttribute(NUMBER_OF_STUDY_RELATED_INSTANCES)).isEqualTo(3);
        assertThat(full.getSeries()).hasSize(2);

        Study countersOnly = search.findStudy(A, counters, extra(id(), NUMBER_OF_STUDY_RELATED, true)).orElseThrow();
        assertThat(countersOnly.getAttribute(NUMBER_OF_STUDY_RELATED_SERIES)).isEqualTo(2);
        assertThat(countersOnly.getSeries()).isEmpty();
    }

    @Test
    void imageComesFromTheFileSystemTheDatabaseNames() throws Exception {
        // instance 1 has a file on each file system: the newest file record (file system 2, mapped) wins
        assertThat(image.getImagePath(A, A + ".1", A + ".1.1", extra(id()))).isEqualTo(tmp.resolve("archive2/2021/3/4/10/A1/0001"));
        assertThat(image.getImagePath(A, A + ".1", A + ".1.2", extra(id()))).isEqualTo(tmp.resolve("storage/archive/2021/3/4/10/A1/0002"));
        assertThat(image.getImagePath(A, A + ".2", A + ".2.1", extra(id()))).isEqualTo(tmp.resolve("archive2/2021/3/4/sr files/0001"));
        try (InputStream in = image.getImageInputStream(C, C + ".1", C + ".1.2", extra(id(), SESSION_ID, "s1"))) {
            assertThat(in.readAllBytes()).isEqualTo(Files.readAllBytes(tmp.resolve("storage/archive/2023/1/15/9/C1/0002")));
        }
    }

    @Test
    void errorsAreTheOnesTheCodeGives() {
        assertThat(search.isAcceptableStorageId(id())).isTrue();
        assertThat(search.isAcceptableStorageId(id() + "-orthanc")).isFalse();
        // a wrong password fails the first use, when the plugin builds its connection pool
        assertThatThrownBy(() -> search.findStudies(null, extra(id() + "-bad")))
                .isInstanceOf(ServiceException.class).hasMessageContaining("Failed to initialize pool");
        assertThatThrownBy(() -> uids(Map.of(STUDY_DATE, "2021-03-04")))
                .isInstanceOf(Dcm4chee2PluginException.class).hasMessage("DAO exception");

        assertThat(search.findStudy("1.2.3.404", List.of(), extra(id()))).isEmpty();
        assertThatThrownBy(() -> search.findStudy("", List.of(), extra(id()))).hasMessage("Invalid study UID");
        assertThatThrownBy(() -> image.getImagePath(A, A + ".1", "1.2.3.404", extra(id()))).hasMessage("SOP instance not found");
        assertThatThrownBy(() -> image.getImagePath("1.2.3.404", "1.2.3", "1.2.3.4", extra(id()))).hasMessage("SOP instance not found");
        assertThatThrownBy(() -> image.getImagePath(A, "-1", A + ".1.1", extra(id()))).hasMessage("Invalid UID");
        // study B's file record points at a file that is not on disk
        assertThatThrownBy(() -> image.getImagePath(B, B + ".1", B + ".1.1", extra(id()))).hasMessage("SOP instance file not found");
        assertThatThrownBy(() -> image.getImageInputStream(B, B + ".1", B + ".1.1", extra(id())))
                .hasMessage("Failed to read SOP instance file content");
    }
}
