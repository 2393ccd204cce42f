package com.ellerel.pacs.gateway.plugin.pacsone.s3;

import com.ellerel.pacs.gateway.plugin.pacsone.entities.AmazonS3BucketEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.net.URI;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;

/**
 * Builds S3 clients and requests, and splits s3://bucket/key paths.
 */
public class AwsS3Helper {
    static final String S3_SCHEME = "s3://";

    S3Client getS3Client(AmazonS3BucketEntity bucket) {
        S3ClientBuilder builder = S3Client.builder().region(Region.of(bucket.getRegion()));

        // Without keys the builder falls back to the SDK's default credentials chain.
        if (!CommonUtil.isEmpty(bucket.getAccessKey())) {
            builder.credentialsProvider(StaticCredentialsProvider.create(
                    AwsBasicCredentials.create(bucket.getAccessKey(), bucket.getSecretKey())));
        }
        // An S3-compatible server is addressed by path, not by a bucket host name.
        if (!CommonUtil.isEmpty(bucket.getEndpoint())) {
            builder.endpointOverride(URI.create(bucket.getEndpoint())).forcePathStyle(true);
        }

        return builder.build();
    }

    GetObjectRequest createGetObjectRequest(String bucket, String objectKey) {
        return GetObjectRequest.builder()
                .bucket(bucket)
                .key(objectKey)
                .build();
    }

    String getBucketFromS3Url(String s3Url) {
        String rest = s3Url.substring(S3_SCHEME.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /**
     * Everything after the bucket and its slash, as written (no URL decoding).
     */
    String getObjectKeyFromS3Url(String s3Url) {
        String rest = s3Url.substring(S3_SCHEME.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? "" : rest.substring(slash + 1);
    }
}
