/*
 * Runs LiveShare sessions over STOMP. Subscribe mappings let a host create a session, let guests
 * join it and let the host issue links, while message mappings carry leave requests, event pushes
 * and reconnect notices. Handlers look sessions up in the shared SessionsBean by LiveShare session
 * ID and identify callers by a participant token; host-only operations go through
 * validateUserIsHostOfSession. Each participant stores its socket session ID and the HTTP session
 * ID read from the socket attributes, which is how framework subscribe and disconnect events are
 * traced back to a participant. Notices are broadcast on /live-share-events/{sessionId}/...
 * topics, plus a per-socket READY once a participant's subscriptions are counted.
 */
package com.ellerel.meddream.liveshare;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.liveshare.model.GeneratedLinks;
import com.ellerel.meddream.liveshare.model.HostSessionConfiguration;
import com.ellerel.meddream.liveshare.model.LinksGeneratorParams;
import com.ellerel.meddream.liveshare.model.Participant;
import com.ellerel.meddream.liveshare.model.SessionVisitorsRegistry;
import com.ellerel.meddream.liveshare.model.SharedEvent;
import com.ellerel.meddream.liveshare.model.SharingSession;
import com.ellerel.meddream.liveshare.model.UserInSession;

import jakarta.validation.constraints.NotNull;

import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.handler.annotation.DestinationVariable;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.handler.annotation.MessageExceptionHandler;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.simp.SimpMessageType;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.messaging.simp.annotation.SubscribeMapping;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.stereotype.Controller;
import org.springframework.web.socket.messaging.AbstractSubProtocolEvent;
import org.springframework.web.socket.messaging.SessionConnectedEvent;
import org.springframework.web.socket.messaging.SessionDisconnectEvent;
import org.springframework.web.socket.messaging.SessionSubscribeEvent;

@Slf4j
@Profile("liveshare")
@Controller
public class SessionEventsController implements ApplicationListener<AbstractSubProtocolEvent> {

    /**
     * The first two are the header names Spring's simple messaging layer uses for the socket
     * session ID and the socket attribute map; the third is the key under which the HTTP session
     * ID is read from that map.
     */
    public static final String NATIVE_SESSION_ID = "simpSessionId";
    public static final String SIMP_ATTRIBUTES_KEY = "simpSessionAttributes";
    public static final String HTTP_SESSION_ATTR_KEY = "HTTP.SESSION.ID";

    private final SessionsBean sessions;
    private final SimpMessagingTemplate template;
    private final LinksGenerator linksGenerator;
    private final SessionVisitorsRegistry sessionRegistry;

    public SessionEventsController(SessionVisitorsRegistry sessionRegistry,
                                   SessionsBean sessions,
                                   SimpMessagingTemplate template, LinksGenerator linksGenerator) {
        this.sessions = sessions;
        this.template = template;
        this.linksGenerator = linksGenerator;
        this.sessionRegistry = sessionRegistry;
    }

    /**
     * Whoever subscribes here becomes host of a brand-new session. The returned configuration goes
     * straight back as the subscription reply, carrying the new session ID, the host token and the
     * one-link-per-visitor setting. A missing Principal gives the host an empty name.
     */
    @SubscribeMapping("/start-session")
    public HostSessionConfiguration createNewSession(Principal currentUser, @Headers Map<String, Object> allHeaders) {
        // String.valueOf yields the text "null" if the header is absent; the value is only logged
        // here.
        final String socketSessionId = String.valueOf(allHeaders.get(NATIVE_SESSION_ID));

        final Participant presenter = new Participant(currentUser != null ? currentUser.getName() : "", true);
        // Recording the socket and HTTP session IDs is what later lets subscribe and disconnect
        // events on this socket be matched to the host.
        updateParticipantSocketInfo(presenter, allHeaders);

        final SharingSession newSession = new SharingSession();
        newSession.addParticipant(presenter);

        sessions.addSession(newSession);

        log.debug("New LiveShare session {} started, socket session ID {}", newSession.getLiveShareSessionId(), socketSessionId);
        HostSessionConfiguration result = new HostSessionConfiguration();
        result.setSessionId(newSession.getLiveShareSessionId());
        result.setUserToken(presenter.getToken());
        result.setOneLinkPerVisitor(linksGenerator.isOneLinkPerVisitor());

        log.debug("LiveShare session configuration: {}", result);
        return result;
    }

    /**
     * Path for a caller that already holds a token: a token not found in the session makes
     * processJoinSessionRequest throw LiveShareException, while the literal token "undefined" is
     * handled as a new guest.
     */
    @SubscribeMapping("/{sessionId}/join-session/{userToken}")
    public UserInSession joinSession(@DestinationVariable("sessionId") String sessionId,
                                     @DestinationVariable("userToken") String userToken,
                                     Principal currentUser,
                                     @Headers Map<String, Object> allHeaders) {
        final String socketSessionId = String.valueOf(allHeaders.get(NATIVE_SESSION_ID));
        log.debug("Received request to join session {} with user token {}, socket session ID {}", sessionId, userToken, socketSessionId);
        return processJoinSessionRequest(sessionId, userToken, currentUser, allHeaders);
    }

