/*
 * Turns each AuditEvent published in the Spring context into a syslog record and writes it over a
 * socket to the configured audit server. The event's AuditMessage is marshalled to single-line XML
 * and wrapped in a LOCAL0/NOTICE syslog message. It is then sent either as plain TCP with RFC 5424
 * text or over TLS with RFC 5425 framing, optionally through an HTTP CONNECT proxy. The TLS socket
 * factory is built once in afterPropertiesSet from the configured key and trust stores and is
 * shared by every later TLS send, so TLS sending depends on that step having run. On shutdown the
 * same path sends an application stop message, and network failures are logged rather than
 * rethrown.
 */
package com.ellerel.meddream.audit;

import com.cloudbees.syslog.Facility;
import com.cloudbees.syslog.MessageFormat;
import com.cloudbees.syslog.Severity;
import com.cloudbees.syslog.SyslogMessage;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.audit.configuration.AuditConfiguration;
import com.ellerel.meddream.audit.configuration.AuditProperties;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.model.AuditEvent;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;

import jakarta.annotation.PreDestroy;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.awaitility.Awaitility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;

@Service
public class AuditEventListener implements ApplicationListener<AuditEvent>, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(AuditEventListener.class);

    private final AuditProperties auditProperties;
    private final AuditConfiguration auditConfiguration;
    private final AuditMessageFactory auditMessageFactory;
    /**
     * Built only when TLS is switched on and stays null otherwise; both TLS senders read it.
     */
    private SSLSocketFactory sslSocketFactory;

    public AuditEventListener(
            AuditConfiguration auditConfiguration,
            AuditMessageFactory auditMessageFactory) {
        this.auditProperties = auditConfiguration.getAuditProperties();
        this.auditConfiguration = auditConfiguration;
        this.auditMessageFactory = auditMessageFactory;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Audit configuration: {}", auditProperties);
        }
        // Built even when auditing is disabled, as long as TLS is on; an exception from a missing
        // or unreadable store propagates out of this method and fails bean creation.
        if (auditProperties.isUseTls()) {
            sslSocketFactory = sslSocketFactory();
        }
    }

    @PreDestroy
    public void destroy() {
        try {
            // Goes through onApplicationEvent, so nothing is sent when auditing is disabled; any
            // error is only logged so shutdown is not interrupted.
            AuditEvent auditEvent = new AuditEvent(this, auditMessageFactory.createApplicationStopMessage());
            onApplicationEvent(auditEvent);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private SSLSocketFactory sslSocketFactory() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableKeyException, KeyManagementException {
        try {
            // The key store password is also used by getKeyManagers as the password of the private
            // keys inside that store.
            KeyStore keyStore = getKeyStore(auditProperties.getKeyStoreType(), auditProperties.getKeyStore().toFile().getAbsolutePath(), auditProperties.getKeyStorePassword());
            KeyStore trustStore = getKeyStore(auditProperties.getTrustStoreType(), auditProperties.getTrustStore().toFile().getAbsolutePath(), auditProperties.getTrustStorePassword());

            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the provider choose its default randomness source.
            context.init(getKeyManagers(keyStore, auditProperties.getKeyStorePassword()), getTrustManagers(trustStore), null);
            return context.getSocketFactory();
        } finally {
            // wipe the store passwords from memory once the context is built
            Arrays.fill(auditProperties.getKeyStorePassword(), '*');
            Arrays.fill(auditProperties.getTrustStorePassword(), '*');
            auditProperties.setKeyStorePassword(null);
            auditProperties.setTrustStorePassword(null);
        }
    }

    private KeyStore getKeyStore(String type, String location, char[] password) throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        // Falls back to the JVM default store type when no type is configured.
        String storeType = KeyStore.getDefaultType();
        if (type != null) {
            storeType = type;
        }
        KeyStore store = KeyStore.getInstance(storeType);
        try (FileInputStream instream = new FileInputStream(location)) {
            store.load(instream, password);
        }
        return store;
    }

    private KeyManager[] getKeyManagers(KeyStore keyStore, char[] keyPassword) throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        String alg = KeyManagerFactory.getDefaultAlgorithm();
        KeyManagerFactory fac = KeyManagerFactory.getInstance(alg);
        // Keys the store holds must be recoverable with this password, otherwise
        // UnrecoverableKeyException is thrown.
        fac.init(keyStore, keyPassword);
        return fac.getKeyManagers();
    }

    private TrustManager[] getTrustManagers(KeyStore trustStore) throws NoSuchAlgorithmException, KeyStoreException {
        String alg = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory fac = TrustManagerFactory.getInstance(alg);
        fac.init(trustStore);
        return fac.getTrustManagers();
    }

    @Override
    public void onApplicationEvent(AuditEvent event) {
        try {
            // Only marshalling errors are caught here; socket errors are already caught inside the
            // send methods.
            sendAuditMessage(event.getAuditMessage());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void sendAuditMessage(AuditMessage auditMessage) throws JAXBException {
        // Does nothing when no server host or port is configured or when the event carries no
        // message.
        if (auditConfiguration.isEnabled() && auditMessage != null) {
            // A new JAXB context is created for every message sent.
            JAXBContext context = JAXBContext.newInstance(AuditMessage.class);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Marshaller marshaller = context.createMarshaller();
            // Keeps the XML on one line so the syslog body has no embedded line breaks from
            // formatting.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
            marshaller.marshal(auditMessage, outputStream);

            SyslogMessage message = new SyslogMessage();
            message.setFacility(Facility.LOCAL0);
            message.setSeverity(Severity.NOTICE);
            message.setAppName("MedDream");
            CharArrayWriter writer = new CharArrayWriter();
            // The XML bytes are decoded with the same charset that the senders later use to encode
            // the syslog text.
            writer.append(new String(outputStream.toByteArray(), Constants.DEFAULT_CHARSET));
            message.setMsg(writer);
            if (auditProperties.isUseTls()) {
                // An empty proxy host means a direct TLS connection; otherwise the proxy port is
                // used together with the proxy host.
                if (StringUtils.isEmpty(auditProperties.getProxyHost())) {
                    sendTlsMessage(message);
                } else {
                    sendTlsMessage(message, auditProperties.getProxyHost(), auditProperties.getProxyPort());
                }
            } else {
                sendTcpMessage(message);
            }
        }
    }

    void sendTcpMessage(SyslogMessage message) {
        debug(message);
        try (Socket socket = SocketFactory.getDefault().createSocket()) {
            // No connect or read timeout is set, so a silent server blocks the calling thread.
            socket.connect(new InetSocketAddress(
                    InetAddress.getByName(auditProperties.getServerHostname()),
                    auditProperties.getServerPort()));

            socket.getOutputStream().write(message.toSyslogMessage(MessageFormat.RFC_5424).getBytes(Constants.DEFAULT_CHARSET));
            // Plain TCP here carries no length prefix, so the trailing newline is what marks the
            // end of the record for the receiver.
            socket.getOutputStream().write("\n".getBytes(Constants.DEFAULT_CHARSET));
            socket.getOutputStream().flush();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void debug(SyslogMessage message) {
        if (log.isDebugEnabled()) {
            // Logs the RFC 5425 form whichever transport is actually used.
            log.debug("Sending to {}:{} message:{}",
                    auditProperties.getServerHostname(),
                    auditProperties.getServerPort(),
                    message.toRfc5425SyslogMessage());
        }
    }

    void sendTlsMessage(SyslogMessage message) {
        debug(message);
        // RFC 5425 framing puts the record's octet length in front of it, so no newline terminator
        // is written after it.
        byte[] bytes = message.toSyslogMessage(MessageFormat.RFC_5425).getBytes(Constants.DEFAULT_CHARSET);

        // Relies on sslSocketFactory having been built in afterPropertiesSet.
        try (SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(InetAddress.getByName(auditProperties.getServerHostname()), auditProperties.getServerPort())) {
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    void sendTlsMessage(SyslogMessage message, String proxyHost, int proxyPort) {
        debug(message);
        byte[] bytes = message.toSyslogMessage(MessageFormat.RFC_5425).getBytes(Constants.DEFAULT_CHARSET);

        // open a plain connection to the proxy, tunnel to the server, then layer TLS on top
        try (Socket tunnel = new Socket(InetAddress.getByName(proxyHost), proxyPort)) {
            // Must finish before TLS is layered on, otherwise the TLS handshake bytes would reach
            // the proxy instead of the server.
            doTunnelHandshake(tunnel, auditProperties.getServerHostname(), auditProperties.getServerPort());
            // The server's host and port are passed so the TLS session is tied to the server, not
            // the proxy; autoClose true makes closing this socket also close the tunnel.
            try (SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(tunnel, auditProperties.getServerHostname(), auditProperties.getServerPort(), true)) {
                // Handshaking explicitly makes TLS failures surface here, before any audit bytes
                // are written.
                socket.startHandshake();
                socket.getOutputStream().write(bytes);
                socket.getOutputStream().flush();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Sends an HTTP CONNECT request and accepts only a reply starting with "HTTP/1.0 200" or
     * "HTTP/1.1 200". Any other status line raises IOException.
     */
    private void doTunnelHandshake(Socket tunnel, String host, int port) throws IOException {
        OutputStream out = tunnel.getOutputStream();
        String connectMessage = makeConnectMessage(host, port);
        out.write(connectMessage.getBytes(Constants.DEFAULT_CHARSET));
        out.flush();

        String connectionStatus = getConnectionStatus(tunnel);
        // A reply such as "HTTP/1.1 200 Connection established" passes, while "HTTP/1.1 407 Proxy
        // Authentication Required" is thrown as IOException and logged by the caller.
        if (!connectionStatus.startsWith("HTTP/1.0 200") && !connectionStatus.startsWith("HTTP/1.1 200")) {
            throw new IOException(String.format("Unable to tunnel through %s:%d. Proxy returns: '%s'", tunnel, port, connectionStatus));
        }
    }

    private String makeConnectMessage(String host, int port) {
        // Builds the request line with the server host and port, one header and the empty line
        // that ends the request, all with CRLF line ends.
        return "CONNECT " + host + ":" + port + " HTTP/1.0\r\n" + "User-Agent: Java\r\n\r\n";
    }

    private String getConnectionStatus(Socket tunnel) throws IOException {
        // Waits up to one second for the first reply byte; if none arrives, Awaitility throws a
        // timeout exception that the sender's catch logs.
        Awaitility.await().atMost(1, TimeUnit.SECONDS).until(() -> {
            return tunnel.getInputStream().available() > 0;
        });
        // Reads the whole reply header up to its blank line, so no header bytes are left in the
        // stream for the TLS layer.
        InputStream in = tunnel.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int lineLength = 0;
        int b;
        // For "HTTP/1.1 200 OK\r\n\r\n", the first '\n' comes after 15 counted bytes and resets
        // the count; the next '\r' is not counted, so the following '\n' sees length 0 and stops
        // the loop.
        while ((b = in.read()) != -1) {
            reply.write(b);
            if (b == '\n') {
                if (lineLength == 0) {
                    break;
                }
                lineLength = 0;
            } else if (b != '\r') {
                lineLength++;
            }
        }
        // An empty result means the stream ended before any byte could be read.
        if (reply.size() > 0) {
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        }
        throw new IOException("Nothing to read from tunnel socket");
    }
}
