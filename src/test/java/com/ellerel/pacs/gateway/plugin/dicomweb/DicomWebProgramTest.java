package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.MedDreamApplication;
import com.ellerel.meddream.cache.configuration.spi.GatewayImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The started program with one storage of type Dicomweb (Orthanc's DICOMweb server), called through its gateway bean.
 */
@CoreTest
@ContextConfiguration(classes = MedDreamApplication.class)
class DicomWebProgramTest {
    static final String STUDY = "1.2.826.0.1.3680043.8.498.170";
    // the plugin keeps one instance per storage id for the whole JVM: an id of its own
    static final String ID = "program-dicomweb";
    static OrthancHost host;

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) throws Exception {
        try {
            host = new OrthancHost(null);
        } catch (TestAbortedException absent) {
            return;
        }
        host.storage(ID).forEach((key, value) -> registry.add("com.ellerel.meddream.pacs.configurations[0]." + key, () -> value));
    }

    /** The program starts without the storage where the host is absent (after any @BeforeAll). */
    @BeforeEach
    void orthanc() {
        Assumptions.assumeTrue(host != null, "orthanc and orthanc-dicomweb are not installed");
    }

    @AfterAll
    static void stop() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    @Autowired
    GatewayImpl gateway;

    @Test
    void theProgramsGatewayStoresFindsAndFetchesAnInstanceAndRefusesAnUnknownStudy() throws Exception {
        byte[] file = OrthancHost.dicom(STUDY, STUDY + ".1", STUDY + ".1.1", "P-170", "OT");

        gateway.store(ID, new ByteArrayInputStream(file), new ExtraParameters());

        SearchAPI.Query query = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_ID, "P-170").withField(Tags.MODALITY).build();
        assertThat(gateway.findStudies(ID, query, new ExtraParameters())).extracting(Study::getUid).containsExactly(STUDY);
        Study study = gateway.findStudy(ID, STUDY, new ExtraParameters()).orElseThrow();
        assertThat(study.getSeries(STUDY + ".1").hasImage(STUDY + ".1.1")).isTrue();
        try (InputStream in = gateway.getImageInputStream(ID, STUDY, STUDY + ".1", STUDY + ".1.1", new ExtraParameters())) {
            assertThat(in.readNBytes(file.length + 1)).isEqualTo(file);
        }

        assertThatThrownBy(() -> gateway.findStudy(ID, STUDY + ".9", List.of(), new ExtraParameters()))
                .isInstanceOf(DicomWebPluginException.class).hasMessageContaining("Unexpected response code 404");
    }
}
