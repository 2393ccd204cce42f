package com.ellerel.meddream.cache.configuration.spi;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.source.ConfigurationPropertySources;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.env.SystemEnvironmentPropertySource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The gateway of the started program, with the non-DICOM file plugin's storage configured in the properties; and
 * GatewayImpl started on its own for the environment-variable form and the configuration errors that end the start.
 */
@CoreTest
class GatewayImplTest {

    static Path dir;

    @DynamicPropertySource
    static void storages(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("gateway");
        Path study = Files.createDirectories(dir.resolve("root/patient1"));
        Files.writeString(study.resolve("study-patient.json"), "{\"patientId\":\"P1\",\"patientName\":\"Doe^Jane\","
                + "\"description\":\"Letters\",\"date\":\"2024-01-02\",\"time\":\"10:00:00\",\"sensitive\":false,"
                + "\"restricted\":false,\"dob\":\"1970-01-01\",\"gender\":\"F\"}");
        Files.writeString(study.resolve("a.pdf"), "%PDF-1.4");
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "Filesystem-Non-Dicom");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> "docs");
        registry.add("com.ellerel.meddream.pacs.configurations[0].rootDirectory", () -> dir.resolve("root").toString());
        registry.add("com.ellerel.meddream.pacs.configurations[0].cacheDirectory", () -> dir.resolve("cache").toString());
    }

    @Autowired
    GatewayImpl gateway;

    static ExtraParameters session() {
        ExtraParameters parameters = new ExtraParameters();
        parameters.addParameter(ExtraParameters.Parameter.SESSION_ID, "s1");
        return parameters;
    }

    @Test
    void answersThroughThePluginOfTheConfiguredStorage() throws Exception {
        assertThat(gateway.getAvailablePacsIds()).containsExactly("docs");
        SearchAPI.Query query = new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, "patient1").build();
        List<Study> studies = List.copyOf(gateway.findStudies("docs", query, session()));
        assertThat(studies).hasSize(1);
        Study study = gateway.findStudy("docs", studies.get(0).getUid(), List.of(), session()).orElseThrow();
        assertThat(study.getAttribute(Tags.PATIENT_ID)).isEqualTo("P1");
        String document = study.getSeries().iterator().next().getUid();
        assertThat(gateway.getContentType("docs", document, session())).isEqualTo("application/pdf");
        try (var in = gateway.getDocumentInputStream("docs", document, session())) {
            assertThat(in.readAllBytes()).asString().isEqualTo("%PDF-1.4");
        }
        assertThat(dir.resolve("cache/s1")).isDirectory();
        assertThat(gateway.isEventApiEnabled("docs")).isTrue();
        gateway.pushEvent("docs", new Event(Event.EventType.HTTP_SESSION_DESTROY, "s1"), new ExtraParameters());
        assertThat(dir.resolve("cache/s1")).doesNotExist();
        assertThat(gateway.isStorageApiEnabled("docs")).isFalse();
        assertThatThrownBy(() -> gateway.getImageInputStream("docs", "1", "2", "3", session()))
                .isInstanceOf(ApiException.class).hasMessage("No ImageApi found for storageId [docs]");
    }

    static GatewayImpl start(GenericApplicationContext context, Map<String, Object> properties, Map<String, Object> variables)
            throws Exception {
        StandardEnvironment environment = new StandardEnvironment();
        environment.getPropertySources().addFirst(new MapPropertySource("test", properties));
        environment.getPropertySources().replace("systemEnvironment", new SystemEnvironmentPropertySource("systemEnvironment", variables));
        ConfigurationPropertySources.attach(environment);
        context.refresh();
        GatewayImpl gateway = new GatewayImpl(environment, context);
        gateway.afterPropertiesSet();
        return gateway;
    }

    @Test
    void storagesComeFromEnvironmentVariablesToo() throws Exception {
        String prefix = "COM_ELLEREL_MEDDREAM_PACS_CONFIGURATIONS_1_";
        GatewayImpl fromEnvironment = start(new GenericApplicationContext(), Map.of(), Map.of(prefix + "TYPE", "Filesystem-Non-Dicom",
                prefix + "ID", "env-docs", prefix + "ROOT_DIRECTORY", dir.resolve("root").toString()));
        assertThat(fromEnvironment.getAvailablePacsIds()).containsExactly("env-docs");
        assertThat(fromEnvironment.dataHolder.propertiesMap.get("1").getProperty("rootDirectory")).isEqualTo(dir.resolve("root").toString());
    }

    @Test
    void aConfigurationErrorEndsTheStart() throws Exception {
        String first = "com.ellerel.meddream.pacs.configurations[0].";
        String second = "com.ellerel.meddream.pacs.configurations[1].";
        GenericApplicationContext twice = new GenericApplicationContext();
        start(twice, Map.of(first + "type", "Filesystem-Non-Dicom", first + "id", "docs", first + "rootDirectory", dir.toString(),
                second + "type", "Orthanc", second + "id", "docs", second + "baseUrl", "http://127.0.0.1:9/"), Map.of());
        assertThat(twice.isActive()).isFalse();

        GenericApplicationContext unknownType = new GenericApplicationContext();
        start(unknownType, Map.of(first + "type", "NoSuchPlugin", first + "id", "x"), Map.of());
        assertThat(unknownType.isActive()).isFalse();

        GenericApplicationContext valid = new GenericApplicationContext();
        start(valid, Map.of(first + "type", "Filesystem-Non-Dicom", first + "id", "docs", first + "rootDirectory", dir.toString()), Map.of());
        assertThat(valid.isActive()).isTrue();
        valid.close();
    }
}
