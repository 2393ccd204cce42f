/*
 * Resolves AWS credentials through the SDK default provider chain and returns them as a record
 * with an expiry time. Session credentials are returned as they are, given a five-year expiry when
 * they carry none; other credentials are exchanged for temporary ones through an STS
 * GetSessionToken call in the given region. Both the provider and the STS client are closed before
 * each call returns, so nothing is kept between calls and the caller does any caching.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.auth;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.identity.spi.AwsSessionCredentialsIdentity;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.model.Credentials;

public class AwsTokenGenerator {

    /**
     * Immutable result; expiration is what AwsAuthentication compares against its clock to decide
     * when to call refresh again.
     */
    public record AwsTokenResponse(String accessKeyId, String secretAccessKey,
                                   String sessionToken, Instant expiration) {
    }

    /**
     * Builds a fresh provider chain on every call, so changes to the environment or profile are
     * picked up on the next refresh.
     */
    AwsTokenResponse refresh(Region region) {
        try (DefaultCredentialsProvider credentialsProvider =
                     DefaultCredentialsProvider.builder().build()) {
            AwsCredentials currentCredentials = credentialsProvider.resolveCredentials();
            // Session credentials are already temporary, so they are used directly instead of
            // requesting another token.
            if (currentCredentials instanceof AwsSessionCredentialsIdentity sessionCredentials) {
                // session credentials without an expiration time are treated as long-lived
                Instant fiveYears = Instant.now().plus(1825, ChronoUnit.DAYS);
                // 1825 days is five years, which effectively means the cached credentials are
                // never refreshed by age.
                Instant expiration = sessionCredentials.expirationTime().orElse(fiveYears);
                return new AwsTokenResponse(sessionCredentials.accessKeyId(),
                        sessionCredentials.secretAccessKey(), sessionCredentials.sessionToken(), expiration);
            }

            // The STS request is itself signed with the credentials the same provider resolved.
            try (StsClient stsClient = StsClient.builder()
                    .region(region).credentialsProvider(credentialsProvider).build()) {
                Credentials token = stsClient.getSessionToken().credentials();
                return new AwsTokenResponse(token.accessKeyId(), token.secretAccessKey(),
                        token.sessionToken(), token.expiration());
            }
        }
    }
}