    /**
     * Tokenless join: passing null makes processJoinSessionRequest create a new non-host
     * participant and hand back its token.
     */
    @SubscribeMapping("/{sessionId}/join-session")
    public UserInSession joinSessionFromNewGuest(@DestinationVariable("sessionId") String sessionId,
                                                 Principal currentUser,
                                                 @Headers Map<String, Object> allHeaders) {
        final String socketSessionId = String.valueOf(allHeaders.get(NATIVE_SESSION_ID));
        log.debug("Received request to join session {} from a new guest, socket session ID {}", sessionId, socketSessionId);
        return processJoinSessionRequest(sessionId, null, currentUser, allHeaders);
    }

    /**
     * The linkParams header carries JSON for LinksGeneratorParams, so malformed JSON throws
     * JsonProcessingException before the session is checked. Only the host token passes
     * validation, and the links are stored on the session so invalidateToken can revoke them when
     * the host leaves.
     */
    @SubscribeMapping("/{sessionId}/generate-links/{userToken}")
    public GeneratedLinks generateLinks(@DestinationVariable("sessionId") String sessionId,
                                        @DestinationVariable("userToken") String userToken,
                                        @Header("linkParams") String linkParams) throws JsonProcessingException {
        log.debug("Received request to generate links for session {}. Requestor user token {}, study {}", sessionId, userToken, linkParams);

        final LinksGeneratorParams incomingParams = new ObjectMapper().readValue(linkParams, LinksGeneratorParams.class);

        final SharingSession targetedSession = validateUserIsHostOfSession(sessionId, userToken);
        final GeneratedLinks links = linksGenerator.generateLinks(incomingParams);
        targetedSession.setLinks(links);
        return links;
    }

    /**
     * Returns without effect for an unknown session; an unknown token reaches the private overload
     * as null, which also returns at once.
     */
    @MessageMapping("/{sessionId}/leave-session/{userToken}")
    public void leaveSession(Principal currentUser, @DestinationVariable("sessionId") String sessionId, @DestinationVariable("userToken") String userToken) {
        final SharingSession targetedSession = sessions.findSession(sessionId);
        if (targetedSession == null) {
            return;
        }

        final Participant participant = targetedSession.findParticipant(userToken);
        leaveSession(targetedSession, participant);
    }


    @MessageMapping("/{sessionId}/push-event/{userToken}")
    @SendTo("/live-share-events/{sessionId}/event-pushed")
    public String customEventFired(@DestinationVariable String sessionId, @DestinationVariable String userToken, SharedEvent serializedEvent) {
        final SharingSession targetedSession = validateUserIsHostOfSession(sessionId, userToken);
        targetedSession.eventDetected(serializedEvent);
        return serializedEvent.getEvent();
    }

    /**
     * Broadcasts a user-joined notice and the current attendee count to the whole session; the
     * token is only logged and no session state changes.
     */
    @MessageMapping("/{sessionId}/connect/{userToken}")
    public void resendSessionEvents(@DestinationVariable String sessionId, @DestinationVariable String userToken, Principal currentUser,
                                    @Headers Map<String, Object> allHeaders) {
        final String socketSessionId = String.valueOf(allHeaders.get(NATIVE_SESSION_ID));
        log.debug("Connect message received for session {} with user token {} on socket session {}", sessionId, userToken, socketSessionId);

        sendUserJoinedSessionEvent(sessionId);
        sendUserCountChangedEvent(sessionId);
    }

    /**
     * Fires for every STOMP SUBSCRIBE, not only LiveShare ones; a socket that belongs to no
     * participant is ignored. The userToken native header is read only for logging.
     */
    @EventListener
    public void handleSessionSubscribeEvent(SessionSubscribeEvent event) {
        final MessageHeaders headers = event.getMessage().getHeaders();
        final String sessionId = String.valueOf(headers.get(NATIVE_SESSION_ID));
        final String requestedDestination = String.valueOf(headers.get("simpDestination"));
        final String userToken = extractUserToken(headers);

        log.debug("Received event on new SUBSCRIBE from socket session {} with user token {} on destination {}", sessionId, userToken, requestedDestination);
        Optional<SharingSession> currentSession = sessions.findSessionByParticipantSocketSessionId(sessionId);
        currentSession.ifPresent(session -> countParticipantSubscriptions(session, sessionId, userToken, requestedDestination));
    }

