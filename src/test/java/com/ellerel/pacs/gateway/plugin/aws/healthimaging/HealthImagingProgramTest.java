package com.ellerel.pacs.gateway.plugin.aws.healthimaging;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.MedDreamApplication;
import com.ellerel.meddream.cache.configuration.spi.GatewayImpl;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.OrthancHost;
import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DicomObject;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import standin.healthimaging.HealthImagingStandIn;

/**
 * The started program with one HealthImaging storage, called through its gateway bean. GatewayImpl asks every
 * storage for an ImageAPI: the Dicomweb plugin, configured under the same storage id with AWS sign-in and image API
 * only, fetches the instances from HealthImaging's DICOMweb (GetDICOMInstance); this plugin finds the studies.
 */
@CoreTest
@ContextConfiguration(classes = MedDreamApplication.class)
class HealthImagingProgramTest {
    static final String ID = "program-healthimaging";
    static final String STUDY = "1.2.826.0.1.100.9";
    static final String SERIES = STUDY + ".1";
    static final String SOP = SERIES + ".1";
    static final byte[] FILE = OrthancHost.dicom(STUDY, SERIES, SOP, "P-9", "OT");
    static HealthImagingStandIn standIn;
    static Path cache;

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) throws Exception {
        Path files = Files.createTempDirectory("healthimaging-files");
        Files.write(files.resolve(SOP + ".dcm"), FILE);
        standIn = new HealthImagingStandIn(0, "ds1", files);
        cache = Files.createTempDirectory("healthimaging");
        standIn.pointAwsSdkHere();
        Map.of("type", PluginConfiguration.PLUGIN_TYPE, "id", ID, "awsRegion", "US_EAST_1", "datastoreId", "ds1",
                "directAHIforPixels", "true", "cacheDirectory", cache.toString())
                .forEach((key, value) -> registry.add("com.ellerel.meddream.pacs.configurations[0]." + key, () -> value));
        Map.of("type", "Dicomweb", "id", ID, "searchApiEnabled", "false", "eventApiEnabled", "false", "authType", "aws",
                "awsRegion", "us-east-1", "dicomFileUrl", standIn.url() + "/datastore/ds1/studies/{study}/series/{series}/instances/{image}")
                .forEach((key, value) -> registry.add("com.ellerel.meddream.pacs.configurations[1]." + key, () -> value));
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    @Autowired
    GatewayImpl gateway;

    @Test
    void theProgramsGatewayFindsAStudyAndItsFramesFetchesTheInstanceAndClearsTheCachedStructure() throws Exception {
        SearchAPI.Query query = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_ID, "P-9").withField(Tags.MODALITY).build();
        assertThat(gateway.findStudies(ID, query, new ExtraParameters())).extracting(Study::getUid).containsExactly(STUDY);

        Study study = gateway.findStudy(ID, STUDY, List.of(Tags.HI_IMAGE_FRAME_ID.getTag()), new ExtraParameters()).orElseThrow();
        Image image = study.getSeries(SERIES).getImage(SOP);
        assertThat((List<?>) image.getAttribute(Tags.HI_IMAGE_FRAME_ID)).singleElement().asString().matches("[0-9a-f]{32}");
        assertThat(image.getAttribute(Tags.HI_ALTERNATE_ID_URI).toString()).matches(HealthImagingGatewayTest.ALTERNATE_ID);

        // signed with the session credentials that STS gave for the configured key, and read as the program's cache reads it
        try (InputStream in = gateway.getImageInputStream(ID, STUDY, SERIES, SOP, new ExtraParameters())) {
            DicomObject read = new CustomDicomReader().customRead(new CustomDicomReader.DicomInputStream(in, false), true).getDicomObject();
            assertThat(read.getString(Tag.SOPInstanceUID, 0)).isEqualTo(SOP);
        }
        assertThat(standIn.calls("GetSessionToken")).isEqualTo(1);

        assertThat(cache.resolve(STUDY)).isDirectory();
        gateway.pushEvent(ID, new Event(Event.EventType.CACHED_STRUCTURE_CLEAR, new Event.CacheKey("s", STUDY)), new ExtraParameters());
        assertThat(cache.resolve(STUDY)).doesNotExist();

        assertThat(gateway.findStudy(ID, STUDY + ".8", List.of(), new ExtraParameters())).isEmpty();
        assertThatThrownBy(() -> gateway.getImageInputStream(ID, STUDY, SERIES, SOP + ".8", new ExtraParameters()))
                .isInstanceOf(DicomWebPluginException.class).hasMessage("Failed to download a DICOM file");
    }
}
