/*
 * Plugin entry point registered under the type "AmazonS3". configure passes the properties to
 * BaseImageApi with a PluginConfiguration template. Each request then resolves its storage's
 * PluginConfiguration from the ExtraParameters and delegates to that storage's Image.
 * ImageApiFactory builds one Image per configuration id and caches it. Each Image wraps a
 * DicomService made from an S3 client (SDK or HTTP), an availability client, a DicomCache rooted
 * at the cache directory, and a StudyService. A cached Image is reused for every later call with
 * the same id, so it keeps the configuration it was built with.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseImageApi;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.AwsS3Helper;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.AwsS3HttpDicomClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.AwsS3SdkDicomClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomCache;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomService;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.InstanceAvailabilityClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.StudyClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.StudyService;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors.Collector;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors.DefaultCollector;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors.TelepaxxCollector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class ImageApi extends BaseImageApi {
    @Override
    public String getType() {
        return "AmazonS3";
    }

    @Override
    public void configure(final Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public InputStream getImageInputStream(final String studyUid, final String seriesUid, final String imageUid, final ExtraParameters extraParameters) {
        // extraParameters picks which storage configuration applies, so it is mandatory; null
        // raises NullPointerException with this message.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        final PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration)
                .getImageInputStream(studyUid, seriesUid, imageUid, extraParameters);
    }

    /**
     * Uses the same configuration lookup and delegation as getImageInputStream, and returns the
     * attributes from the cached Image for this storage.
     */
    @Override
    public BasicFileAttributes getImageAttributes(final String studyUid, final String seriesUid, final String imageUid, final ExtraParameters extraParameters) throws IOException {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        final PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration)
                .getImageAttributes(studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImagePath(studyUid, seriesUid, imageUid, extraParameters);
    }

    static class ImageApiFactory {
        /**
         * Static and shared by all ImageApi instances, keyed by configuration id. It is read and
         * written only inside the synchronized getInstance.
         */
        static Map<String, ImageAPI> imageAPIs = new HashMap<>();

        private ImageApiFactory() {
        }

        /**
         * Synchronization keeps two threads that request the same new id from building two
         * DicomService chains, and guards the plain HashMap.
         */
        static synchronized ImageAPI getInstance(final PluginConfiguration configuration) {
            imageAPIs.computeIfAbsent(configuration.getId(), k -> {
                // isUseS3SDK selects the AWS SDK client. Otherwise the plain HTTP client is used.
                DicomClient dicomClient = configuration.isUseS3SDK()
                        ? new AwsS3SdkDicomClient(configuration, new AwsS3Helper())
                        : new AwsS3HttpDicomClient(configuration);
                DicomService dicomService = new DicomService(
                        dicomClient,
                        new InstanceAvailabilityClient(configuration),
                        new DicomCache(configuration.getDicomCacheDirectory()),
                        getStudyStructureService(configuration)
                );

                return new Image(configuration, dicomService);
            });

            // The map is read again instead of using computeIfAbsent's result; both return the
            // same Image for this id.
            return imageAPIs.get(configuration.getId());
        }

        private static StudyService getStudyStructureService(final PluginConfiguration configuration) {
            StudyClient studyStructureClient = new StudyClient(configuration);
            // Constant-first equals means a null structure type gives false, so null and every
            // non-TELEPAXX type get DefaultCollector.
            Collector collector = PluginConfiguration.StudyStructureType.TELEPAXX.equals(configuration.getStudyStructureType())
                    ? new TelepaxxCollector(configuration)
                    : new DefaultCollector();
            return new StudyService(studyStructureClient, collector);
        }
    }
}
