package com.ellerel.pacs.gateway.plugin.filesystem;

import static com.ellerel.gateway.sdk.common.PluginCalls.properties;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static com.ellerel.gateway.sdk.common.model.Tags.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plugin as the program's GatewayImpl does: API classes made by name with their no-arg
 * constructors, configured with every storage configuration (each takes those of its type) and
 * called with the storage id in the extra parameters. The DICOM files are made here with dcmtk's
 * dump2dcm, the DICOMDIR with dcmmkdir.
 */
class FileSystemGatewayTest {
    static final Tags[] ALL = {STUDY_INSTANCE_UID, PATIENT_NAME, PATIENT_ID, PATIENT_BIRTH_DATE, PATIENT_SEX, STUDY_DATE,
            STUDY_TIME, ACCESSION_NUMBER, STUDY_DESCRIPTION, SOURCE_AE_TITLE, MODALITY, SERIES_INSTANCE_UID, SERIES_NUMBER,
            SOP_INSTANCE_UID, INSTANCE_NUMBER, SOP_CLASS_UID, TRANSFER_SYNTAX_UID};

    @TempDir
    static Path root;
    static SearchAPI search;
    static ImageAPI image;

    @BeforeAll
    static void start() throws Exception {
        Assumptions.assumeTrue(Stream.of("dump2dcm", "dcmmkdir").allMatch(tool -> Stream.of(System.getenv("PATH")
                .split(File.pathSeparator)).anyMatch(dir -> new File(dir, tool).canExecute())), "dcmtk is not installed");
        dicom("p1/b", "1.2.9.1", "1.2.9.1.1", "1.2.9.1.1.2", "CT", 2, 1, "DOE^JOHN^^", "P1");
        dicom("p1/a", "1.2.9.1", "1.2.9.1.1", "1.2.9.1.1.1", "CT", 2, 3, "DOE^JOHN^^", "P1");
        dicom("p1/c", "1.2.9.1", "1.2.9.1.2", "1.2.9.1.2.1", "MR", 1, 1, "DOE^JOHN^^", "P1");
        Files.writeString(root.resolve("p1/notes.txt"), "not DICOM");
        dicom("p2/a", "1.2.9.2", "1.2.9.2.1", "1.2.9.2.1.1", "MR", 1, 1, "ROE^RICHARD", "P2");
        dicom("nested/deep/a", "1.2.9.4", "1.2.9.4.1", "1.2.9.4.1.1", "CT", 1, 1, "NEST", "P4");
        dicom("cd/DATA/IMG1", "1.2.9.3", "1.2.9.3.1", "1.2.9.3.1.1", "CT", 1, 1, "CD^PATIENT", "P3");
        dicom("cd/DATA/IMG2", "1.2.9.3", "1.2.9.3.1", "1.2.9.3.1.2", "CT", 1, 2, "CD^PATIENT", "P3");
        run(root.resolve("cd"), "dcmmkdir", "-q", "+r", "DATA");
        Map<String, Properties> configurations = Map.of(
                "0", storage("fs", "ignoreUnparseable", "true", "useDicomdirForStruct", "true", "maxDepth", "1"),
                "1", storage("fs-strict"),
                "2", properties("type", "Orthanc", "id", "orthanc", "rootDirectory", root.toString()));
        search = load("SearchApi", configurations);
        image = load("ImageApi", configurations);
    }

