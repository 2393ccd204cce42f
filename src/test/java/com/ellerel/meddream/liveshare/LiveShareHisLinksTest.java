package com.ellerel.meddream.liveshare;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.ellerel.meddream.CoreTest;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

/**
 * TOKENIZED_HIS links: the program asks the HIS token service (a test-side HTTP server on loopback) for a guest token,
 * wraps it in the link, and invalidates it there when the host ends the session.
 */
@CoreTest
@ActiveProfiles("liveshare")
@TestPropertySource(properties = {"com.ellerel.statistics.file-location=${java.io.tmpdir}/liveshare-test/statistics",
        "liveshare.link-strategy=TOKENIZED_HIS", "liveshare.guest-roles=VIEWER"})
class LiveShareHisLinksTest extends LiveShareClients {

    static final List<String> HIS_REQUESTS = new CopyOnWriteArrayList<>();
    static volatile int hisStatus = 200;
    static HttpServer his;

    @DynamicPropertySource
    static void hisTokenService(DynamicPropertyRegistry registry) throws IOException {
        his = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        his.createContext("/", exchange -> {
            HIS_REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] token = "his-token-1".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(hisStatus, token.length);
            exchange.getResponseBody().write(token);
            exchange.close();
        });
        his.start();
        String base = "http://127.0.0.1:" + his.getAddress().getPort();
        registry.add("liveshare.tokens-generator-service", () -> base + "/tokens");
        registry.add("liveshare.tokens-invalidation-service", () -> base + "/tokens/invalidate");
    }

    @AfterAll
    static void stopHis() {
        his.stop(0);
    }

    @Test
    void hisTokensGoInTheLinksAndAreInvalidatedWhenTheHostEndsTheSession() throws Exception {
        Participant host = connect();
        Session s = start(host);
        JsonNode links = json(host.next(host.subscribe("/" + s.id() + "/generate-links/" + s.hostToken(),
                "linkParams", "{\"study\":\"1.2.3__pacs\"}")));

        assertThat(json(encryptionService.decrypt(links.get("links").get(0).get("token").asText())).get("token").asText())
                .isEqualTo("his-token-1");
        JsonNode request = json(HIS_REQUESTS.get(0).substring("POST /tokens ".length()));
        assertThat(request.at("/items/0/studies/study").asText()).isEqualTo("1.2.3");
        assertThat(request.at("/items/0/studies/storage").asText()).isEqualTo("pacs");
        assertThat(request.get("permissions")).extracting(JsonNode::asText)
                .containsExactlyInAnyOrder("VIEWER", LinksGenerator.GUEST_ROLE);

        host.send("/" + s.id() + "/leave-session/" + s.hostToken(), "");
        await().atMost(Duration.ofSeconds(5))
                .until(() -> HIS_REQUESTS.contains("DELETE /tokens/invalidate?token=his-token-1 "));
    }

    @Test
    void aRefusingHisGivesNoLink() throws Exception {
        hisStatus = 500;
        try {
            Participant host = connect();
            Session s = start(host);
            JsonNode links = json(host.next(host.subscribe("/" + s.id() + "/generate-links/" + s.hostToken(),
                    "linkParams", "{\"study\":\"1.2.3__pacs\"}")));
            assertThat(links.get("error").asBoolean()).isTrue();
            assertThat(links.get("links")).isEmpty();
        } finally {
            hisStatus = 200;
        }
    }
}
