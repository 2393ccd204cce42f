package com.ellerel.pacs.gateway.plugin.pacsone.s3;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.s3.S3Client;

/**
 * Reads instance files that PacsOne keeps in S3 buckets; their paths have the form
 * s3://bucket/key.
 */
public class AwsS3Service {
    private static final Logger LOG = LoggerFactory.getLogger(AwsS3Service.class);

    private final AwsS3Helper awsS3Helper;
    private final AwsS3Data awsS3Data;
    private final PluginConfiguration pluginConfiguration;
    /**
     * One client per bucket, made when the bucket is first read.
     */
    private final Map<String, S3Client> clients = new HashMap<>();

    public AwsS3Service(AwsS3Helper awsS3Helper, AwsS3Data awsS3Data, PluginConfiguration pluginConfiguration) {
        this.awsS3Helper = awsS3Helper;
        this.awsS3Data = awsS3Data;
        this.pluginConfiguration = pluginConfiguration;
    }

    public boolean isAmazonS3Path(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).startsWith(AwsS3Helper.S3_SCHEME);
    }

    /**
     * The caller owns and must close the returned stream.
     */
    public InputStream getDicom(String path, String studyUID, String seriesUID, String instanceUID) {
        String bucket = awsS3Helper.getBucketFromS3Url(path);
        String objectKey = awsS3Helper.getObjectKeyFromS3Url(path);
        LOG.debug("Get S3 object of storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, bucket:{}, key:{}",
                pluginConfiguration.getId(), studyUID, seriesUID, instanceUID, bucket, objectKey);

        S3Client client;
        synchronized (clients) {
            client = clients.computeIfAbsent(bucket, name -> awsS3Helper.getS3Client(awsS3Data.getBucket(name)));
        }
        return client.getObject(awsS3Helper.createGetObjectRequest(bucket, objectKey));
    }
}