    static void dicom(String file, String study, String series, String sop, String modality, int seriesNumber,
                      int instanceNumber, String name, String patientId) throws Exception {
        Path path = root.resolve(file);
        Files.createDirectories(path.getParent());
        Path dump = Files.createTempFile(root, "dump", ".txt");
        Files.writeString(dump, String.join("\n", "(0002,0002) UI =CTImageStorage", "(0002,0003) UI [" + sop + "]",
                "(0002,0010) UI =LittleEndianExplicit", "(0002,0016) AE [SCANNER]", "(0008,0016) UI =CTImageStorage",
                "(0008,0018) UI [" + sop + "]", "(0008,0020) DA [20240105]", "(0008,0030) TM [101530]",
                "(0008,0050) SH [ACC-" + patientId + "]", "(0008,0060) CS [" + modality + "]", "(0008,1030) LO [HEAD]",
                "(0010,0010) PN [" + name + "]", "(0010,0020) LO [" + patientId + "]", "(0010,0030) DA [19700102]",
                "(0010,0040) CS [M]", "(0020,000d) UI [" + study + "]", "(0020,000e) UI [" + series + "]",
                "(0020,0010) SH [S1]", "(0020,0011) IS [" + seriesNumber + "]", "(0020,0013) IS [" + instanceNumber + "]",
                "(0028,0002) US 1", "(0028,0004) CS [MONOCHROME2]", "(0028,0010) US 1", "(0028,0011) US 1",
                "(0028,0100) US 16", "(0028,0101) US 12", "(0028,0102) US 11", "(0028,0103) US 0", "(7fe0,0010) OW 0001"));
        run(root, "dump2dcm", "+Fu", dump.toString(), path.toString());
        Files.delete(dump);
    }

    static void run(Path dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
        assertThat(process.waitFor()).as(String.join(" ", command)).isZero();
    }