    /**
     * For a missing session it broadcasts session-closed on that ID, invalidates the caller's HTTP
     * session through the visitors registry and returns null as the reply. Otherwise it adds a new
     * guest or resolves an existing participant by token, binds that participant to the caller's
     * current socket and HTTP session, and returns the session ID with the token.
     */
    private UserInSession processJoinSessionRequest(String sessionId,
                                                    String userToken,
                                                    Principal currentUser,
                                                    @Headers Map<String, Object> allHeaders) {
        final SharingSession targetedSession = sessions.findSession(sessionId);
        if (targetedSession == null) {
            log.error("Session not found - maybe it is already finished? SessionID: {}", sessionId);
            sendSessionClosedEvent(sessionId);
            invalidateSession(getHttpSession(allHeaders));
            return null;
        }

        try {
            final Participant participant;
            // Both null and the text "undefined" start a new guest, so such a caller always
            // receives a fresh token rather than an error.
            if (userToken == null || "undefined".equals(userToken)) {
                participant = new Participant(currentUser != null ? currentUser.getName() : "", false);
                targetedSession.addParticipant(participant);
                log.debug("New attendee {} joined LiveShare session {}", participant.getToken(), sessionId);
            } else {
                participant = targetedSession.findParticipant(userToken);
                if (participant == null) {
                    throw new LiveShareException("This user is not eligible to join indicated session");
                }
            }

            // For a returning participant this overwrites the socket and HTTP session IDs stored
            // from its earlier connection.
            updateParticipantSocketInfo(participant, allHeaders);
            return wrapSessionInfo(targetedSession, participant);
        } catch (Throwable ex) {
            log.error("Error occurred while joining LiveShare session {}", sessionId, ex);
            throw ex;
        }
    }

    /**
     * Native STOMP headers are a map from header name to a list of values, so a client header
     * userToken: abc arrives as ["abc"] and yields "abc"; null comes back when either the map or
     * the header is missing.
     */
    private String extractUserToken(MessageHeaders headers) {
        final Map<?, ?> nativeHeaders = (Map<?, ?>) headers.get("nativeHeaders");
        if (nativeHeaders != null) {
            final List<?> userToken = (List<?>) nativeHeaders.get("userToken");
            if (userToken != null && !userToken.isEmpty()) {
                return String.valueOf(userToken.get(0));
            }
        }
        return null;
    }

    /**
     * Each SUBSCRIBE of a known participant is reported to it, and once allSubscriptionsReady
     * returns true a READY message is sent to that socket alone.
     */
    private void countParticipantSubscriptions(SharingSession session, String socketSessionId, String userToken, String requestedDestination) {
        final Participant participant = session.findParticipantBySocketSessionId(socketSessionId);
        if (participant != null) {
            participant.subscribeRequestDetected(requestedDestination);

            if (participant.allSubscriptionsReady()) {
                log.debug("All subscriptions ready for socket session {} with user token {}", socketSessionId, userToken);
                // Giving the socket session ID both as the user name and as the session header
                // makes the user destination resolve only to this socket's /user/... subscription;
                // leaving the headers mutable lets the template add its own headers to the same
                // instance.
                SimpMessageHeaderAccessor headerAccessor = SimpMessageHeaderAccessor.create(SimpMessageType.MESSAGE);
                headerAccessor.setSessionId(socketSessionId);
                headerAccessor.setLeaveMutable(true);
                template.convertAndSendToUser(socketSessionId, "/live-share-events/subscribed", "READY", headerAccessor.getMessageHeaders());
            }
        }
    }

    /**
     * A host leaving ends the whole session: session-closed is broadcast, the session is removed
     * from SessionsBean at once, and one second later attendee HTTP sessions and the session's
     * links are invalidated. A guest leaving is removed alone, the new count is broadcast and only
     * that guest's HTTP session is invalidated.
     */
    private void leaveSession(SharingSession targetedSession, Participant participant) {
        if (participant == null) {
            return;
        }
        String sessionId = targetedSession.getLiveShareSessionId();
        if (participant.isHost()) {
            sendSessionClosedEvent(sessionId);
            sessions.removeSession(sessionId);
            // The task runs on the common pool after the delay and works on the captured session
            // object, which is no longer reachable through SessionsBean.
            CompletableFuture.delayedExecutor(1000, TimeUnit.MILLISECONDS).execute(() -> {
                log.debug("Invalidating attendee sessions for LiveShare session {}", sessionId);
                invalidateAttendeeSessions(targetedSession);
                invalidateToken(targetedSession);
            });
        } else {
            targetedSession.removeParticipant(participant.getToken());
            sendUserCountChangedEvent(sessionId);
            invalidateSession(participant.getHttpSessionId());
        }
    }

    private void invalidateSession(String httpSessionId) {
        sessionRegistry.invalidateSession(httpSessionId);
    }

