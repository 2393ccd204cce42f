package com.ellerel.meddream.share;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.MedDreamApplication;
import com.ellerel.meddream.content.service.GatewayWrapperImpl;
import com.ellerel.meddream.share.service.JobSendToDLService;
import com.ellerel.meddream.share.service.SendToDLService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.FileSystemUtils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * A send that fails while the DICOM Library refuses uploads, and the program started again on the same job records:
 * the schedule of ShareScheduleConfiguration resumes the job once the service accepts again.
 */
class ShareRestartTest {

    static final String STUDY = "1.2.826.0.1.3680043.2.1143.25.2";
    Path dir;
    DicomLibraryStandIn library;

    /** The program, as the core's tests start it, on job records kept in a file, with the schedule's first run after resumeAfter seconds. */
    ConfigurableApplicationContext start(int resumeAfter) {
        List<String> properties = new ArrayList<>(List.of(CoreTest.class.getAnnotation(SpringBootTest.class).properties()));
        String db = "jdbc:h2:file:" + dir.resolve("db/jobs");
        properties.addAll(List.of("server.port=0", "spring.datasource.url=" + db, "datasource.batch.url=" + db,
                "spring.datasource.username=sa", "datasource.batch.username=sa",
                "spring.batch.jdbc.initialize-schema=always", "spring.batch.job.enabled=false", "spring.batch.job.maxFailedJobRestarts=1",
                "com.ellerel.settings.file-location=" + dir.resolve("settings"),
                "com.ellerel.dicom.library.upload.url=" + library.url, "com.ellerel.dicom.library.upload.repeatTimes=0",
                "com.ellerel.dicom.library.upload.resumeFailedAfterRestartSeconds=" + resumeAfter,
                "com.ellerel.meddream.pacs.configurations[0].type=FileSystem", "com.ellerel.meddream.pacs.configurations[0].id=share-restart",
                "com.ellerel.meddream.pacs.configurations[0].rootDirectory=" + dir.resolve("fs")));
        ConfigurableApplicationContext program = new SpringApplicationBuilder(MedDreamApplication.class)
                .run(properties.stream().collect(Collectors.toMap(property -> property.substring(0, property.indexOf('=')),
                        property -> "--" + property, (first, later) -> later, LinkedHashMap::new)).values().toArray(String[]::new));
        ShareTest.user("ROLE_USER");
        program.getBean(GatewayWrapperImpl.class).searchStudies("share-restart", new SearchAPI.Query.Builder()
                .withFilter(Tags.PATH_TO_STUDY, "p2").withField(Tags.STUDY_INSTANCE_UID).build());
        return program;
    }

    @AfterEach
    void clean() {
        SecurityContextHolder.clearContext();
        if (library != null) {
            library.close();
        }
        FileSystemUtils.deleteRecursively(dir.toFile());
    }

    @Test
    void aFailedSendIsResumedByTheScheduleAfterTheProgramRestarts() throws Exception {
        Assumptions.assumeTrue(DicomLibraryStandIn.dcmtk(), "dcmtk's dump2dcm is not installed");
        dir = Files.createTempDirectory("share-restart");
        Files.createDirectories(dir.resolve("settings"));
        Files.writeString(dir.resolve("settings/system.json"), "{\"dicomLibraryConfiguration\":{\"dicomLibrarySubject\":\"Study\"}}");
        DicomLibraryStandIn.dicom(dir.resolve("fs/p2/1.dcm"), "P2", STUDY, STUDY + ".1", STUDY + ".1.1");
        library = new DicomLibraryStandIn(Files.createDirectories(dir.resolve("library")));
        library.answer("{\"status\":1,\"message\":\"maintenance\"}");

        JobExecution failed;
        try (ConfigurableApplicationContext program = start(3600)) {
            SendToDLService.ImagesToSend toSend = new SendToDLService.ImagesToSend(
                    Set.of(new SendToDLService.ImageInstanceId(STUDY, STUDY + ".1", STUDY + ".1.1", "share-restart")),
                    "to@example.org", "from@example.org", null, "en");
            failed = program.getBean(JobSendToDLService.class).addSendToDLJob(toSend, ShareTest.user("ROLE_USER"));
            assertThat(failed.getStatus()).isEqualTo(BatchStatus.FAILED);
        }
        assertThat(library.uploads()).isEmpty();

        library.answer(null);
        try (ConfigurableApplicationContext program = start(5)) {
            JobExplorer jobs = program.getBean(JobExplorer.class);
            await().atMost(Duration.ofSeconds(60)).until(() -> jobs.getJobExecutions(jobs.getJobInstance(failed.getJobInstance().getInstanceId()))
                    .get(0).getStatus() == BatchStatus.COMPLETED);
        }
        assertThat(library.uploads()).singleElement().satisfies(file -> assertThat(DicomLibraryStandIn.run("dcmdump", file.toString()))
                .contains("[Anonymized^^]").doesNotContain(STUDY));
    }
}
