package com.ellerel.meddream.liveshare;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.ellerel.meddream.CoreTest;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.TestPropertySource;

/**
 * The started program with the "liveshare" profile (SIMPLE_HIS links), two or more STOMP participants per job.
 */
@CoreTest
@ActiveProfiles("liveshare")
@TestPropertySource(properties = "com.ellerel.statistics.file-location=${java.io.tmpdir}/liveshare-test/statistics")
class LiveShareTest extends LiveShareClients {

    @Test
    void startSessionGivesTheHostASessionAndToken() throws Exception {
        Participant host = connect();
        BlockingQueue<String> ready = host.listen("/user/live-share-events/subscribed");
        JsonNode config = json(host.next(host.subscribe("/start-session")));
        String sid = config.get("sessionId").asText();

        assertThat(sid).startsWith("liveshare-");
        assertThat(config.get("userToken").asText()).startsWith("token-");
        assertThat(config.get("oneLinkPerVisitor").asBoolean()).isFalse();
        // the host's two subscriptions make it ready
        host.subscribe(EVENTS + sid + "/user-count-changed");
        host.subscribe(EVENTS + sid + "/user-joined-session");
        assertThat(host.next(ready)).isEqualTo("READY");
    }

    @Test
    void hostGeneratesLinksAndGuestsJoin() throws Exception {
        Participant host = connect();
        Session s = start(host);
        JsonNode links = json(host.next(host.subscribe("/" + s.id() + "/generate-links/" + s.hostToken(),
                "linkParams", "{\"study\":\"1.2.3__pacs,4.5.6__pacs\"}")));
        assertThat(links.get("error").asBoolean()).isFalse();
        JsonNode token = json(encryptionService.decrypt(links.get("links").get(0).get("token").asText()));
        assertThat(token.get("studies")).extracting(JsonNode::asText).containsExactly("1.2.3", "4.5.6");
        assertThat(token.get("roles")).extracting(JsonNode::asText).containsExactly(LinksGenerator.GUEST_ROLE);

        Participant guest = connect();
        String guestToken = join(guest, s, "/join-session");
        assertThat(guestToken).startsWith("token-").isNotEqualTo(s.hostToken());
        guest.send("/" + s.id() + "/connect/" + guestToken, "");
        assertThat(host.next(s.joined())).isEqualTo("user-joined-session");
        assertThat(host.next(s.count())).isEqualTo("1");

        // "undefined" is a new guest; a known token joins again as the same participant
        assertThat(join(connect(), s, "/join-session/undefined")).startsWith("token-").isNotEqualTo(guestToken);
        assertThat(join(connect(), s, "/join-session/" + guestToken)).isEqualTo(guestToken);
    }

    @Test
    void hostEventsReachEveryParticipantAndConnectResendsCounts() throws Exception {
        Participant host = connect();
        Session s = start(host);
        Participant first = connect();
        Participant second = connect();
        String firstToken = join(first, s, "/join-session");
        join(second, s, "/join-session");
        BlockingQueue<String> ready = first.listen("/user/live-share-events/subscribed");
        BlockingQueue<String> firstEvents = first.listen(EVENTS + s.id() + "/event-pushed");
        BlockingQueue<String> secondEvents = second.listen(EVENTS + s.id() + "/event-pushed");
        first.subscribe("/user/live-share-events/" + s.id() + "/event-pushed");
        first.subscribe(EVENTS + s.id() + "/user-count-changed");
        assertThat(first.next(ready)).isEqualTo("READY");

        host.send("/" + s.id() + "/push-event/" + s.hostToken(),
                "{\"key\":\"zoom\",\"persist\":true,\"category\":1,\"event\":\"{\\\"zoom\\\":2}\"}");
        assertThat(first.next(firstEvents)).isEqualTo("{\"zoom\":2}");
        assertThat(second.next(secondEvents)).isEqualTo("{\"zoom\":2}");

        // a guest coming back on a new socket rejoins with its token and reconnects
        Participant again = connect();
        assertThat(join(again, s, "/join-session/" + firstToken)).isEqualTo(firstToken);
        again.send("/" + s.id() + "/connect/" + firstToken, "");
        assertThat(host.next(s.joined())).isEqualTo("user-joined-session");
        assertThat(host.next(s.count())).isEqualTo("2");
    }

