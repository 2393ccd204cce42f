package com.ellerel.pacs.gateway.plugin.amazon.s3;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.MedDreamApplication;
import com.ellerel.meddream.cache.configuration.spi.GatewayImpl;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.opentest4j.TestAbortedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

import software.amazon.awssdk.core.sync.RequestBody;

import standin.s3.StudyServiceStandIn;

/**
 * The started program with one storage of type AmazonS3 (study service stand-in in front of an s3rver bucket),
 * called through its gateway bean.
 */
@CoreTest
@ContextConfiguration(classes = MedDreamApplication.class)
class AmazonS3ProgramTest {
    static final String STUDY = AmazonS3GatewayTest.ROOT + "70";
    static final String SERIES = STUDY + ".1";
    static final String SOP = SERIES + ".1";
    // the plugin keeps one instance per storage id for the whole JVM: an id of its own
    static final String ID = "program-s3";
    static byte[] file;
    static Path dir;
    static S3rverHost s3;
    static StudyServiceStandIn service;

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("s3-program");
        try {
            s3 = new S3rverHost(Files.createDirectories(dir.resolve("s3")));
        } catch (TestAbortedException absent) {
            return;
        }
        file = AmazonS3GatewayTest.dicom(STUDY, SERIES, SOP, "P70", "DOE^JOHN", "20240705", "CT", "ACC70", 1, 1);
        s3.client.createBucket(b -> b.bucket("program"));
        s3.client.putObject(b -> b.bucket("program").key("archive/" + SOP + ".dcm"), RequestBody.fromBytes(file));
        // this test class has a JVM of its own
        System.setProperty("aws.accessKeyId", S3rverHost.ACCESS_KEY);
        System.setProperty("aws.secretAccessKey", S3rverHost.SECRET_KEY);
        service = new StudyServiceStandIn(0, s3.endpoint, "program");
        String structure = service.url + "/default/studies?study={study}";
        String storage = "com.ellerel.meddream.pacs.configurations[0].";
        registry.add(storage + "type", () -> "AmazonS3");
        registry.add(storage + "id", () -> ID);
        registry.add(storage + "studyStructureServiceUrl", () -> structure);
        registry.add(storage + "studiesServiceUrl", () -> structure + "&patientId={custom1:}");
        registry.add(storage + "studyStructureType", () -> "DEFAULT");
        registry.add(storage + "dicomCacheDirectory", () -> dir.resolve("cache").toString());
        registry.add(storage + "useS3SDK", () -> "false");
    }

    /** The program starts without the storage where the host is absent (after any @BeforeAll). */
    @BeforeEach
    void hosts() {
        Assumptions.assumeTrue(s3 != null, "node or s3rver is not installed");
    }

    @AfterAll
    static void stop() {
        if (service != null) {
            service.close();
        }
        if (s3 != null) {
            s3.close();
        }
        if (dir != null) {
            FileSystemUtils.deleteRecursively(dir.toFile());
        }
    }

    @Autowired
    GatewayImpl gateway;

    @Test
    void theProgramsGatewaySearchesAndFetchesTheBucketsStudyAndRefusesAnUnknownOne() throws Exception {
        SearchAPI.Query query = new SearchAPI.Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, STUDY).build();

        assertThat(gateway.getAvailablePacsIds()).containsExactly(ID);
        assertThat(gateway.findStudies(ID, query, new ExtraParameters())).singleElement()
                .satisfies(s -> assertThat(s.getAttribute(Tags.PATIENT_ID)).isEqualTo("P70"));
        Study study = gateway.findStudy(ID, STUDY, new ExtraParameters()).orElseThrow();
        assertThat(study.getSeries(SERIES).hasImage(SOP)).isTrue();
        try (InputStream in = gateway.getImageInputStream(ID, STUDY, SERIES, SOP, new ExtraParameters())) {
            assertThat(in.readAllBytes()).isEqualTo(file);
        }

        String unknown = AmazonS3GatewayTest.ROOT + "79";
        assertThatThrownBy(() -> gateway.findStudy(ID, unknown, List.of(), new ExtraParameters()))
                .isInstanceOf(AmazonS3PluginException.class).hasMessage("Failed to get study structure.");
    }
}
