package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import static com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5GatewayTest.S1;
import static com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5GatewayTest.SE11;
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
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The started program with one storage of the plugin's type on a MariaDB archive database of schema
 * version 5.23 ({@link ArchiveDatabase}), called through the program's gateway.
 */
@CoreTest
@ContextConfiguration(classes = MedDreamApplication.class)
class Dcm4chee5ProgramTest {
    static final String ID = "program-dcm4chee5";
    static Path archive;
    static ArchiveDatabase db;

    @BeforeAll
    static void archive() throws Exception {
        archive = Files.createTempDirectory("dcm4chee5-program");
        db = ArchiveDatabase.startMariaDb("5.23");
        Assumptions.assumeTrue(db != null, "mariadb-server is not installed");
        Files.writeString(Files.createDirectories(archive.resolve("2024/0115")).resolve("I111.dcm"), "I111");
    }

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) {
        String storage = "com.ellerel.meddream.pacs.configurations[0].";
        registry.add(storage + "type", () -> "Dcm4chee5");
        registry.add(storage + "id", () -> ID);
        registry.add(storage + "url", () -> db.url("5.23"));
        registry.add(storage + "username", () -> ArchiveDatabase.USER);
        registry.add(storage + "password", () -> ArchiveDatabase.PASSWORD);
        registry.add(storage + "pacsVersion", () -> "5.23");
        registry.add(storage + "storage", () -> "fs1=" + archive);
    }

    @AfterAll
    static void stop() throws Exception {
        if (db != null) {
            db.close();
        }
        FileSystemUtils.deleteRecursively(archive);
    }

    @Autowired
    GatewayImpl gateway;

    @Test
    void searchAndImageThroughTheGateway() throws Exception {
        SearchAPI.Query byId = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_ID, "pid-001").build();
        assertThat(gateway.findStudies(ID, byId, new ExtraParameters())).extracting(Study::getUid).containsExactly(S1);
        assertThat(gateway.findStudy(ID, S1, new ExtraParameters()).orElseThrow().getSeries()).hasSize(2);

        Path file = archive.resolve("2024/0115/I111.dcm");
        assertThat(gateway.getImagePath(ID, S1, SE11, SE11 + ".1", new ExtraParameters())).isEqualTo(file);
        try (InputStream in = gateway.getImageInputStream(ID, S1, SE11, SE11 + ".1", new ExtraParameters())) {
            assertThat(in).hasContent("I111");
        }

        assertThat(gateway.findStudy(ID, "1.2.40.0.13.9", new ExtraParameters())).isEmpty();
        assertThatThrownBy(() -> gateway.getImagePath(ID, "1.2.40.0.13.9", "1.2.40.0.13.9.1", "1.2.40.0.13.9.1.1", new ExtraParameters()))
                .hasMessage("Failed to find SOP instance");
    }
}
