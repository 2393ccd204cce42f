/*
 * Enables STOMP over WebSocket for the liveshare profile. Clients connect at the
 * liveshare-websocket endpoint, whose handshake passes through a LiveShare interceptor built on
 * the visitors registry, and an in-memory simple broker serves the event topics.
 */
package com.ellerel.meddream.liveshare;

import com.ellerel.meddream.liveshare.model.SessionVisitorsRegistry;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketTransportRegistration;

@Profile("liveshare")
@Configuration
@EnableWebSocketMessageBroker
public class SocketsConfiguration implements WebSocketMessageBrokerConfigurer {

    public static final String INITIATE_SESSION_URL = "liveshare-websocket";
    private final SessionVisitorsRegistry visitorsRegistry;

    public SocketsConfiguration(SessionVisitorsRegistry registry) {
        this.visitorsRegistry = registry;
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        // No allowed origins are set, so Spring's default of same-origin requests applies to this
        // endpoint.
        registry.addEndpoint(INITIATE_SESSION_URL)
                .addInterceptors(new LiveShareSessionsInterceptor(visitorsRegistry));
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // The broker takes the event topics and the error replies ("/topic" + destination) only, so a "/user/..."
        // subscription is held once, as the user destination handler resolves it (READY reaches its socket).
        registry.enableSimpleBroker("/live-share-events", "/topic");
    }

    @Override
    public void configureWebSocketTransport(WebSocketTransportRegistration registration) {
        // 1024 * 1024 = 1,048,576 bytes is the largest inbound STOMP message accepted, up from the
        // framework default of 64 KB.
        registration.setMessageSizeLimit(1024 * 1024);
    }
}
