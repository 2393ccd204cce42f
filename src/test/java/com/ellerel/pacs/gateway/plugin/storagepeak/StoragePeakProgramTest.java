package com.ellerel.pacs.gateway.plugin.storagepeak;

import static com.ellerel.pacs.gateway.plugin.storagepeak.StoragePeakGatewayTest.CT;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.MedDreamApplication;
import com.ellerel.meddream.cache.configuration.spi.GatewayImpl;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The started program with one storage of the plugin's type on the MariaDB archive database of
 * {@link Hosts}, called through the program's gateway.
 */
@CoreTest
@ContextConfiguration(classes = MedDreamApplication.class)
class StoragePeakProgramTest {
    static final String ID = "program-storagepeak";
    static Path dir;
    static Hosts hosts = new Hosts();

    @BeforeAll
    static void archive() throws Exception {
        dir = Files.createTempDirectory("storagepeak-program");
        hosts.startDatabase(dir.resolve("db"));
        Files.writeString(Files.createDirectories(dir.resolve("archive/1.2.3.1")).resolve("1.dcm"), "CT instance 1");
    }

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) {
        String storage = "com.ellerel.meddream.pacs.configurations[0].";
        registry.add(storage + "type", () -> "StoragePeak");
        registry.add(storage + "id", () -> ID);
        registry.add(storage + "url", hosts::url);
        registry.add(storage + "username", () -> Hosts.USER);
        registry.add(storage + "password", () -> Hosts.PASSWORD);
        registry.add(storage + "mappedStorageLocation", () -> "/storagepeak/archive/=" + dir.resolve("archive") + "/");
    }

    @AfterAll
    static void stop() throws Exception {
        hosts.close();
        FileSystemUtils.deleteRecursively(dir);
    }

    @Autowired
    GatewayImpl gateway;

    @Test
    void searchAndImageThroughTheGateway() throws Exception {
        SearchAPI.Query byName = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_NAME, "jane doe")
                .withField(Tags.STUDY_INSTANCE_UID).build();
        assertThat(gateway.findStudies(ID, byName, new ExtraParameters())).extracting(Study::getUid).containsExactly(CT);
        assertThat(gateway.findStudy(ID, CT, new ExtraParameters()).orElseThrow().getSeries()).hasSize(2);

        Path file = dir.resolve("archive/1.2.3.1/1.dcm");
        assertThat(gateway.getImagePath(ID, CT, "1.2.3.1.1", "1.2.3.1.1.1", new ExtraParameters())).isEqualTo(file);
        try (InputStream in = gateway.getImageInputStream(ID, CT, "1.2.3.1.1", "1.2.3.1.1.1", new ExtraParameters())) {
            assertThat(in).hasContent("CT instance 1");
        }

        assertThat(gateway.findStudy(ID, "9.9.9.99", new ExtraParameters())).isEmpty();
        assertThatThrownBy(() -> gateway.getImageInputStream(ID, "9.9.9.99", "9.9.9.1", "9.9.9.1.1", new ExtraParameters()))
                .hasMessage("Failed to access file");
    }
}
