package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.StorageAPI;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ellerel.pacs.gateway.plugin.dicomweb.OrthancHost.api;
import static com.ellerel.pacs.gateway.plugin.dicomweb.OrthancHost.dicom;
import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Orthanc with HTTP Basic authentication switched on.
 */
class DicomWebAuthenticationTest {
    static OrthancHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new OrthancHost("\"alice\": \"secret\"");
    }

    @AfterAll
    static void stop() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    private static Properties storage(String id, String authType, String password) {
        Properties p = host.storage(id);
        p.setProperty("authType", authType);
        p.setProperty("username", "alice");
        p.setProperty("password", password);
        return p;
    }

    @Test
    void basicAuthenticationStoresAndSearches() {
        String study = "1.2.826.0.1.3680043.8.498.201";
        Properties storage = storage("basic", "basic", "secret");

        api(StorageAPI.class, storage).store(new ByteArrayInputStream(dicom(study, study + ".1", study + ".1.1", "P-201", "MR")), extra("basic"));

        var query = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_ID, "P-201").build();
        assertThat(api(SearchAPI.class, storage).findStudies(query, extra("basic"))).extracting(s -> s.getUid()).containsExactly(study);
    }

    @Test
    void wrongOrMissingCredentialsAreRejected() {
        var query = new SearchAPI.Query.Builder().withFilter(Tags.PATIENT_ID, "P-201").build();
        assertThatThrownBy(() -> api(SearchAPI.class, storage("wrong", "basic", "guess")).findStudies(query, extra("wrong")))
                .isInstanceOf(DicomWebPluginException.class).hasMessageContaining("Unexpected response code 401");
        assertThatThrownBy(() -> api(SearchAPI.class, host.storage("anonymous")).findStudies(query, extra("anonymous")))
                .isInstanceOf(DicomWebPluginException.class).hasMessageContaining("Unexpected response code 401");
        // a method is configured with exactly its own parameters
        assertThatThrownBy(() -> api(SearchAPI.class, storage("incomplete", "basic", "")))
                .isInstanceOf(DicomWebPluginException.class).hasMessageContaining("Parameter 'password' is required");
        assertThatThrownBy(() -> api(SearchAPI.class, storage("redundant", "none", "secret")))
                .isInstanceOf(DicomWebPluginException.class).hasMessageContaining("incompatible with authentication method 'none'");
    }
}
