/*
 * Ties each WebSocket handshake to the caller's existing HTTP session. It stores the session id in
 * the handshake attributes and registers the session with the shared SessionVisitorsRegistry. It
 * never rejects a handshake and does nothing after one.
 */
package com.ellerel.meddream.liveshare;

import com.ellerel.meddream.liveshare.model.SessionVisitorsRegistry;

import jakarta.servlet.http.HttpSession;

import java.util.Map;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.lang.Nullable;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

public class LiveShareSessionsInterceptor implements HandshakeInterceptor {

    /**
     * Key for the HTTP session id; Spring copies handshake attributes into the WebSocket session,
     * where handlers can read it.
     */
    private static final String HTTP_SESSION_ID_ATTR_NAME = "HTTP.SESSION.ID";

    private final SessionVisitorsRegistry registry;

    public LiveShareSessionsInterceptor(SessionVisitorsRegistry registry) {
        this.registry = registry;
    }

    /**
     * Always returns true. A handshake without an HTTP session goes ahead but is neither tagged
     * nor registered.
     */
    @Override
    public boolean beforeHandshake(ServerHttpRequest request,
                                   ServerHttpResponse response,
                                   WebSocketHandler wsHandler,
                                   Map<String, Object> attributes) throws Exception {
        HttpSession session = getSession(request);
        if (session != null) {
            attributes.put(HTTP_SESSION_ID_ATTR_NAME, session.getId());
            registry.registerSession(session);
        }

        return true;
    }

    @Override
    public void afterHandshake(ServerHttpRequest request,
                               ServerHttpResponse response,
                               WebSocketHandler wsHandler,
                               Exception exception) {
    }

    @Nullable
    private HttpSession getSession(ServerHttpRequest request) {
        if (request instanceof ServletServerHttpRequest serverRequest) {
            return serverRequest.getServletRequest().getSession(false);
        }
        return null;
    }

}
