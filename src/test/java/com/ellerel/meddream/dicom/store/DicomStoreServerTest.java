package com.ellerel.meddream.dicom.store;

import com.ellerel.meddream.CoreTest;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The started program's store SCP, with dcmtk's echoscu and storescu as the peers.
 */
@CoreTest
@DirtiesContext
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DicomStoreServerTest {

    @TempDir
    static Path dir;
    static int port;

    @Autowired
    ApplicationContext context;
    @Autowired
    Events events;

    @TestConfiguration
    static class Events {
        final List<PreparationEvent> received = new CopyOnWriteArrayList<>();

        @EventListener
        void on(PreparationEvent event) {
            received.add(event);
        }
    }

    @DynamicPropertySource
    static void storeService(DynamicPropertyRegistry registry) throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String prefix = "com.ellerel.dicom-store-service.";
        registry.add(prefix + "port", () -> port);
        registry.add(prefix + "address", () -> "127.0.0.1");
        registry.add(prefix + "saveDirectory", () -> dir.resolve("received").toString());
        registry.add(prefix + "localAETitle", () -> "MEDDREAM,ARCHIVE");
        registry.add(prefix + "acceptAETitles", () -> "STORESCU,MODALITY");
        registry.add(prefix + "aetToFolderMapping.MODALITY", () -> "modality");
        registry.add(prefix + "prepareReceivedFile", () -> "true");
        registry.add(prefix + "prepareForTheseLocalTitles", () -> "MEDDREAM");
    }

    @BeforeAll
    static void dcmtk() {
        assumeTrue(Files.isExecutable(Path.of("/usr/bin/storescu")), "dcmtk is not installed");
    }

    /** Writes a DICOM file with dcmtk's dump2dcm. */
    static Path dicom(String name, String sopClass, String study, String series, String instance) throws Exception {
        Path dump = dir.resolve(name + ".dump");
        Files.writeString(dump, "(0008,0016) UI [" + sopClass + "]\n(0008,0018) UI [" + instance + "]\n"
                + "(0010,0010) PN [Test^Patient]\n(0010,0020) LO [P1]\n(0020,000d) UI [" + study + "]\n"
                + "(0020,000e) UI [" + series + "]\n");
        Path file = dir.resolve(name + ".dcm");
        assertThat(run("dump2dcm", "+te", dump.toString(), file.toString()).exit).isZero();
        return file;
    }

    record Result(int exit, String output) {
    }

    static Result run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        assertThat(p.waitFor(60, TimeUnit.SECONDS)).isTrue();
        return new Result(p.exitValue(), new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    @Order(1)
    void echoSucceeds() throws Exception {
        assertThat(run("echoscu", "-aet", "STORESCU", "-aec", "MEDDREAM", "127.0.0.1", "" + port).exit).isZero();
    }

    @Test
    @Order(2)
    void storedFilesAreSavedAndAnnouncedForPreparation() throws Exception {
        String sc = "1.2.840.10008.5.1.4.1.1.7";
        Path a = dicom("a", sc, "1.2.826.0.1.1", "1.2.826.0.1.1.1", "1.2.826.0.1.1.1.1");
        Path b = dicom("b", sc, "1.2.826.0.1.1", "1.2.826.0.1.1.1", "1.2.826.0.1.1.1.2");

        Result sent = run("storescu", "-aet", "STORESCU", "-aec", "MEDDREAM", "127.0.0.1", "" + port,
                a.toString(), b.toString());

        assertThat(sent.exit).as(sent.output).isZero();
        Path series = dir.resolve("received/1.2.826.0.1.1/1.2.826.0.1.1.1");
        assertThat(series.resolve("1.2.826.0.1.1.1.1.dcm")).exists();
        assertThat(run("dcmdump", series.resolve("1.2.826.0.1.1.1.2.dcm").toString()).output)
                .contains("1.2.826.0.1.1.1.2", "Test^Patient", "(0002,0016) AE [STORESCU]");
        assertThat(events.received).extracting(e -> e.getPayloads().get(0).getInstanceUid())
                .containsExactlyInAnyOrder("1.2.826.0.1.1.1.1", "1.2.826.0.1.1.1.2");
        assertThat(events.received.get(0).getCallingAETitle()).isEqualTo("STORESCU");
        assertThat(events.received.get(0).getPayloads().get(0).getFile())
                .isEqualTo(series.resolve(events.received.get(0).getPayloads().get(0).getInstanceUid() + ".dcm").toFile());
    }

    @Test
    @Order(3)
    void mappedCallingTitleGoesToItsFolderAndOtherCalledTitleIsNotPrepared() throws Exception {
        events.received.clear();
        Path c = dicom("c", "1.2.840.10008.5.1.4.1.1.7", "1.2.826.0.1.2", "1.2.826.0.1.2.1", "1.2.826.0.1.2.1.1");

        assertThat(run("storescu", "-aet", "MODALITY", "-aec", "ARCHIVE", "127.0.0.1", "" + port, c.toString()).exit)
                .isZero();

        assertThat(dir.resolve("received/modality/1.2.826.0.1.2/1.2.826.0.1.2.1/1.2.826.0.1.2.1.1.dcm")).exists();
        assertThat(events.received).isEmpty();
    }

    @Test
    @Order(4)
    void unknownAeTitlesAreRejected() throws Exception {
        Result called = run("echoscu", "-aet", "STORESCU", "-aec", "WRONG", "127.0.0.1", "" + port);
        assertThat(called.exit).isNotZero();
        assertThat(called.output).containsIgnoringCase("Called AE Title Not Recognized");

        Result calling = run("echoscu", "-aet", "STRANGER", "-aec", "MEDDREAM", "127.0.0.1", "" + port);
        assertThat(calling.exit).isNotZero();
        assertThat(calling.output).containsIgnoringCase("Calling AE Title Not Recognized");
    }

    @Test
    @Order(5)
    void unsupportedSopClassIsNotAccepted() throws Exception {
        Path privateClass = dicom("p", "1.2.826.0.1.9.9", "1.2.826.0.1.3", "1.2.826.0.1.3.1", "1.2.826.0.1.3.1.1");

        Result sent = run("storescu", "-aet", "STORESCU", "-aec", "MEDDREAM", "127.0.0.1", "" + port,
                privateClass.toString());

        assertThat(sent.exit).isNotZero();
        assertThat(sent.output).containsIgnoringCase("no presentation context");
        assertThat(dir.resolve("received/1.2.826.0.1.3")).doesNotExist();
    }

    @Test
    @Order(6)
    void serverStopsWithTheProgram() throws Exception {
        // the accept loop opens its socket on a thread of its own: wait until it listens
        org.awaitility.Awaitility.await().atMost(java.time.Duration.ofSeconds(30)).ignoreExceptions()
                .until(() -> { new Socket("127.0.0.1", port).close(); return true; });
        // what the program's shutdown calls on the bean
        context.getBean(AsynchronousService.class).destroy();

        assertThatThrownBy(() -> new Socket("127.0.0.1", port).close()).isInstanceOf(IOException.class);
    }
}
