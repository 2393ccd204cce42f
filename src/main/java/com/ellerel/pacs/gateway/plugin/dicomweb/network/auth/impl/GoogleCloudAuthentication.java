package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.DicomWebPluginAuthenticationException;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Google Cloud Healthcare API: the credentials file (e.g. a service account key) gives OAuth access
 * tokens, sent as a Bearer Authorization header and refreshed when they expire.
 */
public class GoogleCloudAuthentication implements Authentication {

    private static final String SCOPE = "https://www.googleapis.com/auth/cloud-platform";

    private final String configFile;
    private final GoogleCredentials credentials;

    GoogleCloudAuthentication(String configFile) {
        this.configFile = configFile;
        try (InputStream in = Files.newInputStream(Paths.get(configFile))) {
            credentials = GoogleCredentials.fromStream(in).createScoped(SCOPE);
        } catch (IOException e) {
            throw new DicomWebPluginAuthenticationException("Failed to read Google Cloud credentials", e);
        }
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        try {
            credentials.refreshIfExpired();
        } catch (IOException e) {
            throw new DicomWebPluginAuthenticationException("Token refresh failed", e);
        }
        connection.setRequestProperty("Authorization", "Bearer " + credentials.getAccessToken().getTokenValue());
    }

    @Override
    public String toString() {
        return "GoogleCloudAuthentication[configFile=" + CommonUtils.getDump(configFile) + "]";
    }

    public static class GoogleCloudAuthenticationFactory {
        /**
         * One instance per credentials file, so its token is shared by all requests.
         */
        static Map<String, GoogleCloudAuthentication> authStorage = new HashMap<>();

        private GoogleCloudAuthenticationFactory() {
        }

        public static synchronized GoogleCloudAuthentication getInstance(String configFile) {
            authStorage.computeIfAbsent(configFile, GoogleCloudAuthentication::new);
            return authStorage.get(configFile);
        }
    }
}
