/*
 * Builds socket factories that wrap an SSLContext's factory and force a chosen protocol list and
 * cipher-suite list onto each socket they create. getFactory loads optional PKCS12 key and trust
 * stores and initializes the context. It returns an instance whose createSocket overloads call the
 * delegate and then configureSSLOptions. The ConnectionProfile overload just passes a profile's
 * two arrays to the explicit overload.
 */
package com.garberex.dicom.network.tls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ConfigurableTLSSocketFactory extends SocketFactory {

    /**
     * Preset protocol and cipher pairs: BCP195 allows TLSv1.2 down to TLSv1 with filtered platform
     * defaults; BCP195NONDOWNGRADING allows only TLSv1.2 with four GCM suites using DHE or ECDHE
     * key exchange.
     */
    public enum ConnectionProfile {
        BCP195(
                new String[] { "TLSv1.2", "TLSv1.1", "TLSv1"},
                ConfigurableTLSSocketFactory.nonStaticRSADefaultCipherSuites()),
        BCP195NONDOWNGRADING(
                new String[] { "TLSv1.2" },
                new String[] {
                        "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
                        "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                        "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
                        "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
        });

        private String[] tlsProtocols;
        private String[] cipherSuites;

        /**
         * Returns the profile's own array, shared by every factory built from it, so callers must
         * not modify it.
         */
        public String[] getTlsProtocols() {
            return tlsProtocols;
        }

        public String[] getCipherSuites() {
            return cipherSuites;
        }

        ConnectionProfile(String[] tlsProtocols, String[] cipherSuites) {
            this.tlsProtocols = tlsProtocols;
            this.cipherSuites = cipherSuites;
        }
    }

    /**
     * Keeps the default suites whose names do not start with "TLS_RSA_WITH", i.e. drops static-RSA
     * key exchange; "TLS_RSA_WITH_AES_128_GCM_SHA256" is dropped, while
     * "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" stays because it starts with "TLS_ECDHE".
     */
    private static String[] nonStaticRSADefaultCipherSuites() {
        final String[] defaultEnabledCipherSuites = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
        final List<String> list = new ArrayList<String>();
        for (final String cipherSuite : defaultEnabledCipherSuites) {
            if (!cipherSuite.startsWith("TLS_RSA_WITH")) {
                list.add(cipherSuite);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public static SocketFactory getFactory(final File keyStoreFile, final String keyStorePassword, final File trustStoreFile, final String trustStorePassword,
                                           final ConnectionProfile connectionprofile) throws Exception {
        return getFactory(keyStoreFile, keyStorePassword, trustStoreFile, trustStorePassword, connectionprofile.tlsProtocols, connectionprofile.cipherSuites);
    }

    public static SocketFactory getFactory(final File keyStoreFile, final String keyStorePassword, final File trustStoreFile, final String trustStorePassword, final String[] tlsProtocols, final String[] cipherSuites) throws Exception {
        KeyManagerFactory keyManagerFactory = null;
        // With no key store file, null key managers reach context.init, which then uses the
        // platform's default key manager lookup; a file without a password fails with a
        // NullPointerException.
        if (keyStoreFile != null) {
            keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            final InputStream keyInput = new FileInputStream(keyStoreFile);
            try {
                keyStore.load(keyInput, keyStorePassword.toCharArray());
            } finally {
                keyInput.close();
            }
            // The store password also unlocks the private keys, so both must be equal.
            keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
        }

        TrustManagerFactory trustManagerFactory = null;
        // As with the key store, a null file leaves the platform's default trust managers in use.
        if (trustStoreFile != null) {
            trustManagerFactory = TrustManagerFactory.getInstance("PKIX");
            final KeyStore trustStore = KeyStore.getInstance("PKCS12");
            final InputStream trustStoreInput = new FileInputStream(trustStoreFile);
            try {
                trustStore.load(trustStoreInput, trustStorePassword.toCharArray());
            } finally {
                trustStoreInput.close();
            }
            trustManagerFactory.init(trustStore);
        }

        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory == null ? null : keyManagerFactory.getKeyManagers(),
                     trustManagerFactory == null ? null : trustManagerFactory.getTrustManagers(),
                     new SecureRandom());
        return new ConfigurableTLSSocketFactory(context.getSocketFactory(), tlsProtocols, cipherSuites);
    }

    private SocketFactory delegate;
    private String[] tlsProtocols;
    private String[] cipherSuites;

    /**
     * Private, so instances come only from getFactory with an initialized context's factory.
     */
    private ConfigurableTLSSocketFactory(final SocketFactory delegate, final String[] tlsProtocols, final String[] cipherCuites) {
        this.delegate = delegate;
        this.tlsProtocols = tlsProtocols;
        this.cipherSuites = cipherCuites;
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket gets its protocols and suites before the caller connects it.
        Socket socket = delegate.createSocket();
        configureSSLOptions(socket);
        return socket;
    }

    /**
     * Sockets that are not SSLSockets pass through unchanged; setEnabledProtocols and
     * setEnabledCipherSuites throw IllegalArgumentException for names the provider does not
     * support.
     */
    private void configureSSLOptions(Socket socket) {
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            sslSocket.setEnabledProtocols(tlsProtocols);
            sslSocket.setEnabledCipherSuites(cipherSuites);
        }
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        // The socket is already connected, but the handshake has not begun yet, so the
        // restrictions still apply to it.
        Socket socket = delegate.createSocket(host, port);
        configureSSLOptions(socket);
        return socket;
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localAddress, localPort);
        configureSSLOptions(socket);
        return socket;
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port) throws IOException {
        Socket socket = delegate.createSocket(address, port);
        configureSSLOptions(socket);
        return socket;
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        configureSSLOptions(socket);
        return socket;
    }

}
