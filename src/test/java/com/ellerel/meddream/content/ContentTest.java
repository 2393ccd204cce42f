package com.ellerel.meddream.content;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.HisAction;
import com.ellerel.meddream.api.HisActionHolder;
import com.ellerel.meddream.cache.configuration.spi.ApiException;
import com.ellerel.meddream.cache.model.ImageId;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.model.SeriesId;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.content.model.ContentEvent;
import com.ellerel.meddream.content.provider.impl.CachedMetadataProvider;
import com.ellerel.meddream.content.provider.impl.ImagePixelsProvider;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.content.provider.impl.SeriesMetadataProvider;
import com.ellerel.meddream.content.provider.impl.SrProvider;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.content.provider.impl.TagProvider;
import com.ellerel.meddream.content.provider.impl.ThumbnailProvider;
import com.ellerel.meddream.content.provider.impl.VideoStreamProvider;
import com.ellerel.meddream.content.service.ContentCache;
import com.ellerel.meddream.content.service.DicomDownloader;
import com.ellerel.meddream.content.service.GatewayWrapperImpl;
import com.ellerel.meddream.content.service.structure.StudyStructureResourceService;
import com.ellerel.meddream.content.utils.RestrictionsUtils;
import com.ellerel.meddream.exception.NoSuchStudyException;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.exception.storage.FileCacheException;
import com.ellerel.meddream.model.resource.StudyStructureResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;
import org.springframework.util.FileSystemUtils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The started program with a FileSystem storage on DICOM files made by dcmtk's dump2dcm, and a
 * Filesystem-Non-Dicom storage for events. The content part has no HTTP endpoint of its own, so its services
 * are called as the signed-in user whose authentication the test sets.
 */
@CoreTest
@RecordApplicationEvents
class ContentTest {

    static final String CT = "1.2.840.10008.5.1.4.1.1.2";
    static final String SR = "1.2.840.10008.5.1.4.1.1.88.11";
    static final String RAW = "1.2.840.10008.5.1.4.1.1.66";
    static final String VIDEO = "1.2.840.10008.5.1.4.1.1.77.1.4.1";
    // the plugins keep one instance per storage id for the whole JVM: ids of their own keep other tests' settings out
    static final String FS = "content-fs";
    static final String DOCS = "content-docs";
    static final String ORTHANC = "content-orthanc";
    static Path dir;
    static boolean dcmtk;
    static Process orthanc;

