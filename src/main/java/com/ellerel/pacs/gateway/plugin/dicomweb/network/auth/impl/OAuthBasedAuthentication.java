/*
 * Implements a bearer-token flow shared by token-based authenticators. Subclasses supply the HTTP
 * method and the form parameters, and this class sends them to the token endpoint, checks and
 * caches the returned token, and sets the Authorization header on each connection. The token value
 * and its expiry are read and written only inside one synchronized method, so concurrent
 * connections wait for a single refresh rather than each fetching its own token. A refresh happens
 * when no token is held or when five seconds or less remain.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.DicomWebPluginAuthenticationException;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;

public abstract class OAuthBasedAuthentication implements Authentication {

    private final Logger log;

    protected final String clientId;
    protected final String clientSecret;
    protected final String apiAddress;
    protected final ConnectionWrapper wrapper;
    protected final String storageId;
    protected final String errorHeaderName;

    /**
     * Both fields are set together after a successful refresh and stay unchanged when a refresh
     * fails.
     */
    private String tokenValue;
    private Instant tokenExpiresAt;

    private final JsonResultMapper jsonMapper;

    protected OAuthBasedAuthentication(String apiAddress, String clientId, String clientSecret,
                                       String storageId, String errorHeaderName,
                                       ConnectionWrapper wrapper, Logger log) {
        this.apiAddress = apiAddress;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.storageId = storageId;
        this.errorHeaderName = errorHeaderName;
        this.wrapper = wrapper;
        this.log = log;
        this.tokenExpiresAt = null;
        jsonMapper = new JsonResultMapper(false);
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        // Sets Bearer followed by the token, fetching a new token first when needed.
        connection.setRequestProperty("Authorization", prepareHeaderIfNeeded());
    }

    protected abstract String getRqMethod();

    protected abstract String getLoginQuery();

    /**
     * For example, a token received at 10:00:00 with expires_in 3600 is reused until 10:59:55, and
     * calls after that fetch a new one. The expiry is counted from when the response arrived, not
     * from when the request started.
     */
    private synchronized String prepareHeaderIfNeeded() {
        Instant startTime = Instant.now();
        if (tokenExpiresAt != null) {
            long millisLeft = Duration.between(startTime, tokenExpiresAt).toMillis();
            if (millisLeft > 5000) {
                log.debug("Using cached access token (good for another {} sec)", millisLeft / 1000);
                return "Bearer " + tokenValue;
            }
            log.debug("A cached access token expired {} sec ago, regenerating", -millisLeft / 1000);
        }
        if (log.isDebugEnabled()) {
            log.debug("Refreshing token from {}", CommonUtils.getDump(apiAddress));
        }
        try (Request request = getRequest()) {
            // The response is mapped through the shared JSON mapper, and the request is closed
            // afterwards by try-with-resources.
            Payload response = getJsonMapper().mapSuccessResponse(request, new TypeReference<Payload>() {});
            Instant receivedAt = Instant.now();
            log.debug("Token refreshed in {} ms, good for another {} sec",
                    Duration.between(startTime, receivedAt).toMillis(), response.expiresIn);
            // The token type is compared ignoring case, so Bearer and bearer both pass. Any other
            // value is logged and fails the call, leaving the cache unchanged.
            if (!"bearer".equalsIgnoreCase(response.tokenType)) {
                log.error("Wrong tokenType in {}", response);
                throw new DicomWebPluginException("Wrong value of token_type in fetched token");
            }
            tokenExpiresAt = receivedAt.plus(response.expiresIn, ChronoUnit.SECONDS);
            tokenValue = response.accessToken;
            return "Bearer " + tokenValue;
        }
    }

    Request getRequest() {
        // The login parameters are always written to the body with output enabled, whatever method
        // the subclass chose. IO or plugin errors become an authentication exception with the
        // cause kept.
        try {
            HttpURLConnection connection = wrapper.openConnection(apiAddress);
            connection.setDoOutput(true);
            connection.setRequestMethod(getRqMethod());
            writeRequestParametersToBody(connection);
            return new Request(connection, 0, null, storageId, errorHeaderName);
        } catch (IOException | DicomWebPluginException e) {
            throw new DicomWebPluginAuthenticationException("Token refresh failed", e);
        }
    }

    JsonResultMapper getJsonMapper() {
        return jsonMapper;
    }

    void writeRequestParametersToBody(HttpURLConnection connection) throws IOException {
        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
            wr.write(getLoginQuery().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Unknown fields in the token response are ignored, and only these three fields are bound.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Payload {

        @JsonProperty("token_type")
        public String tokenType;

        @JsonProperty("access_token")
        public String accessToken;

        @JsonProperty("expires_in")
        public Integer expiresIn;

        /**
         * Used when logging a response whose token type was rejected.
         */
        @Override
        public String toString() {
            return "[tokenType=" + CommonUtils.getDump(tokenType) + ", expiresIn=" + expiresIn
                    + ", accessToken=" + CommonUtils.getDump(accessToken) + "]";
        }
    }
}
