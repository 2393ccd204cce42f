package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import java.net.HttpURLConnection;

/**
 * Adds the credentials of the configured authentication method to a request before it is sent.
 */
public interface Authentication {

    /**
     * Called after the method and all other headers are set on the connection.
     */
    void authenticate(HttpURLConnection connection);
}