    @DynamicPropertySource
    static void storages(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("content");
        Files.createDirectories(dir.resolve(FS));
        Files.createDirectories(dir.resolve("docs/root"));
        Files.createDirectories(dir.resolve("docs/cache/session-1"));
        registry.add("com.ellerel.preparation.cache-dir", () -> dir.resolve("cache").toString());
        registry.add("com.ellerel.preparation.sopClassesForScoutImageMoveToNewSeries", () -> CT);
        registry.add("com.ellerel.cache.studyStructureSec", () -> "86400");
        registry.add("com.ellerel.thumbnails.ffMpegExecutable", () -> "/usr/bin/ffmpeg");
        registry.add("com.ellerel.meddream.blacklist.tokenSeriesRestrictionPreservesAnnotations", () -> "false");
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "FileSystem");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> FS);
        registry.add("com.ellerel.meddream.pacs.configurations[0].rootDirectory", () -> dir.resolve(FS).toString());
        registry.add("com.ellerel.meddream.pacs.configurations[0].timeout", () -> "1");
        registry.add("com.ellerel.meddream.pacs.configurations[1].type", () -> "Filesystem-Non-Dicom");
        registry.add("com.ellerel.meddream.pacs.configurations[1].id", () -> DOCS);
        registry.add("com.ellerel.meddream.pacs.configurations[1].rootDirectory", () -> dir.resolve("docs/root").toString());
        registry.add("com.ellerel.meddream.pacs.configurations[1].cacheDirectory", () -> dir.resolve("docs/cache").toString());
        dcmtk = Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "dump2dcm").canExecute());
        if (!dcmtk) {
            return;
        }
        // study 1.2.9.7 of P1: a CT series whose first image is a localizer, and a series with an SR and a raw-data object
        for (int i = 1; i <= 5; i++) {
            dicom(FS + "/p1/ct" + i, "1.2.9.7", "1.2.9.7.1", "1.2.9.7.1." + i, CT, "CT", i == 1 ? "LOCALIZER" : "AXIAL", "P1");
        }
        dicom(FS + "/p1/sr", "1.2.9.7", "1.2.9.7.2", "1.2.9.7.2.1", SR, "SR", null, "P1");
        dicom(FS + "/p1/raw", "1.2.9.7", "1.2.9.7.2", "1.2.9.7.2.2", RAW, "OT", null, "P1");
        dicom(FS + "/p2/ct", "1.2.9.8", "1.2.9.8.1", "1.2.9.8.1.1", CT, "CT", "AXIAL", "P2");
        dicom(FS + "/p3/ct1", "1.2.9.9", "1.2.9.9.1", "1.2.9.9.1.1", CT, "CT", "LOCALIZER", "P3");
        dicom(FS + "/p3/ct2", "1.2.9.9", "1.2.9.9.1", "1.2.9.9.1.2", CT, "CT", "AXIAL", "P3");
        if (Files.isExecutable(Path.of("/usr/sbin/Orthanc"))) {
            startOrthanc(registry);
        }
    }

    /** Orthanc on a free loopback port holding study 1.2.9.10, a PACS whose images the program downloads. */
    static void startOrthanc(DynamicPropertyRegistry registry) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path storage = Files.createDirectories(dir.resolve("orthanc"));
        Path config = Files.writeString(dir.resolve("orthanc.json"), "{\"StorageDirectory\":\"" + storage + "\",\"IndexDirectory\":\""
                + storage + "\",\"HttpPort\":" + port + ",\"DicomServerEnabled\":false,\"RemoteAccessAllowed\":false,\"AuthenticationEnabled\":false}");
        orthanc = new ProcessBuilder("/usr/sbin/Orthanc", config.toString()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("orthanc.log").toFile()).start();
        dicom("ct.dcm", "1.2.9.10", "1.2.9.10.1", "1.2.9.10.1.1", CT, "CT", "AXIAL", "P4");
        HttpClient client = HttpClient.newHttpClient();
        URI instances = URI.create("http://127.0.0.1:" + port + "/instances");
        for (int i = 0; i < 100; i++) {
            try {
                if (client.send(HttpRequest.newBuilder(instances).POST(HttpRequest.BodyPublishers.ofFile(dir.resolve("ct.dcm"))).build(),
                        HttpResponse.BodyHandlers.discarding()).statusCode() == 200) {
                    break;
                }
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        registry.add("com.ellerel.meddream.pacs.configurations[2].type", () -> "Orthanc");
        registry.add("com.ellerel.meddream.pacs.configurations[2].id", () -> ORTHANC);
        registry.add("com.ellerel.meddream.pacs.configurations[2].baseUrl", () -> "http://127.0.0.1:" + port);
        registry.add("com.ellerel.meddream.pacs.configurations[2].cacheDicomFiles", () -> "true");
        registry.add("com.ellerel.meddream.pacs.configurations[2].dicomCacheDirectory", () -> dir.resolve("orthanc-cache").toString());
    }

    static void dicom(String file, String study, String series, String sop, String sopClass, String modality,
                      String imageType, String patientId) throws Exception {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        Path dump = Files.createTempFile(dir, "dump", ".txt");
        StringBuilder text = new StringBuilder(String.join("\n", "(0002,0002) UI [" + sopClass + "]",
                "(0002,0003) UI [" + sop + "]", "(0002,0010) UI =LittleEndianExplicit", "(0008,0016) UI [" + sopClass + "]",
                "(0008,0018) UI [" + sop + "]", "(0008,0020) DA [20240105]", "(0008,0060) CS [" + modality + "]",
                "(0010,0010) PN [DOE^" + patientId + "]", "(0010,0020) LO [" + patientId + "]", "(0020,000d) UI [" + study + "]",
                "(0020,000e) UI [" + series + "]", "(0020,0011) IS [1]", "(0020,0013) IS [" + sop.substring(sop.lastIndexOf('.') + 1) + "]"));
        if (imageType != null) {
            text.append("\n(0008,0008) CS [ORIGINAL\\PRIMARY\\").append(imageType).append("]\n").append(String.join("\n",
                    "(0028,0002) US 1", "(0028,0004) CS [MONOCHROME2]", "(0028,0008) IS [1]", "(0028,0010) US 4", "(0028,0011) US 4",
                    "(0028,0100) US 16", "(0028,0101) US 12", "(0028,0102) US 11", "(0028,0103) US 0",
                    "(7fe0,0010) OW 0000\\0100\\0200\\0300\\0400\\0500\\0600\\0700\\0800\\0900\\0a00\\0b00\\0c00\\0d00\\0e00\\0fff"));
        }
        Files.writeString(dump, text);
        Process process = new ProcessBuilder("dump2dcm", "+Fu", dump.toString(), path.toString()).inheritIO().start();
        assertThat(process.waitFor()).isZero();
    }

    @Autowired
    GatewayWrapperImpl gatewayWrapper;
    @Autowired
    StudyMetadataProviderWrapper studyMetadata;
    @Autowired
    SeriesMetadataProvider seriesMetadata;
    @Autowired
    StudyStructureResourceService structureService;
    @Autowired
    InstanceMetadataProvider instanceMetadata;
    @Autowired
    ThumbnailProvider thumbnails;
    @Autowired
    ImagePixelsProvider pixels;
    @Autowired
    TagProvider tags;
    @Autowired
    CachedMetadataProvider cachedMetadata;
    @Autowired
    SrProvider srDocuments;
    @Autowired
    DicomDownloader downloader;
    @Autowired
    ContentCache contentCache;
    @Autowired
    VideoStreamProvider videos;
    @Autowired
    ApplicationEvents events;

    static void signIn(String... authorities) {
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken("user", null, AuthorityUtils.createAuthorityList(authorities)));
    }

    /** The program reads a study only after a search of its folder has shown it to the file-system plugin. */
    Collection<StudyResponse> search(String folder) {
        Assumptions.assumeTrue(dcmtk, "dcmtk's dump2dcm is not installed");
        SearchAPI.Query query = new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, folder)
                .withField(Tags.STUDY_INSTANCE_UID).withField(Tags.PATIENT_ID).build();
        return gatewayWrapper.searchStudies(FS, query).getStudyResponses();
    }

    static List<String> uids(StudyStructureResource structure) {
        return structure.getSeries().stream().map(StudyStructureResource.Series::getSeriesInstanceUID).toList();
    }

    @AfterEach
    void signOut() {
        SecurityContextHolder.clearContext();
    }

    @AfterAll
    static void clean() throws Exception {
        if (orthanc != null) {
            orthanc.destroy();
            orthanc.waitFor();
        }
        FileSystemUtils.deleteRecursively(dir.toFile());
    }

    @Test
    void studyStructureIsFilteredBySopClassAndSplitsScouts() throws Exception {
        signIn("ROLE_USER");
        search("p1");
        StudyStructureResource structure = studyMetadata.refreshStudyMetadata(new StudyId("1.2.9.7", FS));

        assertThat(structure.getPatientID()).isEqualTo("P1");
        assertThat(uids(structure)).containsExactlyInAnyOrder("1.2.9.7.1", "1.2.9.7.2");
        assertThat(events.stream(ContentEvent.class)).singleElement().extracting(ContentEvent::getType, ContentEvent::getData)
                .containsExactly(ContentEvent.Type.STUDY_STRUCTURE_CACHED, structure);
        assertThat(studyMetadata.getCachedStudyMetadata(new StudyId("1.2.9.7", FS))).extracting(StudyStructureResource::getPatientID).isEqualTo("P1");
        // the localizer goes to a series of its own
        StudyStructureResource recreated = structureService.recreateStudyStructureIfNeed(structure);
        assertThat(recreated.getSeries()).extracting(s -> s.getSeriesInstanceUID() + "=" + s.getInstances().size())
                .contains("1.2.9.7.1=4", "1.2.9.7.1:" + CT.hashCode() + "=1", "1.2.9.7.2=2");
        // an unsupported SOP class is dropped for everybody, an SR for a user without DOCUMENT_VIEW
        SeriesId other = new SeriesId("1.2.9.7", "1.2.9.7.2", FS);
        assertThat(seriesMetadata.getSeriesInstances(other, true)).isEmpty();
        assertThat(seriesMetadata.getSeriesInstances(other, false)).hasSize(2);
        signIn("ROLE_USER", "ROLE_DOCUMENT_VIEW");
        assertThat(seriesMetadata.getSeriesInstances(other, true)).extracting(InstanceId::getInstanceUid).containsExactly("1.2.9.7.2.1");
    }

    @Test
    void anUnknownStudyIsNotFoundAndAnUncachedOneIsAMiss() {
        signIn("ROLE_USER");
        search("p1");
        assertThatThrownBy(() -> studyMetadata.getStudyMetadata(new StudyId("1.2.9.99", FS)))
                .isInstanceOf(UncheckedException.class).hasCauseInstanceOf(NoSuchStudyException.class);
        assertThat(studyMetadata.getCachedStudyMetadata(new StudyId("1.2.9.99", FS))).isNull();
        assertThat(cachedMetadata.isCached(new StudyId("1.2.9.7", FS))).isFalse();
        assertThatThrownBy(() -> cachedMetadata.getContent(new StudyId("1.2.9.7", FS))).isInstanceOf(IOException.class);
    }

    @Test
    void searchResultsAreFilteredByTagValueAndStorageRights() {
        signIn("ROLE_USER", RestrictionsUtils.makeTagValueRestriction("00100020", RestrictionsUtils.joinRestrictions(List.of("P2"))));
        search("p1");
        assertThat(search("p2")).extracting(r -> r.getStudy().getUid()).containsExactly("1.2.9.8");
        assertThat(search("p1")).isEmpty();
        signIn("ROLE_USER", "ACCESSIBLE_STORAGE_" + DOCS);
        assertThat(search("p2")).isEmpty();
    }

    @Test
    void instanceContentIsFetchedThroughTheGatewayCachedAndServedAgainFromTheCache() throws Exception {
        signIn("ROLE_USER");
        search("p3");
        InstanceId first = new InstanceId("1.2.9.9", "1.2.9.9.1", "1.2.9.9.1.1", FS);
        // the file-system storage is a direct integration: its files are read where they lie, nothing is downloaded
        downloader.downloadAndPrepareIfNeed(List.of(first));
        assertThat(instanceMetadata.isCached(first)).isFalse();

        File metadata = instanceMetadata.getContent(first);
        assertThat(Files.readString(metadata.toPath())).contains("1.2.9.9.1.1", CT);
        File thumbnail = thumbnails.getContent(new InstanceId("1.2.9.9", "1.2.9.9.1", "1.2.9.9.1.1", FS, null, 0));
        assertThat(ImageIO.read(thumbnail).getWidth()).isEqualTo(150);
        // 4 x 4 pixels of 16 bits
        assertThat(pixels.getContent(new ImageId("1.2.9.9", "1.2.9.9.1", "1.2.9.9.1.1", 0, FS))).hasSize(32);
        try (InputStream in = tags.getContent(first)) {
            assertThat(new String(in.readAllBytes())).contains("LOCALIZER");
        }

        // with the file gone from the storage, the cached content is still served, uncached content is not
        Files.delete(dir.resolve(FS).resolve("p3/ct1"));
        Files.delete(dir.resolve(FS).resolve("p3/ct2"));
        assertThat(instanceMetadata.getContent(first)).isEqualTo(metadata).exists();
        assertThatThrownBy(() -> instanceMetadata.getContent(new InstanceId("1.2.9.9", "1.2.9.9.1", "1.2.9.9.1.2", FS)))
                .isInstanceOf(FileCacheException.class).hasRootCauseMessage("The DICOM file has not been parsed yet");
    }

    @Test
    void aVideoWithoutAnMp4ContainerIsPreparedAndItsStreamServedAsItWasStored() throws Exception {
        Assumptions.assumeTrue(dcmtk && Files.isExecutable(Path.of("/usr/bin/ffmpeg")), "dcmtk or ffmpeg is not installed");
        signIn("ROLE_USER");
        // a bare H.264 stream, as the MPEG-4 transfer syntax holds it: no MP4 codec parameters are found in it
        Path h264 = dir.resolve("video.h264");
        assertThat(new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10", "-t", "1",
                "-c:v", "libx264", "-f", "h264", h264.toString()).inheritIO().start().waitFor()).isZero();
        if (Files.size(h264) % 2 == 1) { // a DICOM item has an even length
            Files.write(h264, new byte[1], StandardOpenOption.APPEND);
        }
        Path dump = Files.writeString(dir.resolve("video.txt"), String.join("\n", "(0002,0010) UI [1.2.840.10008.1.2.4.102]",
                "(0008,0016) UI [" + VIDEO + "]", "(0008,0018) UI [1.2.9.11.1.1]", "(0008,0060) CS [XC]", "(0020,000d) UI [1.2.9.11]",
                "(0020,000e) UI [1.2.9.11.1]", "(0028,0002) US 3", "(0028,0004) CS [YBR_PARTIAL_420]", "(0028,0008) IS [10]",
                "(0028,0010) US 64", "(0028,0011) US 64", "(0028,0100) US 8", "(0028,0101) US 8", "(0028,0102) US 7",
                "(0028,0103) US 0", "(7fe0,0010) OB (PixelSequence)", "(fffe,e000) pi (no value available)",
                "(fffe,e000) pi =" + h264, "(fffe,e0dd) na (SequenceDelimitationItem)"));
        Files.createDirectories(dir.resolve(FS).resolve("p4"));
        assertThat(new ProcessBuilder("dump2dcm", "+Fu", dump.toString(), dir.resolve(FS).resolve("p4/video").toString())
                .inheritIO().start().waitFor()).isZero();
        search("p4");
        // the storage's file is read where it lies: the stream starts at the video, whose length is given
        VideoStreamProvider.VideoStreamData video = videos.getContent(new InstanceId("1.2.9.11", "1.2.9.11.1", "1.2.9.11.1.1", FS));
        try (InputStream in = video.getInputStream()) {
            assertThat(in.readNBytes(video.getLength().intValue())).isEqualTo(Files.readAllBytes(h264));
        }
    }

    @Test
    void anSrIsDeliveredAsADocumentAndAnUnsupportedSopClassIsRefused() throws Exception {
        signIn("ROLE_USER", "ROLE_DOCUMENT_VIEW");
        search("p1");
        File document = srDocuments.getContent(new InstanceId("1.2.9.7", "1.2.9.7.2", "1.2.9.7.2.1", FS));
        assertThat(Files.readString(document.toPath())).contains("Patient's Name: DOE P1");
        assertThatThrownBy(() -> instanceMetadata.getContent(new InstanceId("1.2.9.7", "1.2.9.7.2", "1.2.9.7.2.2", FS)))
                .isInstanceOf(FileCacheException.class).hasRootCauseMessage("Not acceptable SOP class '" + RAW + "'");
    }

    @Test
    void anInstanceOfAPacsIsDownloadedAndContentCacheClearsThePluginCacheThroughAnEvent() throws Exception {
        Assumptions.assumeTrue(orthanc != null, "Orthanc is not installed");
        signIn("ROLE_USER");
        InstanceId instance = new InstanceId("1.2.9.10", "1.2.9.10.1", "1.2.9.10.1.1", ORTHANC);
        downloader.downloadAndPrepareIfNeed(List.of(instance));
        assertThat(instanceMetadata.isCached(instance)).isTrue();
        Path pluginCopy;
        try (Stream<Path> files = Files.walk(dir.resolve("orthanc-cache"))) {
            pluginCopy = files.filter(f -> f.endsWith("1.2.9.10.1.1.dcm")).findFirst().orElseThrow();
        }

        // a spoilt copy in the plugin's cache is cleared by the event, so the instance is read again from Orthanc
        Files.writeString(pluginCopy, "spoilt");
        contentCache.execute("1.2.9.10", "1.2.9.10.1", "1.2.9.10.1.1", ORTHANC, false, null);

        assertThat(Files.size(pluginCopy)).isGreaterThan(132);
        assertThat(instanceMetadata.isCached(instance)).isTrue();
        assertThat(studyMetadata.getCachedStudyMetadata(new StudyId("1.2.9.10", ORTHANC))).extracting(StudyStructureResource::getPatientID).isEqualTo("P4");
    }

    @Test
    void aHisUserIsRefusedStudiesAndPatientsNotGrantedAndSeesOnlyGrantedSeries() throws Exception {
        signIn("ROLE_USER");
        search("p1");
        search("p2");
        his("1.2.9.7", "P1", "1.2.9.7.1");
        assertThatThrownBy(() -> studyMetadata.getStudyMetadata(new StudyId("1.2.9.8", FS)))
                .isInstanceOf(AccessDeniedException.class).hasMessage("Access denied for study:1.2.9.8, storage:" + FS);
        assertThat(uids(studyMetadata.getStudyMetadata(new StudyId("1.2.9.7", FS)))).containsExactly("1.2.9.7.1");
        his("1.2.9.7", "P2", "1.2.9.7.1");
        assertThatThrownBy(() -> studyMetadata.getStudyMetadata(new StudyId("1.2.9.7", FS)))
                .isInstanceOf(AccessDeniedException.class).hasMessage("Access denied for study:1.2.9.7, storage:" + FS);
    }

    @Test
    void eventsArePushedThroughTheGatewayToTheStorageThatTakesThem() {
        assertThat(gatewayWrapper.isEventApiEnabled(DOCS)).isTrue();
        assertThat(gatewayWrapper.isEventApiEnabled(FS)).isFalse();

        gatewayWrapper.pushEvent(DOCS, new Event(Event.EventType.HTTP_SESSION_DESTROY, "session-1"));

        assertThat(dir.resolve("docs/cache/session-1")).doesNotExist();
        assertThatThrownBy(() -> gatewayWrapper.pushEvent(FS, new Event(Event.EventType.CACHED_IMAGE_CLEAR, null)))
                .isInstanceOf(ApiException.class).hasMessage("No EventApi found for storageId [" + FS + "]");
    }

    /** A HIS user granted one study, one patient and one series. */
    static void his(String study, String patientId, String series) {
        HisAction action = new HisAction() {
            public boolean isGrantedStudy(String studyUid, String storageId) {
                return study.equals(studyUid) && FS.equals(storageId);
            }

            public boolean isGrantedPatientId(String id) {
                return patientId.equals(id);
            }

            public boolean isJsonTokenIntegration() {
                return false;
            }

            public String getJsonTokenRequestAsString() {
                return null;
            }

            public boolean isGrantedSeries(String studyUid, String seriesUid) {
                return study.equals(studyUid) && series.equals(seriesUid);
            }
        };
        class HisUser extends AbstractAuthenticationToken implements HisActionHolder {
            HisUser() {
                super(AuthorityUtils.createAuthorityList("ROLE_HIS_USER"));
                setAuthenticated(true);
            }

            public Object getCredentials() {
                return null;
            }

            public Object getPrincipal() {
                return "his";
            }

            public HisAction getHisAction() {
                return action;
            }
        }
        SecurityContextHolder.getContext().setAuthentication(new HisUser());
    }
}
