/*
 * Opens HttpURLConnection objects for a full address string, applying this instance's timeout to
 * each one. When the flag is set, HTTPS connections are switched to accept any server certificate
 * and host name. Any failure while setting up a connection is logged and rethrown as a plugin
 * exception with a generic message, so callers only learn that connecting failed.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.http;

import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionWrapper.class);

    private final boolean disableSslVerification;
    /**
     * Timeout in seconds for both connecting and reading; zero leaves the connection's default
     * timeouts untouched.
     */
    private final int timeout;

    public ConnectionWrapper(boolean disableSslVerification, int timeout) {
        this.disableSslVerification = disableSslVerification;
        this.timeout = timeout;
    }

    public HttpURLConnection openConnection(String fullAddress) {
        try {
            // Parsing through URI first means a malformed address throws here and ends in the
            // generic exception below; openConnection does not contact the server yet, so callers
            // can still set headers.
            URL url = new URI(fullAddress).toURL();
            LOG.debug("Accessing '{}'", url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The cast to HttpsURLConnection is reached only for the https protocol, so a plain
            // http address with the flag set is returned unchanged.
            if (disableSslVerification && "https".equals(url.getProtocol())) {
                relaxCertificateVerification((HttpsURLConnection)conn);
            }
            if (timeout != 0) {
                // Seconds become milliseconds, e.g. 30 gives 30000 for both the connect and the
                // read timeout.
                conn.setConnectTimeout(timeout*1000);
                conn.setReadTimeout(timeout*1000);
            }
            return conn;
        } catch (Exception e) {
            // The cause is only logged here; the thrown exception carries neither it nor the
            // address.
            LOG.error("Can not connect to {}", DataHelper.getDump(fullAddress), e);
            throw  new AwsHealthImagingPluginConnectionWrapperException("Failure connecting to server");
        }
    }

    /**
     * Changes only this connection's host name verifier and socket factory, leaving other
     * connections as they are. If the TLS context cannot be created or initialised, a warning is
     * logged and the connection keeps its normal verification.
     */
    private static void relaxCertificateVerification(HttpsURLConnection connection) {
        try {
            HostnameVerifier allHostsValid = new CustomHostnameVerifier();
            connection.setHostnameVerifier(allHostsValid);

            TrustManager[] trustAllCerts = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {}

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {}
                }
            };

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            LOG.warn("Unable to configure acceptance of self-signed SSL certificates", e);
        }
    }

    static class CustomHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    static final class AwsHealthImagingPluginConnectionWrapperException extends AwsHealthImagingPluginException {
        private AwsHealthImagingPluginConnectionWrapperException(String message) {
            super(message);
        }
    }
}
