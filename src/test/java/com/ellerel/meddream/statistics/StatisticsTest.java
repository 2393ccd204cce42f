package com.ellerel.meddream.statistics;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;
import static org.awaitility.Awaitility.await;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.model.property.PacsProperties;
import com.ellerel.meddream.statistics.configuration.StatisticsProperties;
import com.ellerel.meddream.statistics.configuration.StatisticsScheduleConfiguration;
import com.ellerel.meddream.statistics.model.StatisticEvent;
import com.ellerel.meddream.statistics.model.SystemInfo;
import com.ellerel.meddream.statistics.model.UserConnection;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.context.TestPropertySource;

/**
 * The started program (unlicensed, DEMO) with statistics written to a scratch folder.
 */
@CoreTest
@TestPropertySource(properties = "com.ellerel.statistics.file-location=${java.io.tmpdir}/statistics-test/${random.uuid}")
class StatisticsTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    ApplicationEventPublisher publisher;
    @Autowired
    StatisticEventListener listener;
    @Autowired
    StatisticsProperties properties;
    @Autowired
    StatisticsScheduleConfiguration schedule;
    @Autowired
    CacheStorage cacheStorage;
    @Autowired
    BuildProperties buildProperties;
    @Autowired
    LicensingService licensingService;

    /** Each line is "json;hash" with hash = sha256(json + hash of the line before), "" before the first. */
    private List<String> chainedLines() throws Exception {
        List<String> lines = Files.readAllLines(listener.getFile().toPath());
        String previous = "";
        for (String line : lines) {
            int cut = line.lastIndexOf(';');
            assertThat(line.substring(cut + 1)).isEqualTo(DigestUtils.sha256Hex(line.substring(0, cut) + previous));
            previous = line.substring(cut + 1);
        }
        assertThat(listener.getLastHash()).isEqualTo(previous);
        return lines;
    }

    /** The scheduled task's first run, right after the start. */
    private String systemInfoLine() throws Exception {
        await().atMost(Duration.ofSeconds(10)).until(() -> listener.getFile().exists()
                && Files.readString(listener.getFile().toPath()).contains("{\"SystemInfo\""));
        return chainedLines().stream().filter(l -> l.startsWith("{\"SystemInfo\"")).findFirst().orElseThrow();
    }

    @Test
    void publishedUserConnectionsAreChainedIntoTheMonthFile() throws Exception {
        publisher.publishEvent(new StatisticEvent(this, new UserConnection("web;1", 2, "instance-1")));
        publisher.publishEvent(new StatisticEvent(this, new UserConnection("web-2", 1, "instance-1")));

        assertThat(listener.getFile().getName()).matches("\\d{4}-\\d{2}\\.stat");
        List<JsonNode> connections = chainedLines().stream().filter(l -> l.startsWith("{\"UserConnection\""))
                .map(l -> read(l.substring(0, l.lastIndexOf(';'))).get("UserConnection")).toList();
        assertThat(connections).hasSize(2);
        assertThat(connections.get(0).get("sessionId").asText()).isEqualTo("web;1");
        assertThat(connections.get(0).get("activeConnectionCount").asInt()).isEqualTo(2);
        assertThat(connections.get(1).get("instanceHash").asText()).isEqualTo("instance-1");
        assertThat(connections.get(1).get("date").isNumber()).isTrue();
    }

    @Test
    void systemInfoIsGatheredAtStartWithTheDemoLicence() throws Exception {
        String line = systemInfoLine();
        JsonNode info = read(line.substring(0, line.lastIndexOf(';'))).get("SystemInfo");

        assertThat(licensingService.isDemo()).isTrue();
        assertThat(info.get("operatingSystem").asText()).isEqualTo(System.getProperty("os.name"));
        assertThat(info.get("productInfo").get("name").asText()).isEqualTo(buildProperties.getName());
        assertThat(info.get("licenseInfo").get("modules")).extracting(JsonNode::asText).containsExactly("Premium");
        assertThat(info.get("licenseInfo").get("maxConnections").asText())
                .isEqualTo(Integer.toString(licensingService.getLicense().getMaxConnection()));
        assertThat(info.get("storages")).isEmpty();
    }

    @Test
    void nothingIsGatheredWhileDisabled() throws Exception {
        systemInfoLine();
        long before = Files.size(listener.getFile().toPath());
        properties.setEnabled(false);
        try {
            schedule.scheduleSystemStatisticsTask();
            publisher.publishEvent(new StatisticEvent(this, new UserConnection("web-3", 1, "instance-1")));
        } finally {
            properties.setEnabled(true);
        }
        assertThat(Files.size(listener.getFile().toPath())).isEqualTo(before);
    }

    @Test
    void storagesReportTheSettingsOfTheirType() {
        MockEnvironment environment = new MockEnvironment()
                .withProperty("com.ellerel.meddream.pacs.configurations[0].studyLevelRequest", "true")
                .withProperty("com.ellerel.meddream.pacs.configurations[1].url", "jdbc:mysql://127.0.0.1/pacs")
                .withProperty("com.ellerel.meddream.pacs.configurations[2].dicomCache", "false")
                .withProperty("com.ellerel.meddream.pacs.configurations[3].url", "ignored");
        List<PacsProperties> storages = List.of(storage("QR"), storage("Dcm4chee5"), storage("Orthanc"), storage("FileSystem"));

        SystemInfo info = new SystemInfo(buildProperties, licensingService.getLicense(), () -> storages, environment);

        assertThat(info.getStorages()).extracting(SystemInfo.StorageInfo::getType, SystemInfo.StorageInfo::getInfo)
                .containsExactly(tuple("QR", "studyLevelRequest=true"),
                        tuple("Dcm4chee5", "mysql"),
                        tuple("Orthanc", "dicomCache=false"),
                        tuple("FileSystem", null));
    }

    @Test
    void aBadLocationStopsTheListenerAndAFailedWriteIsOnlyLogged(@TempDir Path dir) throws Exception {
        assertThatThrownBy(() -> new StatisticEventListener(new StatisticsProperties(), cacheStorage))
                .isInstanceOf(NullPointerException.class);

        StatisticsProperties own = new StatisticsProperties();
        own.setFileLocation(dir);
        StatisticEventListener broken = new StatisticEventListener(own, cacheStorage);
        Files.createDirectory(broken.getFile().toPath());

        broken.onApplicationEvent(new StatisticEvent(this, new UserConnection("web-4", 1, "instance-1")));
        assertThat(broken.getLastHash()).isEmpty();
        // the "statistics" lock was released after the failure: another thread takes it
        CompletableFuture.runAsync(() -> cacheStorage.lock("statistics").unlock())
                .get(5, TimeUnit.SECONDS);
    }

    private static PacsProperties storage(String type) {
        PacsProperties properties = new PacsProperties();
        properties.setType(type);
        return properties;
    }

    private static JsonNode read(String json) {
        try {
            return JSON.readTree(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
