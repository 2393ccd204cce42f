package com.ellerel.meddream.share;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.content.service.GatewayWrapperImpl;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.model.resource.FeatureResource;
import com.ellerel.meddream.share.job.SendToDLJobsRestarter;
import com.ellerel.meddream.share.service.JobSendToDLService;
import com.ellerel.meddream.share.service.SendToDLService;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

import static com.ellerel.meddream.share.DicomLibraryStandIn.dcmtk;
import static com.ellerel.meddream.share.DicomLibraryStandIn.run;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * The started program (unlicensed, so DEMO) with a FileSystem storage of DICOM files made by dcmtk, the DICOM Library
 * configured in system.json and its upload URL pointing at the stand-in.
 */
@CoreTest
class ShareTest {

    static final String FS = "share-fs";
    static final String STUDY = "1.2.826.0.1.3680043.2.1143.25.1";
    static Path dir;
    static DicomLibraryStandIn library;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("share");
        Files.createDirectories(dir.resolve("settings"));
        Files.writeString(dir.resolve("settings/system.json"),
                "{\"dicomLibraryConfiguration\":{\"dicomLibrarySender\":\"viewer@example.org\",\"language\":\"en\"}}");
        library = new DicomLibraryStandIn(Files.createDirectories(dir.resolve("library")));
        registry.add("com.ellerel.settings.file-location", () -> dir.resolve("settings").toString());
        registry.add("datasource.batch.url", () -> "jdbc:h2:mem:core-test");
        registry.add("spring.batch.job.enabled", () -> "false");
        registry.add("spring.batch.job.maxFailedJobRestarts", () -> "1");
        registry.add("spring.security.user.roles", () -> "USER,UPLOAD_DICOM_LIBRARY");
        registry.add("com.ellerel.dicom.library.upload.url", () -> library.url);
        registry.add("com.ellerel.dicom.library.upload.partSize", () -> "500");
        registry.add("com.ellerel.dicom.library.upload.repeatTimes", () -> "1");
        registry.add("com.ellerel.dicom.library.upload.repeatAfterSeconds", () -> "0");
        registry.add("com.ellerel.dicom.library.upload.tempDir", () -> dir.resolve("tmp").toString());
        // the schedule's first run waits an hour here: the restarter is called by the test
        registry.add("com.ellerel.dicom.library.upload.resumeFailedAfterRestartSeconds", () -> "3600");
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "FileSystem");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> FS);
        registry.add("com.ellerel.meddream.pacs.configurations[0].rootDirectory", () -> dir.resolve(FS).toString());
        if (dcmtk()) {
            DicomLibraryStandIn.dicom(dir.resolve(FS + "/p1/1.dcm"), "P1", STUDY, STUDY + ".1", STUDY + ".1.1");
            DicomLibraryStandIn.dicom(dir.resolve(FS + "/p1/2.dcm"), "P1", STUDY, STUDY + ".2", STUDY + ".2.1");
        }
    }

    @LocalServerPort
    int port;
    @Autowired
    ApplicationContext context;
    @Autowired
    GatewayWrapperImpl gatewayWrapper;
    @Autowired
    StudyMetadataProviderWrapper studyMetadata;
    @Autowired
    JobSendToDLService jobSendToDLService;
    @Autowired
    SendToDLJobsRestarter restarter;
    @Autowired
    JobExplorer jobExplorer;
    @Autowired
    LicensingService licensingService;

    static Authentication user(String... authorities) {
        UsernamePasswordAuthenticationToken user = new UsernamePasswordAuthenticationToken("user", null,
                AuthorityUtils.createAuthorityList(authorities));
        user.setDetails(new SessionDetails("session-1", "127.0.0.1", null));
        SecurityContextHolder.getContext().setAuthentication(user);
        return user;
    }

    /** Both instances of the study, as the viewer lists them after a search of its folder. */
    Set<SendToDLService.ImageInstanceId> study() throws Exception {
        Assumptions.assumeTrue(dcmtk(), "dcmtk's dump2dcm is not installed");
        user("ROLE_USER");
        gatewayWrapper.searchStudies(FS, new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, "p1")
                .withField(Tags.STUDY_INSTANCE_UID).build());
        Set<SendToDLService.ImageInstanceId> images = new HashSet<>();
        studyMetadata.refreshStudyMetadata(new StudyId(STUDY, FS)).getSeries().forEach(series -> series.getInstances()
                .forEach(i -> images.add(new SendToDLService.ImageInstanceId(STUDY, series.getSeriesInstanceUID(), i.getSopInstanceUID(), FS))));
        assertThat(images).hasSize(2);
        return images;
    }

    JobExecution send(Set<SendToDLService.ImageInstanceId> images) throws Exception {
        SendToDLService.ImagesToSend toSend = new SendToDLService.ImagesToSend(images, "to@example.org", "from@example.org", null, "en");
        toSend.setSubject("CT of P1");
        return jobSendToDLService.addSendToDLJob(toSend, user("ROLE_USER", "ROLE_UPLOAD_DICOM_LIBRARY"));
    }

    @AfterEach
    void clean() throws Exception {
        SecurityContextHolder.clearContext();
        library.answer(null);
    }

    @AfterAll
    static void stop() {
        library.close();
        FileSystemUtils.deleteRecursively(dir.toFile());
    }

    @Test
    void sendsTheStudyAnonymisedToTheDicomLibrary() throws Exception {
        List<Path> before = library.uploads();
        assertThat(send(study()).getStatus()).isEqualTo(BatchStatus.COMPLETED);

        List<Path> files = library.uploads().stream().filter(p -> !before.contains(p)).toList();
        assertThat(files).hasSize(2);
        // several parts of 500 bytes each, put together again by the service
        assertThat(library.output).anyMatch(line -> line.matches("stored .* part 1 .*"));
        Properties fields = new Properties();
        fields.load(Files.newBufferedReader(files.get(0).resolveSibling("fields.properties")));
        assertThat(fields).containsEntry("mailto", "to@example.org").containsEntry("mailfrom", "from@example.org")
                .containsEntry("subject", "CT of P1").containsEntry("lang", "en").containsEntry("totalCount", "2")
                .containsKey("serial");
        Set<String> studies = new HashSet<>();
        for (Path file : files) {
            String dump = run("dcmdump", "+P", "0010,0010", "+P", "0010,0020", "+P", "0010,0030", "+P", "0008,0050",
                    "+P", "0020,000d", "+P", "7fe0,0010", file.toString());
            assertThat(dump).contains("[Anonymized^^]", "LO [0]", "01\\02\\03\\04").doesNotContain("P1", STUDY, "ACC");
            studies.add(dump.replaceAll("(?s).*\\(0020,000d\\) UI \\[([^]]*)].*", "$1"));
        }
        assertThat(studies).hasSize(1);
    }

    @Test
    void aFailedJobIsRestartedNoMoreThanMaxFailedJobRestarts() throws Exception {
        Set<SendToDLService.ImageInstanceId> images = study();
        library.answer("{\"status\":1,\"message\":\"busy\"}");
        JobExecution failed = send(images);
        assertThat(failed.getStatus()).isEqualTo(BatchStatus.FAILED);
        int stored = library.uploads().size();

        // restarted (the first run is within maxFailedJobRestarts=1), and failing again
        restarter.restartFailedSendToDLJobs();
        assertThat(jobExplorer.getJobExecutions(failed.getJobInstance())).hasSize(2)
                .allMatch(e -> e.getStatus() == BatchStatus.FAILED);
        // not restarted any more
        library.answer(null);
        restarter.restartFailedSendToDLJobs();
        assertThat(jobExplorer.getJobExecutions(failed.getJobInstance())).hasSize(2);
        assertThat(library.uploads()).hasSize(stored);
    }

    /** A POST as a browser signed in as the configured user: its session cookie and the sign-in page's CSRF token. */
    int post(String body) throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String login = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/login")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        Matcher csrf = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(login);
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/share"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()))
                .header("X-CSRF-TOKEN", csrf.find() ? csrf.group(1) : "")
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void theDemoLicenceRefusesTheShareRequest() throws Exception {
        assertThat(licensingService.isDemo()).isTrue();
        assertThat(context.getBeansOfType(ShareController.class)).hasSize(1);
        String images = "[{\"studyUid\":\"" + STUDY + "\",\"seriesUid\":\"" + STUDY + ".1\",\"instanceUid\":\"" + STUDY
                + ".1.1\",\"storageId\":\"" + FS + "\"}]";
        List<Path> before = library.uploads();
        // the configured user holds UPLOAD_DICOM_LIBRARY: the licence refuses it
        assertThat(post("{\"images\":" + images + ",\"mailSendTo\":\"to@example.org\",\"mailReplyTo\":\"from@example.org\"}"))
                .isEqualTo(403);
        // an invalid request is refused before that
        assertThat(post("{\"images\":[],\"mailSendTo\":\"to@example.org\",\"mailReplyTo\":\"from@example.org\"}")).isEqualTo(400);
        assertThat(post("{\"images\":" + images + ",\"mailSendTo\":\"\",\"mailReplyTo\":\"from@example.org\"}")).isEqualTo(400);
        assertThat(library.uploads()).isEqualTo(before);

        user("ROLE_USER");
        assertThat(UploadDicomLibraryAccessControlAspect.isUploadDicomLibraryAllowed(licensingService))
                .isEqualTo(FeatureResource.UploadDicomLibrary.NOT_ALLOWED);
        user("ROLE_USER", "ROLE_UPLOAD_DICOM_LIBRARY");
        assertThat(UploadDicomLibraryAccessControlAspect.isUploadDicomLibraryAllowed(licensingService))
                .isEqualTo(FeatureResource.UploadDicomLibrary.NO_UPDATES);
    }

    @Test
    void theShareFeatureNeedsTheDicomLibraryConfiguration() throws Exception {
        Path settings = Files.createDirectories(dir.resolve("other-settings"));
        MockEnvironment environment = new MockEnvironment().withProperty("com.ellerel.settings.file-location", settings.toString())
                .withProperty("com.ellerel.settings.system-file-name", "system.json");
        ConditionContext conditionContext = mock(ConditionContext.class);
        when(conditionContext.getEnvironment()).thenReturn(environment);

        assertThat(new ShareControllerCondition().getMatchOutcome(conditionContext, null).isMatch()).isFalse();
        Files.writeString(settings.resolve("system.json"), "{\"dicomLibraryConfiguration\":{\"languages\":[\"en\",\"lt\"]}}");
        assertThat(new ShareControllerCondition().getMatchOutcome(conditionContext, null).isMatch()).isTrue();
        Files.writeString(settings.resolve("system.json"), "{\"dicomLibraryConfiguration\":{}}");
        assertThat(new ShareControllerCondition().getMatchOutcome(conditionContext, null).isMatch()).isFalse();
    }
}
