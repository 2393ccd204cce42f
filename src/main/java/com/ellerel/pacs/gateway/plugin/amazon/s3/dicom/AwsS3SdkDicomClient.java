/*
 * Downloads a DICOM object from S3 through the AWS SDK into a new, randomly named file in the
 * cache directory and returns that file's path. The helper splits the stored URL into bucket and
 * key and builds the request. The shared client then streams the object to disk. Any failure
 * deletes the partial file and is rethrown as AmazonS3PluginException.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.core.ResponseInputStream;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;

public class AwsS3SdkDicomClient implements DicomClient {
    private static final Logger LOG = LoggerFactory.getLogger(AwsS3SdkDicomClient.class);

    private final PluginConfiguration pluginConfiguration;
    private final AwsS3Helper awsS3Helper;
    private final S3Client s3Client;

    public AwsS3SdkDicomClient(PluginConfiguration pluginConfiguration, AwsS3Helper awsS3Helper) {
        this.pluginConfiguration = pluginConfiguration;
        this.awsS3Helper = awsS3Helper;
        // The client is built once here and reused for every download made by this instance.
        this.s3Client = awsS3Helper.getS3Client(pluginConfiguration);
    }

    @Override
    public Path getDicom(ImageInfoMapper.ImageInfo imageInfo, ExtraParameters extraParameters) {
        long start = System.currentTimeMillis();
        LOG.debug("Get DICOM by url: {}", imageInfo.dicomUrl());

        createCacheDirectory(Paths.get(pluginConfiguration.getDicomCacheDirectory()));
        // A random UUID name keeps concurrent downloads apart, since Files.copy fails when the
        // target already exists.
        Path tmpDicomFile = Paths.get(pluginConfiguration.getDicomCacheDirectory(), UUID.randomUUID().toString());

        // URL parsing, request building and the copy all sit inside one try, so the cleanup below
        // covers a failure at any of these steps.
        try {
            String bucket = awsS3Helper.getBucketFromS3Url(imageInfo.dicomUrl());
            String objectKey = awsS3Helper.getObjectKeyFromS3Url(imageInfo.dicomUrl());

            LOG.debug("Bucket: {}, Object key: {}, Region: {}", bucket, objectKey, pluginConfiguration.getAwsRegion());

            GetObjectRequest objectRequest = awsS3Helper.createGetObjectRequest(bucket, objectKey);

            // The response stream is closed after the copy, which releases the underlying
            // connection.
            try (ResponseInputStream<GetObjectResponse> is = s3Client.getObject(objectRequest)) {
                Files.copy(is, tmpDicomFile);
            }

            // The duration runs from start, so it includes directory creation and key parsing as
            // well as the transfer.
            LOG.debug("Get DICOM by AWS S3 SDK. Size: {} bytes. Duration: {} ms", DataUtil.getFileSize(tmpDicomFile), System.currentTimeMillis() - start);
        } catch (Exception e) {
            // Deleting here means a failed call leaves no partly written file behind; a failed
            // delete is attached to the original error rather than replacing it.
            try {
                Files.deleteIfExists(tmpDicomFile);
            } catch (IOException suppressed) {
                e.addSuppressed(suppressed);
            }
            // Every exception is wrapped, so this method declares no checked exceptions, unlike
            // the HTTP client's getDicom.
            throw new AmazonS3PluginException("Failed to get object from AWS S3", e);
        }

        // On success the file stays in the cache; removing it is up to the caller.
        return tmpDicomFile;
    }
}
