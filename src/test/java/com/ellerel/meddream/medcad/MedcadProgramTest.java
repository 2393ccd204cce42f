package com.ellerel.meddream.medcad;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.medcad.osgi.TestBundles;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;

/**
 * The program with the links plugin and the test plugins in its plugin folder, called over HTTP.
 */
@SpringBootTest(classes = MedcadProgramTest.Program.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:h2:mem:medcad")
class MedcadProgramTest {
    @SpringBootConfiguration
    // The plugin endpoints alone, without the program's sign-in (tested with the core).
    @EnableAutoConfiguration(exclude = {SecurityAutoConfiguration.class, ManagementWebSecurityAutoConfiguration.class})
    @Import(MedcadConfiguration.class)
    static class Program {
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private TestRestTemplate http;

    @DynamicPropertySource
    static void plugins(DynamicPropertyRegistry registry) throws Exception {
        Path dir = Files.createTempDirectory("medcad");
        Path plugins = dir.resolve("plugins");
        TestBundles.links(plugins);
        TestBundles.demo(plugins);
        Files.writeString(plugins.resolve("links.json"), "[{\"name\":\"Link A\",\"url\":\"http://127.0.0.1/a\"},"
                + "{\"name\":\"Link B\",\"url\":\"http://127.0.0.1/b\"}]");
        registry.add("com.ellerel.medcad.plugins-directory", plugins::toString);
        registry.add("com.ellerel.medcad.frontend-plugins-directory", () -> dir.resolve("fe").toString());
        registry.add("com.ellerel.medcad.plugin-parameters[Link B].url", () -> "http://127.0.0.1/b2");
    }

    private JsonNode json(String body) throws Exception {
        return MAPPER.readTree(body);
    }

    @Test
    void pluginsListsTheLinksInFileOrder() throws Exception {
        List<String> links = new ArrayList<>();
        json(http.getForObject("/plugins", String.class)).forEach(d -> {
            if (d.get("name").asText().startsWith("link-to-")) {
                links.add(d.get("name").asText() + " " + d.get("actionDisplayName").asText() + " " + d.at("/link/url").asText());
            }
        });
        assertThat(links).containsExactly("link-to-0 Link A http://127.0.0.1/a", "link-to-1 Link B http://127.0.0.1/b2");
    }

    @Test
    void formIsBuiltFromTheRequestObject() throws Exception {
        String body = "{\"studyUid\":\"1.2.3\",\"measurementsDicom\":{\"00100010\":\"Doe^John\"}}";
        JsonNode form = json(http.postForObject("/plugins/echo/formGroups", body, String.class));
        assertThat(form.at("/0/input/value").asText()).isEqualTo("1.2.3");
        assertThat(form.at("/1/input/value").asText()).isEqualTo("PN:Doe^John");
    }

    @Test
    void submitOpensALinkWithTheFormValuesAndTheUploadedFile() throws Exception {
        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        HttpHeaders jsonPart = new HttpHeaders();
        jsonPart.setContentType(MediaType.APPLICATION_JSON);
        parts.add("form", new HttpEntity<>("{\"studyUid\":\"1.2.3\",\"modalSubmitContent\":["
                + "{\"labelTextTranslation\":\"uid\",\"input\":{\"type\":\"TEXT\",\"value\":\"9.8.7\"}},"
                + "{\"labelTextTranslation\":\"file\",\"input\":{\"type\":\"FILE\",\"files\":{\"scan.txt\":null}}}]}", jsonPart));
        parts.add("1-scan.txt", new ByteArrayResource("hello".getBytes()) {
            @Override
            public String getFilename() {
                return "scan.txt";
            }
        });
        JsonNode result = json(http.postForObject("/plugins/echo/submit", parts, String.class));
        assertThat(result.at("/0/type").asText()).isEqualTo("OPEN_LINK");
        assertThat(result.at("/0/link/searchParams/0/value").asText()).isEqualTo("9.8.7");
        assertThat(result.at("/0/link/searchParams/1/value").asText()).isEqualTo("hello");
        assertThat(Path.of(System.getProperty("java.io.tmpdir"), "scan.txt")).doesNotExist();
    }

    @Test
    void getSubmitAnswersWithThePluginResponse() throws Exception {
        JsonNode result = json(http.getForObject("/plugins/ping", String.class));
        assertThat(result.at("/0/type").asText()).isEqualTo("SHOW_MESSAGE");
        assertThat(result.at("/0/message/content").asText()).isEqualTo("pong");
    }

    @Test
    void unknownPluginWrongMethodAndBadBodyAreRefused() {
        assertThat(http.getForEntity("/plugins/nope", String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(http.getForEntity("/plugins/echo/formGroups", String.class).getStatusCode()).isEqualTo(HttpStatus.METHOD_NOT_ALLOWED);
        assertThat(http.postForEntity("/plugins/echo/formGroups", "{not json", String.class).getStatusCode())
                .isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
