/*
 * Serves one storage's DICOM instances as local files. getPath validates the three UIDs, asks
 * DicomService for the instance's path, and logs the file size and elapsed time. getImagePath
 * returns that path, and getImageInputStream opens it for reading. When the extra parameters
 * request an availability check, getImageInputStream returns the stream from
 * DicomService.checkInstanceAvailable and never resolves a path. An IOException while opening the
 * file becomes an AmazonS3PluginException.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomService;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image implements ImageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Image.class);
    private final PluginConfiguration pluginConfiguration;
    @Getter
    private final DicomService dicomService;

    public Image(final PluginConfiguration pluginConfiguration, final DicomService dicomService) {
        this.pluginConfiguration = pluginConfiguration;
        this.dicomService = dicomService;
    }

    @Override
    public InputStream getImageInputStream(final String studyUid, final String seriesUid, final String imageUid, final ExtraParameters extraParameters) {
        // The check runs only if extraParameters is non-null, has the parameter, and its value is
        // the Boolean.TRUE instance compared with ==. Otherwise the file is read normally.
        if (extraParameters != null
                && extraParameters.hasParameter(ExtraParameters.Parameter.CHECK_INSTANCE_AVAILABILITY)
                && extraParameters.getParameter(ExtraParameters.Parameter.CHECK_INSTANCE_AVAILABILITY) == Boolean.TRUE) {
            return dicomService.checkInstanceAvailable(studyUid, seriesUid, imageUid, extraParameters);
        }
        try {
            // The caller owns the returned stream and must close it. getPath can throw
            // AmazonS3PluginException for a bad UID before any file is touched.
            return Files.newInputStream(getPath(studyUid, seriesUid, imageUid, extraParameters));
        } catch (final IOException e) {
            // Only IOException is mapped. The log records the storage id and a readable form of
            // the extra parameters before the exception is wrapped.
            LOG.error("Failed to read file content. storageId: {}, studyUID: {}, seriesUID: {}, instanceUID: {}, extraParams: {}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid, DataUtil.extraParamsToReadableMap(extraParameters));
            throw new AmazonS3PluginException("Failed to read SOP instance file content", e);
        }
    }

    @Override
    public Path getImagePath(final String studyUid, final String seriesUid, final String imageUid, final ExtraParameters extraParameters) {
        return getPath(studyUid, seriesUid, imageUid, extraParameters);
    }

    public Path getPath(final String studyUid, final String seriesUid, final String imageUid, final ExtraParameters extraParameters) {
        // The start time is taken before validation, so the logged duration covers the whole
        // lookup, including whatever getDicomPath does.
        final long threadStartTime = System.currentTimeMillis();
        // If any one of the three UIDs is rejected, the call stops before DicomService is reached.
        if (DataUtil.isBadUid(studyUid) || DataUtil.isBadUid(seriesUid) || DataUtil.isBadUid(imageUid)) {
            LOG.error("Invalid UID for storageID: {}, studyUid: {}, seriesUid: {}, imageUid: {}", pluginConfiguration.getId(), studyUid, seriesUid, imageUid);
            throw new AmazonS3PluginException("Invalid UID");
        }
        final Path path = dicomService.getDicomPath(studyUid, seriesUid, imageUid, extraParameters);
        LOG.debug("Get DICOM. Size: {} bytes. Duration: {} ms", DataUtil.getFileSize(path), System.currentTimeMillis() - threadStartTime);
        return path;
    }
}