    @Test
    void leavingAndDroppingTellTheOthersAndTheHostEndsTheSession() throws Exception {
        Participant host = connect();
        Session s = start(host);
        Participant leaver = connect();
        Participant dropper = connect();
        Participant stayer = connect();
        String leaverToken = join(leaver, s, "/join-session");
        join(dropper, s, "/join-session");
        join(stayer, s, "/join-session");
        BlockingQueue<String> closed = stayer.listen(EVENTS + s.id() + "/session-closed");

        leaver.send("/" + s.id() + "/leave-session/" + leaverToken, "");
        assertThat(host.next(s.count())).isEqualTo("2");
        await().atMost(Duration.ofSeconds(5)).until(() -> !leaver.signedIn());

        dropper.session.disconnect();
        assertThat(host.next(s.count())).isEqualTo("1");

        host.session.disconnect();
        assertThat(stayer.next(closed)).isEqualTo("closed");
        await().atMost(Duration.ofSeconds(5)).until(() -> !stayer.signedIn());
        assertThat(host.signedIn()).isTrue();
        // the ended session is gone: whoever joins it now is told (and signed out)
        Participant watcher = connect();
        BlockingQueue<String> lateClosed = watcher.listen(EVENTS + s.id() + "/session-closed");
        Participant late = connect();
        late.subscribe("/" + s.id() + "/join-session");
        assertThat(watcher.next(lateClosed)).isEqualTo("closed");
        await().atMost(Duration.ofSeconds(5)).until(() -> !late.signedIn());
    }

    @Test
    void unknownSessionsAndWrongTokensAreRefused() throws Exception {
        Participant host = connect();
        Session s = start(host);
        Participant guest = connect();
        String guestToken = join(guest, s, "/join-session");

        // an unknown session: its subscribers are told it closed, and the caller's HTTP session is dropped
        Participant watcher = connect();
        BlockingQueue<String> closed = watcher.listen(EVENTS + "liveshare-unknown/session-closed");
        Participant stranger = connect();
        BlockingQueue<String> noReply = stranger.subscribe("/liveshare-unknown/join-session");
        assertThat(watcher.next(closed)).isEqualTo("closed");
        await().atMost(Duration.ofSeconds(5)).until(() -> !stranger.signedIn());
        assertThat(noReply).isEmpty();

        // a token that is not in the session
        BlockingQueue<String> joinError = watcher.listen("/topic/" + s.id() + "/join-session/token-wrong");
        watcher.subscribe("/" + s.id() + "/join-session/token-wrong");
        assertThat(json(watcher.next(joinError)).get("message").asText()).contains("not eligible");

        // host-only calls from a guest, and for an unknown session
        BlockingQueue<String> events = guest.listen(EVENTS + s.id() + "/event-pushed");
        BlockingQueue<String> pushError = guest.listen("/topic/" + s.id() + "/push-event/" + guestToken);
        guest.send("/" + s.id() + "/push-event/" + guestToken, "{\"key\":\"k\",\"event\":\"e\"}");
        assertThat(json(guest.next(pushError)).get("message").asText()).contains("Only host of session");
        assertThat(events.poll(500, TimeUnit.MILLISECONDS)).isNull();

        BlockingQueue<String> linkError = guest.listen("/topic/liveshare-unknown/generate-links/" + s.hostToken());
        guest.subscribe("/liveshare-unknown/generate-links/" + s.hostToken(), "linkParams", "{\"study\":\"1.2.3\"}");
        assertThat(json(guest.next(linkError)).get("message").asText()).contains("Session liveshare-unknown not found");

        // leaving an unknown session, or with an unknown token, changes nothing
        guest.send("/liveshare-unknown/leave-session/" + guestToken, "");
        guest.send("/" + s.id() + "/leave-session/token-wrong", "");
        guest.send("/" + s.id() + "/connect/" + guestToken, "");
        assertThat(host.next(s.count())).isEqualTo("1");
    }
}
