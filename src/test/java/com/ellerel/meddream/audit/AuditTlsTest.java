package com.ellerel.meddream.audit;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.audit.configuration.AuditProperties;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.utils.AuditEventPublisherUtils;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.w3c.dom.Document;

import static com.ellerel.meddream.audit.AuditSyslogTest.assertAuditMessage;
import static com.ellerel.meddream.audit.AuditSyslogTest.xml;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The program with auditing sent by TLS (RFC 5425 framing) through an HTTP CONNECT proxy, both on loopback. One
 * PKCS12 store made by keytool serves as key and trust store on both sides; the receiver demands the client key.
 */
@CoreTest
class AuditTlsTest {
    static final Path store;
    static final SyslogReceiver receiver;
    static final SyslogReceiver proxy;

    static {
        try {
            store = Files.createTempDirectory("audit-tls").resolve("audit.p12");
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "audit", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret", "-keypass", "secret")
                    .inheritIO().start();
            assertThat(keytool.waitFor()).isZero();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store.toFile())) {
                keyStore.load(in, "secret".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "secret".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            receiver = SyslogReceiver.tls(context);
            proxy = SyslogReceiver.connectProxy(receiver.port());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void audit(DynamicPropertyRegistry registry) {
        registry.add("com.ellerel.audit.server-hostname", () -> "127.0.0.1");
        registry.add("com.ellerel.audit.server-port", receiver::port);
        registry.add("com.ellerel.audit.use-tls", () -> "true");
        registry.add("com.ellerel.audit.proxy-host", () -> "127.0.0.1");
        registry.add("com.ellerel.audit.proxy-port", proxy::port);
        for (String kind : new String[] {"key", "trust"}) {
            registry.add("com.ellerel.audit." + kind + "-store", store::toString);
            registry.add("com.ellerel.audit." + kind + "-store-type", () -> "PKCS12");
            registry.add("com.ellerel.audit." + kind + "-store-password", () -> "secret");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        proxy.close();
        receiver.close();
    }

    @Autowired
    private ApplicationEventPublisher publisher;
    @Autowired
    private AuditMessageFactory factory;
    @Autowired
    private AuditProperties properties;

    static void assertRfc5425(String syslog, String typeCode) throws Exception {
        assertThat(syslog).isNotNull();
        int space = syslog.indexOf(' ');
        assertThat(Integer.parseInt(syslog.substring(0, space)))
                .isEqualTo(syslog.substring(space + 1).getBytes(StandardCharsets.UTF_8).length);
        assertThat(syslog.substring(space + 1)).startsWith("<133>1 ").endsWith("</AuditMessage>");
        Document document = xml(syslog);
        assertAuditMessage(document, "110100");
        assertThat(AuditSyslogTest.x(document, "/*/EventIdentification/EventTypeCode/@csd-code")).isEqualTo(typeCode);
    }

    @Test
    void tlsSendsOctetCountedMessagesThroughTheProxyAndDirectly() throws Exception {
        AuditEventPublisherUtils.publishAuditEvent(publisher, this, factory.createApplicationStartMessage());
        assertThat(proxy.next(10)).startsWith("CONNECT 127.0.0.1:" + receiver.port() + " HTTP/1.0");
        assertRfc5425(receiver.next(10), "110120");
        // the store passwords are wiped once the TLS context is built
        assertThat(properties.getKeyStorePassword()).isNull();
        assertThat(properties.getTrustStorePassword()).isNull();

        properties.setProxyHost("");
        try {
            AuditEventPublisherUtils.publishAuditEvent(publisher, this, factory.createApplicationStopMessage());
        } finally {
            properties.setProxyHost("127.0.0.1");
        }
        assertRfc5425(receiver.next(10), "110121");
        assertThat(proxy.next(1)).isNull();
    }
}
