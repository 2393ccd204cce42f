/*
 * Stores one settings object as a JSON object in an S3 bucket, with the same load, store and
 * existence operations as the filesystem repository, so SettingsRepositoryFactory can choose
 * either by configuration. The object key is only the file name of settingsFile, so the folder
 * part of the path plays no role; for example, /data/ann_settings.json maps to the key
 * ann_settings.json. One ObjectMapper is kept per instance and shared by load and store.
 */
package com.ellerel.meddream.settings;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.model.resource.GlobalSettingsFileResource;
import com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource;

import java.io.File;
import java.io.IOException;

import software.amazon.awssdk.core.ResponseBytes;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.core.sync.ResponseTransformer;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.HeadObjectRequest;
import software.amazon.awssdk.services.s3.model.S3Exception;

public final class S3SettingsRepostory<T> implements SettingsRepository<T> {

    private final ObjectMapper mapper = new ObjectMapper();

    private final File settingsFile;

    private final S3Client s3Client;

    private final String bucketName;

    private S3SettingsRepostory(File settingsFile, S3Client s3Client, String bucketName) {
        this.settingsFile = settingsFile;
        this.s3Client = s3Client;
        this.bucketName = bucketName;
    }

    @Override
    public String getLocation() {
        return settingsFile.toString();
    }

    /**
     * Uses a HEAD request, so no body is transferred. A 404 means the object is absent, while any
     * other S3 error status is rethrown to the caller.
     */
    @Override
    public boolean fileExists() {
        try {
            final HeadObjectRequest headObjectRequest = HeadObjectRequest.builder().bucket(bucketName)
                    .key(settingsFile.getName()).build();
            s3Client.headObject(headObjectRequest);
            return true;
        } catch (final S3Exception e) {
            if (e.statusCode() == 404) {
                return false;
            }
            throw e;
        }
    }

    /**
     * The whole object is read into memory before parsing. configure changes the shared mapper, so
     * a feature enabled here stays enabled for later calls on this instance. Only Jackson
     * IOExceptions are wrapped; S3 SDK exceptions are unchecked and pass through unchanged.
     */
    @Override
    public synchronized T loadSettings(Class<T> type) {
        try {
            ResponseBytes<GetObjectResponse> responseBytes =
                    s3Client.getObject(request -> request.bucket(bucketName).key(settingsFile.getName()),
                            ResponseTransformer.toBytes());

            if (type != HangingProtocolConfigResource.class) {
                mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
            }

            if (type == GlobalSettingsFileResource.class) {
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            }
            return mapper.readValue(responseBytes.asByteArray(), type);
        } catch (final IOException e) {
            throw new MedDreamException("Failed to load settings from file", e);
        }
    }

    @Override
    public synchronized void storeSettings(T settingsResource) {
        try {
            mapper.writeValueAsBytes(settingsResource);
            // putObject replaces any existing object under the same key with the freshly
            // serialized bytes.
            s3Client.putObject(request -> request.bucket(bucketName).key(settingsFile.getName()),
                    RequestBody.fromBytes(mapper.writeValueAsBytes(settingsResource)));
        } catch (final IOException e) {
            throw new MedDreamException("Failed to store settings to file", e);
        }
    }

    public static final class Builder<T> {

        private S3SettingsRepostory<T> s3SettingsRepostory;

        public Builder<T> withFile(File file, S3Client s3Client, String bucketName) {
            s3SettingsRepostory = new S3SettingsRepostory<>(file, s3Client, bucketName);
            return this;
        }

        /**
         * Returns null if withFile was never called.
         */
        S3SettingsRepostory<T> build() {
            return s3SettingsRepostory;
        }
    }

}
