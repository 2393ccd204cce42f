package com.ellerel.meddream.forward;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellerel.meddream.CoreTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static com.ellerel.meddream.forward.ForwardNodes.IMAGES;
import static com.ellerel.meddream.forward.ForwardNodes.JSON;
import static com.ellerel.meddream.forward.ForwardNodes.STUDY;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The program forwarding by C-MOVE ("cmove"): it asks the PACS of a QR storage, dcmtk's dcmqrscp, to send to the
 * destination, a dcmtk storescp.
 */
@CoreTest
class CMoveForwardTest {

    static final String QR = "forward-qr";
    static ForwardNodes nodes;

    @BeforeAll
    static void dcmtk() {
        ForwardNodes.assumeInstalled("/usr/bin/storescp", "/usr/bin/dump2dcm", "/usr/bin/dcmqrscp", "/usr/bin/dcmqridx");
    }

    @DynamicPropertySource
    static void program(DynamicPropertyRegistry registry) throws Exception {
        nodes = new ForwardNodes(Files.createTempDirectory("forward-cmove"));
        int pacs = ForwardNodes.freePort();
        int dest = nodes.storescp();
        int down = ForwardNodes.freePort();
        Path db = Files.createDirectories(nodes.dir.resolve("db"));
        List<String> index = new ArrayList<>(List.of("dcmqridx", db.toString()));
        ForwardNodes.images(nodes.dir.resolve("files")).forEach(file -> index.add(file.toString()));
        ForwardNodes.run(index.toArray(String[]::new));
        // DOWN is a known move destination where nobody listens; NOWHERE is unknown to the PACS
        Path config = Files.writeString(nodes.dir.resolve("dcmqrscp.cfg"), "NetworkTCPPort = " + pacs
                + "\nMaxPDUSize = 16384\nMaxAssociations = 16\nHostTable BEGIN\ndest = (DEST, 127.0.0.1, " + dest
                + ")\ndown = (DOWN, 127.0.0.1, " + down + ")\nHostTable END\nVendorTable BEGIN\nVendorTable END\n"
                + "AETable BEGIN\nPACS " + db + " RW (200, 1024mb) ANY\nAETable END\n");
        nodes.start(pacs, "dcmqrscp", "-c", config.toString(), String.valueOf(pacs));
        Path settings = Files.createDirectories(nodes.dir.resolve("settings"));
        Files.writeString(settings.resolve("system.json"), JSON.writeValueAsString(Map.of("forwardPacs", List.of(
                Map.of("storeScpIp", "127.0.0.1", "storeScpPort", dest, "storeScpAet", "DEST"),
                Map.of("storeScpIp", "127.0.0.1", "storeScpPort", down, "storeScpAet", "DOWN"),
                Map.of("storeScpIp", "127.0.0.1", "storeScpPort", down, "storeScpAet", "NOWHERE")))));
        registry.add("com.ellerel.settings.file-location", settings::toString);
        registry.add("spring.security.user.roles", () -> "ADMIN,USER,FORWARD");
        registry.add("com.ellerel.meddream.dcmsnd.forwardingMethod", () -> "cmove");
        registry.add("com.ellerel.meddream.dcmsnd.dicomParseThreadCount", () -> "2");
        registry.add("com.ellerel.meddream.dcmsnd.dicomSendThreadCount", () -> "2");
        String storage = "com.ellerel.meddream.pacs.configurations[0].";
        Map.of("type", "QR", "id", QR, "localAET", "FWDVIEWER", "remoteAET", "PACS", "remoteHost", "127.0.0.1",
                "remotePort", String.valueOf(pacs), "requestStructureInEveryLevel", "true",
                "cacheDir", nodes.dir.resolve("cache").toUri().toString(), "storeScpIp", "127.0.0.1",
                "storeScpPort", String.valueOf(pacs)).forEach((key, value) -> registry.add(storage + key, () -> value));
        registry.add(storage + "storeScpAet", () -> "PACS");
    }

    @LocalServerPort
    int port;
    ForwardNodes.Http http;

    @BeforeEach
    void client() throws Exception {
        http = new ForwardNodes.Http(port);
        nodes.takeReceived();
    }

    @AfterAll
    static void stop() {
        if (nodes != null) {
            nodes.close();
        }
    }

    static Map<String, Object> forward(String aet, List<Map<String, Object>> series) {
        return Map.of("pacsAet", List.of(aet), "studies", List.of(Map.of("uid", STUDY, "storageId", QR, "series", series)));
    }

    @Test
    void studySeriesAndImageAreMovedToTheDestination() throws Exception {
        List<String> seen = new ArrayList<>();
        JsonNode status = http.await(http.send(forward("DEST", List.of())), seen);

        assertThat(seen).containsSubsequence("processing", "finished");
        assertThat(status.get("messageCode").asText()).isEqualTo("core.forwardSuccessDetail");
        assertThat(status.get("messageParameters").get("totalCount").asText()).isEqualTo("3");
        assertThat(nodes.takeReceived()).containsExactlyInAnyOrderElementsOf(IMAGES);

        http.await(http.send(forward("DEST", List.of(Map.of("uid", STUDY + ".1")))), new ArrayList<>());
        assertThat(nodes.takeReceived()).containsExactlyInAnyOrder(IMAGES.get(0), IMAGES.get(1));

        http.await(http.send(forward("DEST", List.of(Map.of("uid", STUDY + ".2", "instances", List.of(IMAGES.get(2)))))), new ArrayList<>());
        assertThat(nodes.takeReceived()).containsExactly(IMAGES.get(2));
    }

    @Test
    void aDestinationThatIsDownOrUnknownToThePacsFails() throws Exception {
        JsonNode down = http.await(http.send(forward("DOWN", List.of())), new ArrayList<>());
        assertThat(down.get("code").asText()).isEqualTo("core.forwardFailedDetail");
        assertThat(down.get("descriptionParameters").get("failedCount").asText()).isEqualTo("3");

        JsonNode unknown = http.await(http.send(forward("NOWHERE", List.of())), new ArrayList<>());
        assertThat(unknown.get("type").asText()).isEqualTo("error");
        assertThat(unknown.get("code").asText()).isEqualTo("core.forwardFailed");
    }
}
