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
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.HealthImagingStandIn.Frame;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.HealthImagingStandIn.ImageSet;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.HealthImagingStandIn.Instance;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.OrthancHost;
import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DicomObject;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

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
        standIn = new HealthImagingStandIn();
        standIn.pointAwsSdkHere();
        standIn.add(new ImageSet("ds1", "is-9", 1, Instant.now(), "P-9", "DOE^JANE", STUDY, "20240131", "ACC-P-9", SERIES, "1", "OT",
                List.of(new Instance(SOP, "1", 2, 2, List.of(new Frame("fr-9", 0, 255, new byte[] {0, 64, (byte) 128, (byte) 255}))))));
        standIn.files.put(SOP, FILE);
        cache = Files.createTempDirectory("healthimaging");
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
        assertThat(image.getAttribute(Tags.HI_IMAGE_FRAME_ID)).isEqualTo(List.of("fr-9"));
        assertThat(image.getAttribute(Tags.HI_ALTERNATE_ID_URI)).isEqualTo("/store/ds1/imageSet/is-9/frameId/{frameId}/region/us-east-1");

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
