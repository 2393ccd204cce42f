package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import static com.ellerel.pacs.gateway.plugin.dcm4chee2.Dcm4chee2GatewayTest.A;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.Dcm4chee2GatewayTest.C;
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
 * {@link Dcm4chee2Database}, called through the program's gateway.
 */
@CoreTest
@ContextConfiguration(classes = MedDreamApplication.class)
class Dcm4chee2ProgramTest {
    static final String ID = "program-dcm4chee2";
    static Path dir;
    static Dcm4chee2Database db;

    @BeforeAll
    static void archive() throws Exception {
        dir = Files.createTempDirectory("dcm4chee2-program");
        db = Dcm4chee2Database.mariadb(Files.createDirectories(dir.resolve("db")));
        Dcm4chee2GatewayTest.writeDicom(dir.resolve("storage/archive/2021/3/4/10/A1/0002"), A, A + ".1", A + ".1.2", "Doe^John", "P001");
    }

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) {
        String storage = "com.ellerel.meddream.pacs.configurations[0].";
        registry.add(storage + "type", () -> "Dcm4chee2");
        registry.add(storage + "id", () -> ID);
        registry.add(storage + "url", () -> db.url());
        registry.add(storage + "username", () -> Dcm4chee2Database.USER);
        registry.add(storage + "password", () -> Dcm4chee2Database.PASSWORD);
        registry.add(storage + "defaultStoragePath", () -> dir.resolve("storage").toString());
    }

    @AfterAll
    static void stop() throws Exception {
        if (db != null) {
            db.close();
        }
        FileSystemUtils.deleteRecursively(dir);
    }

    @Autowired
    GatewayImpl gateway;

    @Test
    void searchAndImageThroughTheGateway() throws Exception {
        SearchAPI.Query byName = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_NAME, "smith").build();
        assertThat(gateway.findStudies(ID, byName, new ExtraParameters())).extracting(Study::getUid).containsExactly(C);
        assertThat(gateway.findStudy(ID, A, new ExtraParameters()).orElseThrow().getSeries()).hasSize(2);

        Path file = dir.resolve("storage/archive/2021/3/4/10/A1/0002");
        assertThat(gateway.getImagePath(ID, A, A + ".1", A + ".1.2", new ExtraParameters())).isEqualTo(file);
        try (InputStream in = gateway.getImageInputStream(ID, A, A + ".1", A + ".1.2", new ExtraParameters())) {
            assertThat(in.readAllBytes()).isEqualTo(Files.readAllBytes(file));
        }

        assertThat(gateway.findStudy(ID, "1.2.3.404", new ExtraParameters())).isEmpty();
        assertThatThrownBy(() -> gateway.getImagePath(ID, "1.2.3.404", "1.2.3", "1.2.3.4", new ExtraParameters()))
                .hasMessage("SOP instance not found");
    }
}
