package org.dcm4che3.net;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.Connection (library not served by any registry): the
 * network settings of one side of an association (host, port, timeouts in milliseconds, PDU
 * lengths, an optional HTTP proxy "host:port", TLS protocols and cipher suites).
 */
public class Connection {

    private String hostname = "localhost";
    private int port;
    private int connectTimeout;
    private int requestTimeout;
    private int acceptTimeout;
    private int releaseTimeout;
    private int responseTimeout;
    private int retrieveTimeout;
    private int idleTimeout;
    private int socketCloseDelay = 50;
    private int sendPDULength = 16378;
    private int receivePDULength = 16378;
    private String httpProxy;
    private String[] tlsProtocols = {};
    private String[] tlsCipherSuites = {};

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public int getAcceptTimeout() {
        return acceptTimeout;
    }

    public void setAcceptTimeout(int acceptTimeout) {
        this.acceptTimeout = acceptTimeout;
    }

    public int getReleaseTimeout() {
        return releaseTimeout;
    }

    public void setReleaseTimeout(int releaseTimeout) {
        this.releaseTimeout = releaseTimeout;
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

    public void setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
    }

    public int getRetrieveTimeout() {
        return retrieveTimeout;
    }

    public void setRetrieveTimeout(int retrieveTimeout) {
        this.retrieveTimeout = retrieveTimeout;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public int getSocketCloseDelay() {
        return socketCloseDelay;
    }

    public void setSocketCloseDelay(int socketCloseDelay) {
        this.socketCloseDelay = socketCloseDelay;
    }

    public int getSendPDULength() {
        return sendPDULength;
    }

    public void setSendPDULength(int sendPDULength) {
        this.sendPDULength = sendPDULength;
    }

    public int getReceivePDULength() {
        return receivePDULength;
    }

    public void setReceivePDULength(int receivePDULength) {
        this.receivePDULength = receivePDULength;
    }

    public String getHttpProxy() {
        return httpProxy;
    }

    public void setHttpProxy(String httpProxy) {
        this.httpProxy = httpProxy;
    }

    public String[] getTlsProtocols() {
        return tlsProtocols;
    }

    public void setTlsProtocols(String... tlsProtocols) {
        this.tlsProtocols = tlsProtocols == null ? new String[0] : tlsProtocols;
    }

    public String[] getTlsCipherSuites() {
        return tlsCipherSuites;
    }

    public void setTlsCipherSuites(String... tlsCipherSuites) {
        this.tlsCipherSuites = tlsCipherSuites == null ? new String[0] : tlsCipherSuites;
    }

    public boolean isTls() {
        return tlsCipherSuites.length > 0;
    }

    /**
     * A requesting connection listens on nothing, so there is nothing to unbind.
     */
    public void unbind() {
        // no listening socket is held
    }
}
