/*
 * Signs outgoing HTTP connections with AWS Signature Version 4 using short-lived session
 * credentials, and keeps one signer per storage id. authenticate first makes sure credentials are
 * cached and not within five seconds of expiry, fetching new ones from the token generator when
 * needed. It then signs a request built from the connection's URL and method and copies the
 * resulting signature headers onto the connection. The credentials and their expiry are written
 * only inside the synchronized refresh method, and the injected clock drives both the expiry check
 * and the signing time.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;

import java.net.HttpURLConnection;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.http.SdkHttpMethod;
import software.amazon.awssdk.http.SdkHttpRequest;
import software.amazon.awssdk.http.auth.aws.signer.AwsV4FamilyHttpSigner;
import software.amazon.awssdk.http.auth.aws.signer.AwsV4HttpSigner;
import software.amazon.awssdk.http.auth.spi.signer.HttpSigner;
import software.amazon.awssdk.http.auth.spi.signer.SignRequest;
import software.amazon.awssdk.http.auth.spi.signer.SignedRequest;
import software.amazon.awssdk.identity.spi.AwsSessionCredentialsIdentity;
import software.amazon.awssdk.regions.Region;

public class AwsAuthentication implements Authentication {

    private static final String HEADER_AMZ_CONTENT_HASH = "x-amz-content-sha256";
    private static final String HEADER_AMZ_SEC_TOKEN = "X-Amz-Security-Token";
    private static final Logger LOG = LoggerFactory.getLogger(AwsAuthentication.class);

    private final Region region;
    private final AwsTokenGenerator generator;
    private final Clock clock;

    /**
     * Written only by prepareHeaderIfNeeded and read by sign, so it must be non-null before sign
     * runs.
     */
    private volatile AwsTokenGenerator.AwsTokenResponse credentials;
    private Instant expiresAt;

    public AwsAuthentication(Region region, AwsTokenGenerator generator) {
        this(region, generator, Clock.systemUTC());
    }

    /**
     * The clock drives both the expiry check and the signature timestamp, so a fixed clock gives
     * repeatable signatures.
     */
    public AwsAuthentication(Region region, AwsTokenGenerator generator, Clock clock) {
        this.region = region;
        this.generator = generator;
        this.clock = clock;
        this.expiresAt = null;
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        // Order matters here: sign reads credentials, which stays null until the first refresh.
        prepareHeaderIfNeeded();
        sign(connection);
    }

    /**
     * Reuses the cached credentials while more than 5000 ms remain before expiresAt, and otherwise
     * asks the generator for new ones. For example, an expiry at 12:00:00.000 with the clock at
     * 11:59:56.000 leaves 4000 ms, so the credentials are regenerated. Any exception from the
     * generator is rethrown as DicomWebPluginException with the cause kept, and the cached values
     * stay as they were.
     */
    synchronized AwsTokenGenerator.AwsTokenResponse prepareHeaderIfNeeded() {
        if (expiresAt != null) {
            long millisLeft = expiresAt.toEpochMilli() - clock.millis();
            if (millisLeft > 5_000) {
                LOG.debug("Using cached access token (good for another {} sec)", millisLeft / 1000);
                return credentials;
            }
            LOG.debug("A cached access token expired {} sec ago, regenerating", -millisLeft / 1000);
        }
        try {
            // Instant.now() is used only to time the refresh for the log message; the injected
            // clock plays no part in this.
            Instant startTime = Instant.now();
            credentials = generator.refresh(region);
            expiresAt = credentials.expiration();
            LOG.debug("Generated an access token in {} ms: expires at {}",
                    Duration.between(startTime, Instant.now()).toMillis(), expiresAt);
        } catch (Exception e) {
            throw new DicomWebPluginException("Failed to obtain AWS access token", e);
        }
        return credentials;
    }

    private void sign(HttpURLConnection connection) {
        // Only the URL and method go into the signed request; the connection's own headers and
        // body are not included.
        SdkHttpRequest request = SdkHttpRequest.builder()
                .uri(connection.getURL().toString())
                .method(SdkHttpMethod.fromValue(connection.getRequestMethod()))
                .build();
        AwsV4HttpSigner signer = AwsV4HttpSigner.create();
        SignedRequest signedRequest = signer.sign(r -> r
                .request(request)
                .identity(AwsSessionCredentialsIdentity.create(
                        credentials.accessKeyId(), credentials.secretAccessKey(), credentials.sessionToken()))
                .putProperty(AwsV4FamilyHttpSigner.SERVICE_SIGNING_NAME, "medical-imaging")
                .putProperty(AwsV4HttpSigner.REGION_NAME, region.id())
                .putProperty(HttpSigner.SIGNING_CLOCK, clock)
        );
        // Authorization, Host and X-Amz-Date are read unconditionally, while the content-hash and
        // security-token headers are copied only when the signer produced them.
        Map<String, List<String>> signatureHeaders = signedRequest.request().headers();
        connection.setRequestProperty("Authorization", signatureHeaders.get("Authorization").get(0));
        connection.setRequestProperty("Host", signatureHeaders.get("Host").get(0));
        connection.setRequestProperty("X-Amz-Date", signatureHeaders.get("X-Amz-Date").get(0));
        if (signatureHeaders.containsKey(HEADER_AMZ_CONTENT_HASH)) {
            connection.setRequestProperty(HEADER_AMZ_CONTENT_HASH, signatureHeaders.get(HEADER_AMZ_CONTENT_HASH).get(0));
        }
        if (signatureHeaders.containsKey(HEADER_AMZ_SEC_TOKEN)) {
            connection.setRequestProperty(HEADER_AMZ_SEC_TOKEN, signatureHeaders.get(HEADER_AMZ_SEC_TOKEN).get(0));
        }
    }

    @Override
    public String toString() {
        return "AwsAuthentication[awsRegion=" + region + "]";
    }

    public static class AwsAuthenticationFactory {

        static Map<String, AwsAuthentication> authStorage = new HashMap<>();

        private AwsAuthenticationFactory() {
        }

        /**
         * Keeps one instance per storage id for the life of the class. The region is used only on
         * the first call for a given id, so later calls with another region get that first
         * instance. The method is synchronized on the factory class, which serializes access to
         * the shared map.
         */
        public static synchronized AwsAuthentication getInstance(String storageId, Region region) {
            authStorage.computeIfAbsent(storageId, key -> new AwsAuthentication(region, new AwsTokenGenerator()));
            return authStorage.get(storageId);
        }
    }
}
