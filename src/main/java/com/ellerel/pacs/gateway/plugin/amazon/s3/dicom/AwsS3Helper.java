package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.EnvironmentVariableCredentialsProvider;
import software.amazon.awssdk.auth.credentials.InstanceProfileCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;

public class AwsS3Helper {

    S3Client getS3Client(PluginConfiguration pluginConfiguration) {
        Region region = pluginConfiguration.getAwsRegion();
        S3ClientBuilder builder = S3Client.builder().region(region);

        // With UNDEFINED no provider is set, so the SDK falls back to its default credentials
        // chain.
        getCredentialsProvider(pluginConfiguration).ifPresent(builder::credentialsProvider);

        return builder.build();
    }

    private Optional<AwsCredentialsProvider> getCredentialsProvider(PluginConfiguration pluginConfiguration) {
        // The switch expression has no default, so it must cover every constant; adding a profile
        // constant stops compilation until a case is added here.
        return switch (pluginConfiguration.getImapProfile()) {
            case ENVIRONMENT_VARIABLE_CREDENTIALS_PROVIDER -> Optional.of(EnvironmentVariableCredentialsProvider.create());
            case INSTANCE_PROFILE_CREDENTIALS_PROVIDER -> Optional.of(InstanceProfileCredentialsProvider.create());
            case UNDEFINED -> Optional.empty();
        };
    }

    GetObjectRequest createGetObjectRequest(String bucket, String objectKey) {
        return GetObjectRequest.builder()
                .key(objectKey)
                .bucket(bucket)
                .build();
    }

    String getBucketFromS3Url(String s3Url) throws URISyntaxException {
        URI uri = new URI(s3Url);
        return uri.getHost();
    }

    String getObjectKeyFromS3Url(String s3Url) throws URISyntaxException {
        URI uri = new URI(s3Url);
        return uri.getPath().substring(1);
    }
}
