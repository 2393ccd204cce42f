/*
 * Produces AWS session credentials for request signing from the default credential provider chain.
 * It either passes along session credentials it already resolves or exchanges long-term ones for a
 * session token through STS.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.identity.spi.AwsSessionCredentialsIdentity;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.StsClientBuilder;
import software.amazon.awssdk.services.sts.model.Credentials;

public class AwsTokenGenerator {

    private final DefaultCredentialsProvider credentialsProvider = DefaultCredentialsProvider.builder().build();

    /**
     * Resolves credentials again on every call. When they are already session credentials they are
     * returned as they are, with an expiry taken from them or, if they carry none, set 5 × 365
     * days ahead so callers keep reusing them. Only in the other case is STS called, in the given
     * region.
     */
    AwsTokenResponse refresh(Region region) {
        AwsCredentials currentCredentials = credentialsProvider.resolveCredentials();
        if (currentCredentials instanceof AwsSessionCredentialsIdentity session) {
            Instant fiveYears = Instant.now().plus(365 * 5, ChronoUnit.DAYS);
            Instant expiration = session.expirationTime().orElse(fiveYears);
            return new AwsTokenResponse(
                    session.accessKeyId(),
                    session.secretAccessKey(),
                    session.sessionToken(),
                    expiration
            );
        }
        // The STS client is built for each call and closed by try-with-resources once the session
        // token has been read.
        try (StsClient client = StsClient.builder()
                .region(region)
                .credentialsProvider(credentialsProvider)
                .build()) {
            Credentials sessionCredentials = client.getSessionToken().credentials();
            return new AwsTokenResponse(
                    sessionCredentials.accessKeyId(),
                    sessionCredentials.secretAccessKey(),
                    sessionCredentials.sessionToken(),
                    sessionCredentials.expiration()
            );
        }
    }

    public record AwsTokenResponse(
            String accessKeyId,
            String secretAccessKey,
            String sessionToken,
            Instant expiration
    ) {
    }
}
