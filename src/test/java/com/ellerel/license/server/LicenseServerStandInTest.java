package com.ellerel.license.server;

import static com.ellerel.license.LicenseTestSupport.assertRefused;
import static com.ellerel.license.LicenseTestSupport.config;
import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.license.runners.StatisticRunner;
import com.ellerel.license.service.LicenseService;
import com.ellerel.license.util.LicenseMessages;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the license server stand-in (stubs/license-server) on a free loopback port; the license
 * service reaches it through its server URL settings.
 */
class LicenseServerStandInTest {

    private static final List<String> standInOutput = new CopyOnWriteArrayList<>();
    private static Process standIn;
    private static String url;

    @TempDir
    Path dir;

    private LicenseService service;

    @BeforeAll
    static void startStandIn() throws Exception {
        Path source = Paths.get("").toAbsolutePath();
        while (source != null && !Files.exists(source.resolve("stubs/license-server/LicenseServer.java"))) {
            source = source.getParent();
        }
        assertThat(source).as("stubs/license-server above the working folder").isNotNull();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://127.0.0.1:" + port + "/";
        standIn = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                source.resolve("stubs/license-server/LicenseServer.java").toString(), Integer.toString(port))
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8))
                .lines().forEach(standInOutput::add));
        reader.setDaemon(true);
        reader.start();
        waitForOutput("listening");
    }

    private static void waitForOutput(String text) throws InterruptedException {
        for (int i = 0; i < 300 && standInOutput.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(100);
        }
        assertThat(standInOutput).anyMatch(line -> line.contains(text));
    }

    @AfterAll
    static void stopStandIn() {
        standIn.destroy();
    }

    @BeforeEach
    void demoService() {
        service = new LicenseService(config(dir.resolve("license.xml"), "stand-in-test", url, null));
        assertThat(service.isDemo()).isTrue();
    }

    @AfterEach
    void closeService() {
        service.close();
    }

    @Test
    void activationIsRefusedAndLicenseStaysDemo() {
        // A serial that fails the local check never reaches the server.
        assertRefused(() -> service.activateLicense("AAAA-BBBB-CCCC-DDDD"), LicenseMessages.INVALID_SERIAL);
        assertRefused(() -> service.checkLicense("not-a-serial"), LicenseMessages.INVALID_SERIAL);
        assertThat(service.isDemo()).isTrue();
        assertThat(service.getInfo().getSerial()).isEmpty();
    }

    @Test
    void onlineCheckAndStatisticsAreRefusedByTheServer() throws Exception {
        // The demo license is only flagged online/statistic here so that its requests are sent.
        service.getLicense().getData().setOnline(1);
        service.getLicense().getData().setStatisticUpdate(1);

        assertRefused(() -> LicenseRequest.onlineCheck(service.getLicense()), LicenseMessages.RESPONSE_REGISTER_FAILED);
        service.getOnlineRunner().onlineCheck();

        StatisticRunner statistic = service.getStatisticRunner();
        statistic.setStatistic(3);
        assertThat(statistic.update()).isTrue();
        assertThat(statistic.getStatisticData()).isEmpty();
        waitForOutput("stc");

        assertThat(service.isDemo()).isTrue();
        assertThat(service.getInfo().getSerial()).isEmpty();
    }
}
