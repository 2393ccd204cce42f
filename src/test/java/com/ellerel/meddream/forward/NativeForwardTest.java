package com.ellerel.meddream.forward;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.GatewayWrapper;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static com.ellerel.meddream.forward.ForwardNodes.IMAGES;
import static com.ellerel.meddream.forward.ForwardNodes.JSON;
import static com.ellerel.meddream.forward.ForwardNodes.STUDY;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The program forwarding by C-STORE of the files of a FileSystem storage ("native") to a dcmtk storescp.
 */
@CoreTest
class NativeForwardTest {

    static final String FS = "forward-fs";
    static ForwardNodes nodes;

    @BeforeAll
    static void dcmtk() {
        ForwardNodes.assumeInstalled("/usr/bin/storescp", "/usr/bin/dump2dcm");
    }

    @DynamicPropertySource
    static void program(DynamicPropertyRegistry registry) throws Exception {
        nodes = new ForwardNodes(Files.createTempDirectory("forward-native"));
        int port = nodes.storescp();
        ForwardNodes.images(nodes.dir.resolve("fs/study"));
        Path settings = Files.createDirectories(nodes.dir.resolve("settings"));
        Files.writeString(settings.resolve("system.json"), JSON.writeValueAsString(Map.of("forwardPacs", List.of(
                Map.of("storeScpIp", "127.0.0.1", "storeScpPort", port, "storeScpAet", "DEST", "description", "storescp"),
                Map.of("storeScpIp", "127.0.0.1", "storeScpPort", ForwardNodes.freePort(), "storeScpAet", "DOWN",
                        "description", "nobody listens")))));
        registry.add("com.ellerel.settings.file-location", settings::toString);
        registry.add("spring.security.user.roles", () -> "ADMIN,USER,FORWARD");
        registry.add("com.ellerel.meddream.dcmsnd.forwardingMethod", () -> "native");
        registry.add("com.ellerel.meddream.dcmsnd.dicomParseThreadCount", () -> "2");
        registry.add("com.ellerel.meddream.dcmsnd.dicomSendThreadCount", () -> "2");
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "FileSystem");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> FS);
        registry.add("com.ellerel.meddream.pacs.configurations[0].rootDirectory", () -> nodes.dir.resolve("fs").toString());
        registry.add("server.error.include-message", () -> "always");
        registry.add("server.error.include-binding-errors", () -> "always");
    }

    @LocalServerPort
    int port;
    @Autowired
    GatewayWrapper gateway;
    ForwardNodes.Http http;

    /** The file-system plugin knows a study once a search of its folder has shown it (the build has no search endpoint). */
    @BeforeEach
    void searchTheStudy() throws Exception {
        http = new ForwardNodes.Http(port);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken("user", null, AuthorityUtils.createAuthorityList("ROLE_USER")));
        gateway.searchStudies(FS, new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, "study")
                .withField(Tags.STUDY_INSTANCE_UID).build());
        SecurityContextHolder.clearContext();
        nodes.takeReceived();
    }

    @AfterAll
    static void stop() {
        if (nodes != null) {
            nodes.close();
        }
    }

    static Map<String, Object> forward(String aet, List<Map<String, Object>> series) {
        return Map.of("pacsAet", List.of(aet), "studies", List.of(Map.of("uid", STUDY, "storageId", FS, "series", series)));
    }

    @Test
    void recipientsAreTheConfiguredDestinations() throws Exception {
        JsonNode recipients = JSON.readTree(http.get("/forward/recipients").body());

        assertThat(recipients.findValuesAsText("title")).containsExactly("DEST", "DOWN");
        assertThat(recipients.get(0).get("description").asText()).isEqualTo("storescp");
    }

    @Test
    void studySeriesAndImageArriveAtTheDestination() throws Exception {
        List<String> seen = new ArrayList<>();
        JsonNode status = http.await(http.send(forward("DEST", List.of())), seen);

        assertThat(seen).containsSubsequence("processing", "finished");
        assertThat(status.get("messageCode").asText()).isEqualTo("core.forwardSuccessDetail");
        assertThat(status.get("messageParameters").get("totalCount").asText()).isEqualTo("3");
        assertThat(nodes.takeReceived()).containsExactlyInAnyOrderElementsOf(IMAGES);

        http.await(http.send(forward("DEST", List.of(Map.of("uid", STUDY + ".1")))), new ArrayList<>());
        assertThat(nodes.takeReceived()).containsExactlyInAnyOrder(IMAGES.get(0), IMAGES.get(1));

        http.await(http.send(forward("DEST", List.of(Map.of("uid", STUDY + ".1", "instances", List.of(IMAGES.get(1)))))), new ArrayList<>());
        assertThat(nodes.takeReceived()).containsExactly(IMAGES.get(1));
    }

    @Test
    void aDestinationThatIsDownFailsEveryImage() throws Exception {
        JsonNode status = http.await(http.send(forward("DOWN", List.of())), new ArrayList<>());

        assertThat(status.get("type").asText()).isEqualTo("error");
        assertThat(status.get("code").asText()).isEqualTo("core.forwardFailedDetail");
        assertThat(status.get("descriptionParameters").get("failedCount").asText()).isEqualTo("3");
    }

    @Test
    void requestsTheControllerAndValidatorRefuse() throws Exception {
        HttpResponse<String> unknownDestination = http.post("/forward/send", forward("NOWHERE", List.of()));
        assertThat(unknownDestination.statusCode()).isEqualTo(500);
        assertThat(unknownDestination.body()).contains("Target PACS(es) not found");

        HttpResponse<String> unknownStorage = http.post("/forward/send",
                Map.of("pacsAet", List.of("DEST"), "studies", List.of(Map.of("uid", STUDY, "storageId", "nowhere"))));
        assertThat(unknownStorage.statusCode()).isEqualTo(400);
        assertThat(unknownStorage.body()).contains("Storage id is not valid");

        HttpResponse<String> badAet = http.post("/forward/send", forward("<DEST>", List.of()));
        assertThat(badAet.statusCode()).isEqualTo(400);
        assertThat(badAet.body()).contains("AET is invalid");

        HttpResponse<String> noStudyUid = http.post("/forward/send",
                Map.of("pacsAet", List.of("DEST"), "studies", List.of(Map.of("storageId", FS))));
        assertThat(noStudyUid.statusCode()).isEqualTo(500);
        assertThat(noStudyUid.body()).contains("Failed to load cached study structure");
        assertThat(nodes.takeReceived()).isEmpty();
    }
}
