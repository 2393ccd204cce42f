/*
 * Authenticates requests with a session cookie obtained by logging in with a username and
 * password. Each authenticate call asks for the cookie, which is fetched again only when none is
 * held or the held one has expired. The login goes out either as a GET with the form fields in the
 * query string or as a POST with them in the body, and the named cookie is read from the
 * successful response. The cookie is the only state that changes after construction.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.BasicQueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.LoginRequest;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.DicomWebPluginAuthenticationException;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is necessary for authorizations via standard form: passing a username, password, etc.
 */
public class FormAuthentication implements Authentication {

    private static final Logger LOG = LoggerFactory.getLogger(FormAuthentication.class);

    private final String username;
    private final String password;
    private final String apiAddress;
    private final boolean useHttpGet;
    private final String cookieName;
    private final String storageId;
    private final String errorHeaderName;
    private final ConnectionWrapper wrapper;

    /**
     * Null until the first authenticate call, and replaced as a whole on each refresh.
     */
    private HttpCookie cookie;

    public FormAuthentication(String apiAddress, boolean useHttpGet, String cookieName,
                              String username, String password,
                              String storageId, String errorHeaderName,
                              ConnectionWrapper wrapper) {
        this.apiAddress = apiAddress;
        this.useHttpGet = useHttpGet;
        this.cookieName = cookieName;
        this.username = username;
        this.password = password;
        this.storageId = storageId;
        this.errorHeaderName = errorHeaderName;
        this.wrapper = wrapper;
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        // Sends only this one cookie as name=value, replacing any Cookie header already set on the
        // connection.
        connection.setRequestProperty("Cookie", getCookie());
    }

    private void prepareCookieIfNeeded() {
        if (cookie == null || cookie.hasExpired()) {
            refreshCookie();
        }
    }

    private void refreshCookie() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Refreshing cookies from {}", CommonUtils.getDump(apiAddress));
        }
        Instant startTime = Instant.now();
        // The login request is closed by try-with-resources right after the cookie is taken from
        // its response.
        try (LoginRequest request = getLoginRequest()) {
            cookie = request.getSuccessResponseCookie();
            LOG.debug("Cookies refreshed in {} ms, got {}",
                    Duration.between(startTime, Instant.now()).toMillis(), cookie);
        }
    }

    /**
     * For example, a cookie named SID with the value abc yields SID=abc.
     */
    String getCookie() {
        prepareCookieIfNeeded();
        return cookie.getName() + "=" + cookie.getValue();
    }

    LoginRequest getLoginRequest() {
        try {
            String finalUrl = apiAddress;
            if (useHttpGet) {
                // Appends the fields with & when the address already has a query and with ?
                // otherwise, so /login?x=1 becomes /login?x=1&login=... .
                finalUrl += (apiAddress.contains("?") ? "&" : "?") + getLoginQuery();
            }
            HttpURLConnection connection = wrapper.openConnection(finalUrl);
            if (!useHttpGet) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                writeRequestParametersToBody(connection);
            }
            // Opening the connection and writing the body both happen inside this try block, so IO
            // or plugin errors are rethrown as an authentication exception with the cause kept.
            return new LoginRequest(connection, cookieName, storageId, errorHeaderName);
        } catch (IOException | DicomWebPluginException e) {
            throw new DicomWebPluginAuthenticationException("Cookie refresh failed", e);
        }
    }

    void writeRequestParametersToBody(HttpURLConnection connection) throws IOException {
        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
            wr.write(getLoginQuery().getBytes(StandardCharsets.UTF_8));
        }
    }

    private String getLoginQuery() {
        // The same string serves as the GET query and the POST body, and is encoded as UTF-8 when
        // written to the body.
        return new BasicQueryParamsBuilder()
                .addParamField("login", username).addParamField("password", password)
                .build();
    }
}
