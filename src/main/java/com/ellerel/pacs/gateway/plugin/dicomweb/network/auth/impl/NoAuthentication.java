package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;

import java.net.HttpURLConnection;

/**
 * Requests are sent as they are.
 */
public class NoAuthentication implements Authentication {

    @Override
    public void authenticate(HttpURLConnection connection) {
        // nothing to add
    }

    @Override
    public String toString() {
        return "NoAuthentication";
    }
}
