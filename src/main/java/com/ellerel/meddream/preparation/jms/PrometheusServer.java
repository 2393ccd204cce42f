/*
 * Exposes the Prometheus registry's scrape output at /prometheus on a plain JDK HttpServer. The
 * server starts once Spring has set the bean's properties and stops on shutdown. The bean exists
 * only under the consumer profiles, and only when prometheus.server.port is set to a non-empty
 * value.
 */
package com.ellerel.meddream.preparation.jms;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import io.micrometer.prometheusmetrics.PrometheusMeterRegistry;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile({"jms-consumer", "jms-preliminary-consumer"})
@ConditionalOnExpression("'${prometheus.server.port:}' != ''")
public class PrometheusServer implements InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(PrometheusServer.class);
    private final PrometheusMeterRegistry registry;
    private HttpServer server;
    @Value("${prometheus.server.port}")
    private Integer port;

    public PrometheusServer(PrometheusMeterRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        try {
            LOGGER.info("Prometheus server started on port {}", port);
            // A backlog of 0 lets the system choose its default queue length for pending
            // connections.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext(
                    "/prometheus",
                    httpExchange -> {
                        // Each request renders every metric afresh, with nothing cached, which
                        // matches the no-cache header.
                        String response = registry.scrape();
                        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);

                        Headers headers = httpExchange.getResponseHeaders();
                        headers.add("Content-Type", "text/plain; version=0.0.4; charset=utf-8");
                        headers.add("Cache-Control", "no-cache");
                        // The body length is sent with the headers, so it must be the byte array's
                        // length, not the string's length, for multi-byte UTF-8 text.
                        httpExchange.sendResponseHeaders(200, bytes.length);

                        try (OutputStream os = httpExchange.getResponseBody()) {
                            os.write(bytes);
                        }
                    }
            );

            new Thread(server::start).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @PreDestroy
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }

}
