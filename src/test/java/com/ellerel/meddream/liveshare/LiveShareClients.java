package com.ellerel.meddream.liveshare;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.ellerel.meddream.service.EncryptionService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.converter.MessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.util.MimeTypeUtils;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * Participants of the started program's LiveShare: each is a signed-in browser session (form login of the configured
 * user) with its own STOMP connection to the liveshare-websocket endpoint.
 */
abstract class LiveShareClients {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String EVENTS = "/live-share-events/";
    private static final String PROBE = "probe-";

    @LocalServerPort
    int port;
    @Autowired
    EncryptionService encryptionService;

    private final HttpClient http = HttpClient.newHttpClient();

    record Session(String id, String hostToken, BlockingQueue<String> joined, BlockingQueue<String> count) {
    }

    Session start(Participant host) throws Exception {
        JsonNode config = json(host.next(host.subscribe("/start-session")));
        String sid = config.get("sessionId").asText();
        return new Session(sid, config.get("userToken").asText(), host.listen(EVENTS + sid + "/user-joined-session"),
                host.listen(EVENTS + sid + "/user-count-changed"));
    }

    String join(Participant guest, Session s, String path) throws Exception {
        JsonNode joined = json(guest.next(guest.subscribe("/" + s.id() + path)));
        assertThat(joined.get("sessionId").asText()).isEqualTo(s.id());
        return joined.get("userToken").asText();
    }

    Participant connect() throws Exception {
        String cookie = signIn();
        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        client.setMessageConverter(new TextConverter());
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.add("Cookie", cookie);
        StompSession session = client.connectAsync("ws://127.0.0.1:" + port + "/" + SocketsConfiguration.INITIATE_SESSION_URL,
                headers, new StompSessionHandlerAdapter() {
                }).get(10, TimeUnit.SECONDS);
        return new Participant(session, cookie);
    }

    /** Form login of the configured user; returns the session cookie. */
    private String signIn() throws Exception {
        HttpResponse<String> page = http.send(HttpRequest.newBuilder(uri("/login")).build(),
                HttpResponse.BodyHandlers.ofString());
        Matcher csrf = Pattern.compile("name=\"_csrf\"[^>]*value=\"([^\"]+)\"").matcher(page.body());
        assertThat(csrf.find()).isTrue();
        HttpResponse<Void> login = http.send(HttpRequest.newBuilder(uri("/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Cookie", cookie(page))
                .POST(HttpRequest.BodyPublishers.ofString("username=user&password=secret&_csrf=" + csrf.group(1)))
                .build(), HttpResponse.BodyHandlers.discarding());
        assertThat(login.headers().firstValue("Location").orElse("")).doesNotContain("error");
        return cookie(login);
    }

    private static String cookie(HttpResponse<?> response) {
        return response.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
    }

    private URI uri(String path) {
        return URI.create("http://127.0.0.1:" + port + path);
    }

    static JsonNode json(String text) throws Exception {
        return JSON.readTree(text);
    }

    class Participant {
        final StompSession session;
        final String cookie;
        final java.util.Set<String> probes = ConcurrentHashMap.newKeySet();

        Participant(StompSession session, String cookie) {
            this.session = session;
            this.cookie = cookie;
        }

        /** Subscribes; a request that the program answers (start-session, join-session, generate-links). */
        BlockingQueue<String> subscribe(String destination, String... header) {
            BlockingQueue<String> queue = new LinkedBlockingQueue<>();
            StompHeaders headers = new StompHeaders();
            headers.setDestination(destination);
            for (int i = 0; i < header.length; i += 2) {
                headers.add(header[i], header[i + 1]);
            }
            session.subscribe(headers, new StompFrameHandler() {
                @Override
                public Type getPayloadType(StompHeaders headers) {
                    return String.class;
                }

                @Override
                public void handleFrame(StompHeaders headers, Object payload) {
                    if (((String) payload).startsWith(PROBE)) {
                        probes.add((String) payload);
                    } else {
                        queue.add((String) payload);
                    }
                }
            });
            return queue;
        }

        /**
         * Subscribes to events and waits until the broker holds the subscription (the program's inbound channel works
         * frames off in parallel): probes sent to the destination come back. A user destination is only probed after.
         */
        BlockingQueue<String> listen(String destination) {
            BlockingQueue<String> queue = subscribe(destination);
            String probeDestination = destination.startsWith("/user/") ? "/topic/probe-" + UUID.randomUUID() : destination;
            if (!probeDestination.equals(destination)) {
                subscribe(probeDestination);
            }
            String probe = PROBE + UUID.randomUUID();
            await().atMost(Duration.ofSeconds(5)).pollInterval(Duration.ofMillis(50)).until(() -> {
                send(probeDestination, probe);
                return probes.contains(probe);
            });
            return queue;
        }

        void send(String destination, String json) {
            StompHeaders headers = new StompHeaders();
            headers.setDestination(destination);
            headers.setContentType(MimeTypeUtils.APPLICATION_JSON);
            session.send(headers, json);
        }

        String next(BlockingQueue<String> queue) throws InterruptedException {
            String message = queue.poll(5, TimeUnit.SECONDS);
            assertThat(message).as("a message within 5 s").isNotNull();
            return message;
        }

        /** Whether the browser session is still signed in (an unknown session is sent to the login page or refused). */
        boolean signedIn() throws Exception {
            HttpResponse<Void> response = http.send(HttpRequest.newBuilder(uri("/liveshare-probe")).header("Cookie", cookie)
                    .build(), HttpResponse.BodyHandlers.discarding());
            return response.statusCode() != 302 && response.statusCode() != 401;
        }
    }

    /** Frames as text, whatever their content type. */
    static class TextConverter implements MessageConverter {
        @Override
        public Object fromMessage(Message<?> message, Class<?> targetClass) {
            return new String((byte[]) message.getPayload(), StandardCharsets.UTF_8);
        }

        @Override
        public Message<?> toMessage(Object payload, MessageHeaders headers) {
            return MessageBuilder.createMessage(((String) payload).getBytes(StandardCharsets.UTF_8), headers);
        }
    }
}