    static Properties storage(String id, String... more) {
        Properties properties = properties("type", "FileSystem", "id", id, "rootDirectory", root.toString(),
                "timeout", "1", "retryDelay", "10");
        properties.putAll(properties(more));
        return properties;
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseAPI> T load(String name, Map<String, Properties> configurations) throws Exception {
        T api = (T) Class.forName("com.ellerel.pacs.gateway.plugin.filesystem." + name).getDeclaredConstructor().newInstance();
        api.configure(configurations);
        return api;
    }

    static SearchAPI.Query query(Tags filter, Object value, Tags... fields) {
        SearchAPI.Query.Builder builder = new SearchAPI.Query.Builder().withFilter(filter, value);
        Stream.of(fields).forEach(builder::withField);
        return builder.build();
    }

    static List<Study> find(String storageId, Tags filter, Object value, Tags... fields) {
        return List.copyOf(search.findStudies(query(filter, value, fields), extra(storageId)));
    }

    static List<String> uids(Collection<? extends Element> elements) {
        return elements.stream().map(Element::getUid).toList();
    }

    @Test
    void gatewayTakesOnlyItsOwnStorages() throws Exception {
        assertThat(search.isAcceptableStorageId("fs")).isTrue();
        assertThat(image.isAcceptableStorageId("fs-strict")).isTrue();
        assertThat(search.isAcceptableStorageId("orthanc")).isFalse();
        assertThat(image.isAcceptableStorageId("orthanc")).isFalse();
        assertThatThrownBy(() -> load("SearchApi", Map.of("0", storage("bad", "forwardApiEnabled", "true"))))
                .isInstanceOf(IllegalStateException.class).hasMessageContaining("forwardApiEnabled=true not supported by storage 'bad'");
        SearchAPI negative = load("SearchApi", Map.of("0", storage("negative", "maxDepth", "-1")));
        assertThatThrownBy(() -> negative.findStudies(query(PATH_TO_STUDY, "p2"), extra("negative")))
                .isInstanceOf(PluginException.class).hasMessage("'maxDepth' in plugin configuration must be >= 0");
    }

    @Test
    void searchByPathScansAFolderAndSkipsNonDicomFiles() {
        List<Study> studies = find("fs", PATH_TO_STUDY, "p1", ALL);

        assertThat(uids(studies)).containsExactly("1.2.9.1");
        Study study = studies.get(0);
        assertThat(study.getAttribute(PATIENT_NAME)).isEqualTo("DOE JOHN");
        assertThat(study.getAttribute(PATIENT_ID)).isEqualTo("P1");
        assertThat(study.getAttribute(PATIENT_BIRTH_DATE)).isEqualTo("1970-01-02");
        assertThat(study.getAttribute(STUDY_DATE)).isEqualTo("2024-01-05");
        assertThat(study.getAttribute(STUDY_TIME)).isEqualTo("10:15:30");
        assertThat(study.getAttribute(ACCESSION_NUMBER)).isEqualTo("ACC-P1");
        assertThat(study.getAttribute(SOURCE_AE_TITLE)).isEqualTo("SCANNER");
        // modalities in series-number order, series sorted by number, images by instance number
        assertThat(study.getAttribute(MODALITY)).isEqualTo("MR,CT");
        assertThat(uids(study.getSeries())).containsExactly("1.2.9.1.2", "1.2.9.1.1");
        Series ct = study.getSeries("1.2.9.1.1");
        assertThat(ct.getAttribute(SERIES_NUMBER)).isEqualTo(2);
        assertThat(uids(ct.getImages())).containsExactly("1.2.9.1.1.2", "1.2.9.1.1.1");
        Image first = ct.getImage("1.2.9.1.1.2");
        assertThat(first.getAttribute(SOP_CLASS_UID)).isEqualTo("1.2.840.10008.5.1.4.1.1.2");
        assertThat(first.getAttribute(TRANSFER_SYNTAX_UID)).isEqualTo("1.2.840.10008.1.2.1");

        // the fields asked for set the depth of the answer
        assertThat(find("fs", PATH_TO_STUDY, "p1", STUDY_INSTANCE_UID).get(0).getSeries()).isEmpty();
        // a storage that does not ignore unparseable files fails on the text file
        assertThatThrownBy(() -> find("fs-strict", PATH_TO_STUDY, "p1"))
                .isInstanceOf(PluginException.class).hasMessage("Failed to parse DICOM file");
    }

    @Test
    void searchByStudyUidFindsOnlyStudiesAlreadyRead() {
        assertThat(find("fs-strict", STUDY_INSTANCE_UID, "1.2.9.2")).isEmpty();
        find("fs-strict", PATH_TO_STUDY, "p2");

        assertThat(uids(find("fs-strict", STUDY_INSTANCE_UID, "1.2.9.2", STUDY_INSTANCE_UID))).containsExactly("1.2.9.2");
        Study study = search.findStudy("1.2.9.2", List.of(PATIENT_ID.getTag()), extra("fs-strict")).orElseThrow();
        assertThat(study.getAttribute(PATIENT_ID)).isEqualTo("P2");
        assertThat(search.findStudy(query(PATH_TO_STUDY, "p2"), extra("fs-strict"))).map(Study::getUid).contains("1.2.9.2");
        // the plugin keeps the SDK's findStudyAttributes, which finds nothing
        assertThat(search.findStudyAttributes("1.2.9.2", extra("fs-strict"))).isEmpty();
        // an unknown study gives an empty result; an unusable UID is refused
        assertThat(search.findStudy("1.2.9.99", List.of(), extra("fs-strict"))).isEmpty();
        assertThatThrownBy(() -> search.findStudy("-1", List.of(), extra("fs-strict"))).hasMessage("Invalid study UID");
    }

    @Test
    void otherFiltersFindNothing() {
        find("fs", PATH_TO_STUDY, "p2");
        assertThat(find("fs", PATIENT_NAME, "ROE*")).isEmpty();
        assertThat(find("fs", PATIENT_ID, "P2")).isEmpty();
        assertThat(find("fs", MODALITY, "MR")).isEmpty();
        assertThat(find("fs", ACCESSION_NUMBER, "ACC-P2")).isEmpty();
        assertThat(find("fs", STUDY_DATE, "20240101-20240131")).isEmpty();
        assertThat(search.findStudies(new SearchAPI.Query(), extra("fs"))).isEmpty();
    }

    @Test
    void imagesOfAStudyReadAreServedFromTheirFiles() throws Exception {
        find("fs", PATH_TO_STUDY, "p2");
        Path file = root.resolve("p2/a");

        assertThat(image.getImagePath("1.2.9.2", "1.2.9.2.1", "1.2.9.2.1.1", extra("fs"))).isEqualTo(file);
        try (InputStream in = image.getImageInputStream("1.2.9.2", "1.2.9.2.1", "1.2.9.2.1.1", extra("fs"))) {
            assertThat(in.readAllBytes()).isEqualTo(Files.readAllBytes(file));
        }
        assertThat(image.getImageAttributes("1.2.9.2", "1.2.9.2.1", "1.2.9.2.1.1", extra("fs")).size()).isEqualTo(Files.size(file));

        assertThatThrownBy(() -> image.getImagePath("1.2.9.2", "1.2.9.2.1", "1.2.9.2.1.9", extra("fs")))
                .isInstanceOf(PluginException.class).hasMessage("The DICOM file has not been parsed yet");
        assertThatThrownBy(() -> image.getImagePath("1.2.9.2", "", "1.2.9.2.1.1", extra("fs"))).hasMessage("Invalid UID");
    }

    @Test
    void dicomdirIsReadWhenConfiguredAndItsFolderIsScannedAsFiles() throws Exception {
        Study study = find("fs", PATH_TO_STUDY, "cd/DICOMDIR", ALL).get(0);

        assertThat(study.getUid()).isEqualTo("1.2.9.3");
        assertThat(study.getAttribute(PATIENT_NAME)).isEqualTo("CD PATIENT");
        Series series = study.getSeries("1.2.9.3.1");
        assertThat(uids(series.getImages())).containsExactly("1.2.9.3.1.1", "1.2.9.3.1.2");
        assertThat(series.getImage("1.2.9.3.1.2").getAttribute(SOP_CLASS_UID)).isEqualTo("1.2.840.10008.5.1.4.1.1.2");
        assertThat(image.getImagePath("1.2.9.3", "1.2.9.3.1", "1.2.9.3.1.2", extra("fs"))).isEqualTo(root.resolve("cd/DATA/IMG2"));

        // the folder itself is scanned file by file (the DICOMDIR skipped); the same study read
        // again under another path gets a version suffix on its UIDs
        Study again = find("fs", PATH_TO_STUDY, "cd", ALL).get(0);
        assertThat(again.getUid()).isEqualTo("1.2.9.3!1");
        assertThat(uids(again.getSeries("1.2.9.3.1!1").getImages())).containsExactly("1.2.9.3.1.1!1", "1.2.9.3.1.2!1");
        assertThat(image.getImagePath("1.2.9.3!1", "1.2.9.3.1!1", "1.2.9.3.1.1!1", extra("fs"))).isEqualTo(root.resolve("cd/DATA/IMG1"));

        assertThatThrownBy(() -> find("fs-strict", PATH_TO_STUDY, "cd/DICOMDIR")).hasMessage("Unsupported file (DICOMDIR)");
    }

    @Test
    void filesAddedLaterAreFoundByTheNextSearch() throws Exception {
        dicom("later/a", "1.2.9.5", "1.2.9.5.1", "1.2.9.5.1.1", "CT", 1, 1, "LATE", "P5");
        assertThat(uids(find("fs", PATH_TO_STUDY, "later", ALL).get(0).getSeries("1.2.9.5.1").getImages())).hasSize(1);

        dicom("later/b", "1.2.9.5", "1.2.9.5.1", "1.2.9.5.1.2", "CT", 1, 2, "LATE", "P5");
        assertThat(uids(find("fs", PATH_TO_STUDY, "later", ALL).get(0).getSeries("1.2.9.5.1").getImages()))
                .containsExactly("1.2.9.5.1.1", "1.2.9.5.1.2");
        assertThat(image.getImagePath("1.2.9.5", "1.2.9.5.1", "1.2.9.5.1.2", extra("fs"))).isEqualTo(root.resolve("later/b"));
    }

    @Test
    void pathsAreResolvedInsideTheRootAndToTheConfiguredDepth() {
        assertThat(uids(find("fs", PATH_TO_STUDY, "nested"))).containsExactly("1.2.9.4");
        assertThatThrownBy(() -> find("fs-strict", PATH_TO_STUDY, "nested")).hasMessage("No DICOM files found");
        assertThatThrownBy(() -> find("fs", PATH_TO_STUDY, "missing")).hasMessage("File or directory not found");
        assertThatThrownBy(() -> find("fs", PATH_TO_STUDY, "../x"))
                .hasMessage("Paths outside rootDirectory are not allowed when rootDirectory is configured");
        assertThatThrownBy(() -> find("fs", PATH_TO_STUDY, root.resolve("p2").toString()))
                .hasMessage("Absolute paths are not allowed when rootDirectory is configured");
    }
}
