package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * HTTP Basic authentication: every request carries the username and password.
 */
public class BasicAuthentication implements Authentication {

    private final String username;
    private final String header;

    public BasicAuthentication(String username, String password) {
        this.username = username;
        this.header = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        connection.setRequestProperty("Authorization", header);
    }

    @Override
    public String toString() {
        return "BasicAuthentication[username=" + CommonUtils.getDump(username) + "]";
    }
}