    /**
     * The host's own HTTP session is skipped, as are participants without a recorded HTTP session.
     */
    private void invalidateAttendeeSessions(SharingSession session) {
        session.getUsers().values().stream()
                .filter(p -> !p.isHost())
                .filter(p -> p.getHttpSessionId() != null)
                .map(Participant::getHttpSessionId)
                .forEach(this::invalidateSession);
    }

    /**
     * Revokes whatever links generateLinks last stored on the session.
     */
    private void invalidateToken(SharingSession session) {
        final GeneratedLinks links = session.getLinks();
        linksGenerator.invalidateLinks(links);
    }

    /**
     * An empty map stands in when the attributes header is missing, so the result is null rather
     * than an exception; the casts expect a String-keyed map holding a String value.
     */
    private String getHttpSession(Map<String, Object> allHeaders) {
        final Map<String, Object> attrs = (Map<String, Object>) allHeaders.getOrDefault(SIMP_ATTRIBUTES_KEY, new HashMap<>());
        return (String) attrs.get(HTTP_SESSION_ATTR_KEY);
    }

    private void updateParticipantSocketInfo(Participant participant, Map<String, Object> allHeaders) {
        final String socketSessionId = String.valueOf(allHeaders.get(NATIVE_SESSION_ID));
        participant.setSocketSessionId(socketSessionId);
        participant.setHttpSessionId(getHttpSession(allHeaders));
    }

    private UserInSession wrapSessionInfo(SharingSession session, Participant participant) {
        final UserInSession result = new UserInSession();
        result.setSessionId(session.getLiveShareSessionId());
        result.setUserToken(participant.getToken());
        return result;
    }

    /**
     * Checks run in order: the session exists, the token belongs to it, the participant is host.
     * Each failure throws LiveShareException with its own message; on success the session is
     * returned for the caller to act on.
     */
    private SharingSession validateUserIsHostOfSession(String sessionId, String userToken) {
        SharingSession targetedSession = sessions.findSession(sessionId);
        if (targetedSession == null) {
            throw new LiveShareException(String.format("Session %s not found!", sessionId));
        }
        Participant participant = targetedSession.findParticipant(userToken);
        if (participant == null) {
            throw new LiveShareException(String.format("User %s is not a member of LiveShare session %s!", userToken, sessionId));
        }
        if (participant.isHost()) {
            return targetedSession;
        }
        throw new LiveShareException(String.format("Only host of session %s can send session events! User %s is not a host.", sessionId, userToken));
    }

    private void sendSessionClosedEvent(String sessionId) {
        template.convertAndSend(String.format("/live-share-events/%s/session-closed", sessionId), "closed");
    }

    /**
     * The count is the participant total minus one, so a session holding three participants
     * broadcasts 2; nothing is sent once the session has been removed.
     */
    private void sendUserCountChangedEvent(String sessionId) {
        final SharingSession session = sessions.findSession(sessionId);
        if (session == null) {
            return;
        }
        template.convertAndSend(String.format("/live-share-events/%s/user-count-changed", sessionId), session.getUsers().size() - 1);
    }

    private void sendUserJoinedSessionEvent(String sessionId) {
        template.convertAndSend(String.format("/live-share-events/%s/user-joined-session", sessionId), "user-joined-session");
    }

    /**
     * Covers exceptions from this controller's handlers; the returned exception is sent as a
     * message, by default for a message mapping to "/topic" followed by the original destination.
     */
    @MessageExceptionHandler
    public Exception handleException(Exception error) {
        log.error("Error occurred while processing liveshare session events", error);
        return error;
    }

    /**
     * A disconnect makes the participant on that socket leave just as a leave-session message
     * would, so a host losing its socket closes the session. A connect is only logged and passed
     * on to SessionsBean.
     */
    @Override
    public void onApplicationEvent(@NotNull AbstractSubProtocolEvent event) {
        if (event instanceof SessionDisconnectEvent evt) {
            log.debug("Session disconnect detected for {}", evt.getSessionId());
            sessions.registerDisconnectEvent(evt.getSessionId());
            Optional<SharingSession> targetedSession = sessions.findSessionByParticipantSocketSessionId(evt.getSessionId());
            targetedSession.ifPresent(s -> {
                Participant relatedPerson = s.findParticipantBySocketSessionId(evt.getSessionId());
                leaveSession(s, relatedPerson);
            });

        } else if (event instanceof SessionConnectedEvent) {
            final String socketSessionId = getSocketSessionId(event);
            log.debug("Session connect/reconnect detected for {}", socketSessionId);
            sessions.registerConnectedEvent(socketSessionId);
        }
    }

    /**
     * Reads the socket session ID from the event message headers, the same value other handlers
     * take from simpSessionId.
     */
    private String getSocketSessionId(AbstractSubProtocolEvent event) {
        StompHeaderAccessor accessor = StompHeaderAccessor.wrap(event.getMessage());
        return accessor.getSessionId();
    }
}
