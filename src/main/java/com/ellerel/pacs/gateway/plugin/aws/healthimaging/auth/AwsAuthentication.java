/*
 * Signs HttpURLConnection requests for the AWS HealthImaging service with AWS Signature Version 4,
 * using temporary credentials from an AwsTokenGenerator. authenticate first refreshes the cached
 * credentials when there are none or they have five seconds or less left. It then builds an SDK
 * request from the connection's URL and method, signs it under the "medical-imaging" service name
 * and the configured region, and copies the resulting headers back onto the connection. The
 * injected Clock drives both the expiry check and the signing timestamp.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.auth;

import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;

import java.net.HttpURLConnection;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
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

/**
 * Creates an authentication header for AWS HealthImaging API.
 * It is used to sign requests to AWS HealthImaging API.
 */
public class AwsAuthentication {
    private static final Logger LOG = LoggerFactory.getLogger(AwsAuthentication.class);

    /**
     * Header names copied from the signer's output only when the signer produced them.
     */
    public static final String X_AMZ_CONTENT_SHA_256 = "x-amz-content-sha256";
    public static final String X_AMZ_SECURITY_TOKEN = "X-Amz-Security-Token";

    private final Region region;
    private final AwsTokenGenerator generator;
    private final Clock clock;
    /**
     * Null until the first refresh; sign reads it, so prepareHeaderIfNeeded must run before sign.
     */
    private AwsTokenGenerator.AwsTokenResponse credentials;
    /**
     * Null means no credentials have been obtained yet, which forces a refresh on the next call.
     */
    private Instant expiresAt;

    /**
     * @param region An AWS region to sign in. E.g. "us-west-2"
     */
    public AwsAuthentication(Region region, AwsTokenGenerator generator) {
        this(region, generator, Clock.systemUTC());
    }

    /**
     * @param region    An AWS region to sign in. E.g. "us-west-2"
     * @param generator A client that calculates AWS token.
     */
    public AwsAuthentication(Region region, AwsTokenGenerator generator, Clock clock) {
        this.region = region;
        this.generator = generator;
        this.clock = clock;
        // Starting with no expiry makes the first authenticate call always fetch credentials.
        expiresAt = null;
    }

    /**
     * Generates and sets "Authorization", "Host", "X-Amz-Date",
     * "x-amz-content-sha256" and "X-Amz-Security-Token" headers.
     */
    public void authenticate(final HttpURLConnection connection) {
        // Order matters: sign dereferences credentials, so calling it before any refresh would
        // throw NullPointerException.
        prepareHeaderIfNeeded();
        sign(connection);
    }

    void prepareHeaderIfNeeded() {
        if (expiresAt != null) {
            // Remaining lifetime in milliseconds; for example, expiry at 10:00:30 with the clock
            // at 10:00:00 gives 30000 and the token is reused, while at 10:00:27 it gives 3000 and
            // a new one is fetched.
            long ageMillis = expiresAt.toEpochMilli() - clock.millis();
            // Tokens with five seconds or less left are regenerated, leaving a margin for the
            // request to reach the service before expiry.
            if (ageMillis > 5_000) {
                LOG.debug("Using cached access token (good for another {} sec)", ageMillis / 1000);
                return;
            } else {
                LOG.debug("A cached access token expired {} sec ago, regenerating", -ageMillis / 1000);
            }
        }

        try {
            // Wall-clock time is used only to time the refresh for the log; expiry checks use the
            // injected clock.
            Instant startTime = Instant.now();
            // Fields are assigned only after refresh returns, so a failure leaves the previous
            // credentials and expiry untouched and the next call tries again.
            credentials = generator.refresh(region);
            expiresAt = credentials.expiration();
            LOG.debug("Generated an access token in {} ms: expires at {}", Duration.between(startTime, Instant.now()).toMillis(), expiresAt);
        } catch (Exception e) {
            // Any failure from the generator, checked or not, reaches callers as the plugin's own
            // exception with the cause attached.
            throw new AwsHealthImagingPluginException("Failed to obtain AWS access token", e);
        }
    }

    private void sign(final HttpURLConnection connection) {
        // Only the URL and method are signed; the connection's body and other headers are not part
        // of the signature.
        SdkHttpRequest rq = SdkHttpRequest.builder()
                .uri(connection.getURL().toString())
                .method(SdkHttpMethod.fromValue(connection.getRequestMethod()))
                .build();

        AwsV4HttpSigner signer = AwsV4HttpSigner.create();
        // A session identity carries the session token, and passing the clock makes the
        // signature's timestamp follow the injected clock rather than system time.
        SignedRequest signedRequest = signer.sign(
                r -> r.request(rq)
                        .identity(AwsSessionCredentialsIdentity.create(credentials.accessKeyId(), credentials.secretAccessKey(), credentials.sessionToken()))
                        .putProperty(AwsV4FamilyHttpSigner.SERVICE_SIGNING_NAME, "medical-imaging")
                        .putProperty(AwsV4HttpSigner.REGION_NAME, region.id())
                        .putProperty(HttpSigner.SIGNING_CLOCK, clock)
        );

        Map<String, List<String>> signatureHeaders = signedRequest.request().headers();
        // Authorization, Host and X-Amz-Date are expected in every signed result and are read
        // without a presence check.
        connection.setRequestProperty("Authorization", signatureHeaders.get("Authorization").get(0));
        connection.setRequestProperty("Host", signatureHeaders.get("Host").get(0));
        connection.setRequestProperty("X-Amz-Date", signatureHeaders.get("X-Amz-Date").get(0));

        // Set only when the signer emitted it; its absence leaves the connection's headers
        // unchanged.
        if (signatureHeaders.containsKey(X_AMZ_CONTENT_SHA_256)) {
            connection.setRequestProperty(
                    X_AMZ_CONTENT_SHA_256,
                    signatureHeaders.get(X_AMZ_CONTENT_SHA_256).get(0));
        }

        if (signatureHeaders.containsKey(X_AMZ_SECURITY_TOKEN)) {
            connection.setRequestProperty(
                    X_AMZ_SECURITY_TOKEN,
                    signatureHeaders.get(X_AMZ_SECURITY_TOKEN).get(0));
        }
    }

    @Override
    public String toString() {
        // Only the region is printed, so credentials stay out of log output.
        return "AwsAuthentication[awsRegion=" + region + "]";
    }
}
