package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.DocumentApiException;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.SearchApiException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The plugin as the program's gateway uses it: API classes built from their spring.factories
 * names, configured with every storage configuration, called with the storage id added.
 */
class NonDicomPluginTest {

    @TempDir
    static Path dir;
    static SearchAPI search;
    static DocumentAPI documents;
    static EventAPI events;
    static Path cache;

    static Properties storage(String id, String... extra) {
        Properties p = new Properties();
        p.put("id", id);
        p.put("type", "Filesystem-Non-Dicom");
        p.put("rootDirectory", dir.resolve("root").toString());
        p.put("cacheDirectory", cache.toString());
        for (int i = 0; i < extra.length; i += 2) {
            p.put(extra[i], extra[i + 1]);
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseAPI> T load(String name, Map<String, Properties> configurations) throws Exception {
        T api = (T) Class.forName(name).getDeclaredConstructor().newInstance();
        api.configure(configurations);
        return api;
    }

    @BeforeAll
    static void setUp() throws Exception {
        cache = dir.resolve("cache");
        Path study = Files.createDirectories(dir.resolve("root/patient1"));
        Files.writeString(study.resolve("study-patient.json"), "{\"patientId\":\"P1\",\"patientName\":\"Doe^Jane\","
                + "\"description\":\"Letters\",\"date\":\"2024-01-02\",\"time\":\"10:00:00\",\"sensitive\":false,"
                + "\"restricted\":true,\"dob\":\"1970-01-01\",\"gender\":\"F\"}");
        Files.writeString(study.resolve("a.pdf"), "%PDF-1.4");
        Files.write(study.resolve("b.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Files.writeString(study.resolve("c.xyz"), "?");
        Files.writeString(dir.resolve("types.txt"), " application/pdf \n");
        Map<String, Properties> configurations = Map.of("0", storage("plugin-docs"),
                "1", storage("pdf-only", "supportedMimeTypes", dir.resolve("types.txt").toString()),
                "2", storage("other", "type", "Orthanc"));
        search = load("com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.SearchApi", configurations);
        documents = load("com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.DocumentApi", configurations);
        events = load("com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.EventApi", configurations);
    }

    static ExtraParameters params(String storageId, String session) {
        ExtraParameters p = new ExtraParameters();
        p.addParameter(ExtraParameters.Parameter.SESSION_ID, session);
        p.addParameter(ExtraParameters.Parameter.STORAGE_ID, storageId);
        return p;
    }

    static Study find(String storageId, String session) {
        SearchAPI.Query query = new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, "patient1").build();
        List<Study> studies = List.copyOf(search.findStudies(query, params(storageId, session)));
        assertThat(studies).hasSize(1);
        return search.findStudy(studies.get(0).getUid(), List.of(), params(storageId, session)).orElseThrow();
    }

    static String content(Study study, String type) {
        return study.getSeries().stream().filter(s -> type.equals(s.getAttribute(Tags.CONTENT_TYPE)))
                .findFirst().map(Series::getUid).orElseThrow();
    }

    @Test
    void searchMapsFolderToStudyWithOneSeriesPerDocument() {
        assertThat(search.isAcceptableStorageId("plugin-docs")).isTrue();
        assertThat(search.isAcceptableStorageId("other")).isFalse();
        Study study = find("plugin-docs", "s1");
        assertThat(study.getAttribute(Tags.PATIENT_ID)).isEqualTo("P1");
        assertThat(study.getAttribute(Tags.PATIENT_NAME)).isEqualTo("Doe^Jane");
        assertThat(study.getAttribute(Tags.MODALITY)).isEqualTo("nonDicom");
        assertThat(study.getAttribute(Tags.STUDY_DATE)).isEqualTo("2024-01-02");
        assertThat(study.getAttribute(Tags.RESTRICTED)).isEqualTo(true);
        assertThat(study.getSeries()).extracting(s -> s.getAttribute(Tags.CONTENT_TYPE))
                .containsExactly("application/pdf", "image/png", null);
    }

    @Test
    void searchRules() {
        // A configured type list keeps only the listed documents.
        assertThat(find("pdf-only", "s2").getSeries()).extracting(s -> s.getAttribute(Tags.CONTENT_TYPE))
                .containsExactly("application/pdf");
        // A study uid not cached for this session is searched again.
        Study study = find("plugin-docs", "s3");
        assertThat(search.findStudy(study.getUid(), List.of(), params("plugin-docs", "s4"))).isPresent();
        // A folder outside the root is refused.
        SearchAPI.Query outside = new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, "../x").build();
        assertThatThrownBy(() -> search.findStudies(outside, params("plugin-docs", "s3")))
                .isInstanceOf(SearchApiException.class).hasMessageContaining("rootDirectory");
        assertThat(search.findStudy("not-an-id", List.of(), params("plugin-docs", "s3"))).isEmpty();
    }

    @Test
    void documentsAreServedByContentId() throws Exception {
        Study study = find("plugin-docs", "s5");
        String pdf = content(study, "application/pdf");
        String png = content(study, "image/png");
        ExtraParameters p = params("plugin-docs", "s5");
        assertThat(documents.getContentType(pdf, p)).isEqualTo("application/pdf");
        try (var in = documents.getDocumentInputStream(pdf, p)) {
            assertThat(in.readAllBytes()).asString().isEqualTo("%PDF-1.4");
        }
        DocumentAPI.Thumbnail thumbnail = documents.getDocumentThumbnail(png, p);
        assertThat(thumbnail.getContentType()).isEqualTo("image/png");
        try (var in = thumbnail.getInputStream()) {
            assertThat(in.readAllBytes()).hasSize(4);
        }
        assertThat(documents.getDocumentPath(pdf, p)).isEqualTo(dir.resolve("root/patient1/a.pdf").toAbsolutePath());
        assertThat(documents.getDocumentAttributes(pdf, p).size()).isEqualTo(8);
    }

    @Test
    void documentErrors() {
        Study study = find("plugin-docs", "s6");
        ExtraParameters p = params("plugin-docs", "s6");
        assertThatThrownBy(() -> documents.getDocumentThumbnail(content(study, "application/pdf"), p))
                .isInstanceOf(DocumentApiException.class).hasMessage("Method 'getDocumentThumbnail' not implemented");
        String unknownType = study.getSeries().stream().filter(s -> s.getAttribute(Tags.CONTENT_TYPE) == null)
                .findFirst().orElseThrow().getUid();
        assertThat(documents.getContentType(unknownType, p)).isNull();
        assertThatThrownBy(() -> documents.getDocumentThumbnail(unknownType, p)).isInstanceOf(DocumentApiException.class);
        assertThatThrownBy(() -> documents.getDocumentInputStream("unknown", p)).isInstanceOf(DocumentApiException.class);
    }

    @Test
    void sessionEndRemovesOnlyThatSessionsCache() {
        find("plugin-docs", "s7");
        find("plugin-docs", "s8");
        events.pushEvent(new Event(Event.EventType.HTTP_SESSION_DESTROY, "s7"), params("plugin-docs", null));
        events.pushEvent(new Event(Event.EventType.HTTP_SESSION_DESTROY, "../root"), params("plugin-docs", null));
        assertThat(cache.resolve("s7")).doesNotExist();
        assertThat(cache.resolve("s8")).isDirectory();
        assertThat(dir.resolve("root")).isDirectory();
    }

    @Test
    void configurationRules() {
        Map<String, Properties> noEvents = Map.of("0", storage("x", "eventApiEnabled", "false"));
        assertThatThrownBy(() -> load("com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.SearchApi", noEvents))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("EventApi should be enabled");
        Properties noRoot = storage("y");
        noRoot.remove("rootDirectory");
        assertThatThrownBy(() -> load("com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.DocumentApi", Map.of("0", noRoot)))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("rootDirectory");
    }
}
