/*
 * Chooses the storage backend for each settings repository it is asked to build: S3 when a bucket
 * name is configured, a local file otherwise.
 */
package com.ellerel.meddream.settings;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;

@Service
public class SettingsRepositoryFactory<T> {

    private final String awsRegionName;
    private final String awsBucketName;
    private S3Client s3Client;

    /**
     * Both properties stay null here, so repositories built through this constructor are always
     * filesystem-backed.
     */
    public SettingsRepositoryFactory() {
        this.awsRegionName = null;
        this.awsBucketName = null;
    }

    /**
     * The empty defaults after the colons leave the properties blank when they are unset, which
     * selects the filesystem backend.
     */
    @Autowired
    public SettingsRepositoryFactory(@Value("${com.ellerel.settings.awsRegionName:}") String awsRegionName,
            @Value("${com.ellerel.settings.awsBucketName:}") String awsBucketName) {
        this.awsRegionName = awsRegionName;
        this.awsBucketName = awsBucketName;
    }

    public SettingsRepository<T> getSettingsRepository(File file) {
        if (StringUtils.isNotBlank(awsBucketName)) {
            return new S3SettingsRepostory.Builder<T>().withFile(file, getS3Client(), awsBucketName).build();
        }
        return new FilesystemSettingsRepository.Builder<T>().withFile(file).build();
    }

    /**
     * Creates one client lazily on first S3 use and reuses it afterwards. Because the method is
     * synchronized, concurrent first calls build only one client. A missing region fails here with
     * IllegalArgumentException, not at startup.
     */
    private synchronized S3Client getS3Client() {
        if (s3Client == null) {
            Assert.hasLength(awsRegionName, "Missing property 'com.ellerel.settings.awsRegionName'");
            s3Client = S3Client.builder().region(Region.of(awsRegionName))
                    .credentialsProvider(DefaultCredentialsProvider.builder().build()).build();
        }
        return s3Client;
    }

}
