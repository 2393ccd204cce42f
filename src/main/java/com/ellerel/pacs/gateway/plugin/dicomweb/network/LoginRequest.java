/*
 * Checks a login response and pulls the session cookie out of it. On status 200 or 202 it scans
 * each Set-Cookie header for a cookie whose name equals the configured name and returns the first
 * match. Any other status logs the headers and throws the exception built by the base class. I/O
 * errors are wrapped in a request exception.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginRequest extends Request {
    private static final Logger LOG = LoggerFactory.getLogger(LoginRequest.class);

    private final String cookieName;

    public LoginRequest(HttpURLConnection connection, String cookieName, String storageId, String errorHeaderName) {
        super(connection, 0, null, storageId, errorHeaderName);
        this.cookieName = cookieName;
    }

    public HttpCookie getSuccessResponseCookie() {
        try {
            int responseCode = connection.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_OK:
                    return extractCookie();
                default:
                    Map<String, List<String>> headers = connection.getHeaderFields();
                    LOG.warn("Response headers: {}", headers);
                    // Status codes other than 200 and 202, including other 2xx codes, are treated
                    // as failures.
                    throw makeProperException(connection.getURL(), responseCode, headers);
            }
        } catch (IOException e) {
            throw new DicomWebPluginRequestException("Request failed", e);
        }
    }

    private HttpCookie extractCookie() {
        // Checked before any header is read, so a missing name fails even when the login itself
        // succeeded.
        if(CommonUtils.isEmpty(cookieName)) {
            throw new DicomWebPluginRequestException("Session cookie name not configured");
        }

        Map<String, List<String>> headerFields = connection.getHeaderFields();
        List<String> cookies = headerFields.get("Set-Cookie");
        if (cookies == null) {
            throw new DicomWebPluginRequestException("Set-Cookie header missing in the login response");
        }

        for (String cookieStringValue : cookies) {
            // One header line may yield several cookies. The first whose name matches exactly,
            // case included, is returned. For example, with the name SID, the line "SID=abc;
            // Path=/" gives a cookie whose value is abc.
            Optional<HttpCookie> cookie = HttpCookie.parse(cookieStringValue).stream()
                    .filter(item -> cookieName.equals(item.getName())).findFirst();
            if (cookie.isPresent()) {
                return cookie.get();
            }
        }

        // Reached only when no Set-Cookie line holds the named cookie; the message lists every
        // received value.
        throw new DicomWebPluginRequestException("Session cookie missing in header Set-Cookie = " + cookies);
    }
}
