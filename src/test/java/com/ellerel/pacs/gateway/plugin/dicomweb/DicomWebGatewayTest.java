package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.StorageConfiguration;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.StorageAPI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ellerel.pacs.gateway.plugin.dicomweb.OrthancHost.api;
import static com.ellerel.pacs.gateway.plugin.dicomweb.OrthancHost.dicom;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The plugin as the program loads and calls it, against Orthanc's DICOMweb server.
 */
class DicomWebGatewayTest {
    static final String STUDY = "1.2.826.0.1.3680043.8.498.101";
    static final String SERIES = STUDY + ".1";
    static final String SOP = STUDY + ".1.1";
    static final byte[] FILE = dicom(STUDY, SERIES, SOP, "P-101", "OT");

    static OrthancHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new OrthancHost(null);
        // the test data goes in through Orthanc's own REST API
        var c = (HttpURLConnection) URI.create(host.url + "/instances").toURL().openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(FILE);
        assertThat(c.getResponseCode()).isEqualTo(200);
    }

    @AfterAll
    static void stop() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    @Test
    void findStudiesSendsMappedFiltersAndParsesFields() {
        var search = api(SearchAPI.class, host.storage("qido"));
        var query = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_ID, "101").withFilter(Tags.MODALITY, "OT")
                .withField(Tags.PATIENT_NAME).withField(Tags.STUDY_DATE).withField(Tags.MODALITY).withField(Tags.ACCESSION_NUMBER).build();

        var studies = search.findStudies(query, extra("qido"));

        assertThat(studies).singleElement().satisfies(s -> {
            assertThat(s.getUid()).isEqualTo(STUDY);
            assertThat(s.getAttribute(Tags.PATIENT_NAME)).isEqualTo("Doe^Jane");
            assertThat(s.getAttribute(Tags.STUDY_DATE)).isEqualTo("2024-01-31");
            assertThat(s.getAttribute(Tags.MODALITY)).isEqualTo("OT");
            assertThat(s.getAttribute(Tags.ACCESSION_NUMBER)).isEqualTo("ACC-P-101");
        });
        // Modality is matched exactly, and a strict patient ID may not hold wildcards
        assertThat(search.findStudies(new SearchAPI.Query.Builder().withFilter(Tags.MODALITY, "O").build(), extra("qido"))).isEmpty();
        var wildcard = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_ID, "P*").withFilter(Tags.STRICT_PATIENT_ID, "1").build();
        assertThatThrownBy(() -> search.findStudies(wildcard, extra("qido"))).isInstanceOf(DicomWebPluginException.class).hasMessage("Wrong filter value");
    }

    @Test
    void findStudyBuildsTheStudyTreeFromMetadata() {
        var search = api(SearchAPI.class, host.storage("wado"));

        Study study = search.findStudy(STUDY, List.of(Tags.PATIENT_NAME.getTag(), Tags.MODALITY.getTag()), extra("wado")).orElseThrow();
        Study attributes = search.findStudyAttributes(STUDY, extra("wado")).orElseThrow();

        assertThat(study.getAttribute(Tags.PATIENT_NAME)).isEqualTo("Doe^Jane");
        assertThat(study.getAttribute(Tags.MODALITY)).isEqualTo("OT");
        assertThat(study.getSeries(SERIES).getImage(SOP).getAttribute(Tags.SOP_INSTANCE_UID)).isEqualTo(SOP);
        assertThat(attributes.getSeries(SERIES).hasImage(SOP)).isTrue();
    }

    @Test
    void imageIsUnwrappedFromTheMultipartResponse() throws Exception {
        try (InputStream in = api(ImageAPI.class, host.storage("image")).getImageInputStream(STUDY, SERIES, SOP, extra("image"))) {
            assertThat(in.readNBytes(FILE.length + 1)).isEqualTo(FILE);
        }
    }

    @Test
    void storedInstanceIsFoundAndFetched() throws Exception {
        String study = "1.2.826.0.1.3680043.8.498.102";
        byte[] file = dicom(study, study + ".1", study + ".1.1", "P-102", "CT");
        Properties storage = host.storage("stow");

        api(StorageAPI.class, storage).store(new ByteArrayInputStream(file), extra("stow"));

        var query = new SearchAPI.Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, study).withField(Tags.MODALITY).build();
        assertThat(api(SearchAPI.class, storage).findStudies(query, extra("stow"))).singleElement()
                .satisfies(s -> assertThat(s.getAttribute(Tags.MODALITY)).isEqualTo("CT"));
        try (InputStream in = api(ImageAPI.class, storage).getImageInputStream(study, study + ".1", study + ".1.1", extra("stow"))) {
            assertThat(in.readNBytes(file.length + 1)).isEqualTo(file);
        }
    }

    @Test
    void cachedImageIsRemovedByEvent(@TempDir Path cache) {
        Properties storage = host.storage("cached");
        storage.setProperty("dicomCacheDirectory", cache.toString());

        Path cached = api(ImageAPI.class, storage).getImagePath(STUDY, SERIES, SOP, extra("cached"));
        assertThat(cached).hasBinaryContent(FILE).startsWith(cache.resolve(STUDY));

        api(EventAPI.class, storage).pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey(null, STUDY)), extra("cached"));
        assertThat(cache.resolve(STUDY)).doesNotExist();
        assertThat(cache).exists();
    }

    @Test
    void requestStorageConfigurationFillsUrlPlaceholders() {
        Properties storage = host.storage("patched");
        storage.setProperty("qidoRsUrl", host.url + "/{custom1}");
        var search = api(SearchAPI.class, storage);
        var query = new SearchAPI.Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, STUDY).build();
        var configuration = new StorageConfiguration();
        configuration.getParameters().add(new StorageConfiguration.Parameter("DICOMWEB_CUSTOM_1", "dicom-web"));
        var extra = extra("patched");
        extra.addParameter(ExtraParameters.Parameter.STORAGE_CONFIGURATION, configuration);

        assertThat(search.findStudies(query, extra)).extracting(Study::getUid).containsExactly(STUDY);
        assertThatThrownBy(() -> search.findStudies(query, extra("patched")))
                .isInstanceOf(DicomWebPluginException.class).hasMessageContaining("placeholder {custom1} has no default value");
    }

    @Test
    void adjacentUrlPlaceholdersAreBothFilled() {
        Properties storage = host.storage("adjacent");
        storage.setProperty("qidoRsUrl", host.url + "/{custom1}{custom2}");
        var configuration = new StorageConfiguration();
        configuration.getParameters().add(new StorageConfiguration.Parameter("DICOMWEB_CUSTOM_1", "dicom"));
        configuration.getParameters().add(new StorageConfiguration.Parameter("DICOMWEB_CUSTOM_2", "-web"));
        var extra = extra("adjacent");
        extra.addParameter(ExtraParameters.Parameter.STORAGE_CONFIGURATION, configuration);
        var query = new SearchAPI.Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, STUDY).build();

        assertThat(api(SearchAPI.class, storage).findStudies(query, extra)).extracting(Study::getUid).containsExactly(STUDY);
    }

    @Test
    void unknownStudyAndServerDownGiveThePluginErrors() throws Exception {
        String unknown = "1.2.3.4.5.6";
        var search = api(SearchAPI.class, host.storage("unknown"));
        assertThat(search.findStudies(new SearchAPI.Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, unknown).build(), extra("unknown"))).isEmpty();
        assertThatThrownBy(() -> search.findStudy(unknown, List.of(), extra("unknown")))
                .isInstanceOf(DicomWebPluginException.class).hasMessageContaining("Unexpected response code 404");
        assertThatThrownBy(() -> api(ImageAPI.class, host.storage("unknown")).getImageInputStream(unknown, unknown + ".1", unknown + ".1.1", extra("unknown")))
                .isInstanceOf(DicomWebPluginException.class).hasMessage("Failed to download a DICOM file");

        String closed = "http://127.0.0.1:" + OrthancHost.freePort();
        Properties down = host.storage("down");
        down.replaceAll((k, v) -> v.toString().replace(host.url, closed));
        assertThatThrownBy(() -> api(SearchAPI.class, down).findStudies(new SearchAPI.Query(), extra("down")))
                .isInstanceOf(DicomWebPluginException.class).hasMessage("Object download failed");
    }
}
