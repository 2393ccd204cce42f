package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Downloads the DICOM file that an ImageInfo points at into a new file of the cache directory and
 * returns that file; DicomService then files it in the DicomCache.
 */
public interface DicomClient {

    Path getDicom(ImageInfoMapper.ImageInfo imageInfo, ExtraParameters extraParameters) throws IOException, URISyntaxException;

    /**
     * Whether a file already in the cache must be downloaded again. A stored DICOM file does not
     * change, so by default the cached copy is kept.
     */
    default boolean isDicomNeedUpdate() {
        return false;
    }

    default void createCacheDirectory(Path directory) {
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            throw new AmazonS3PluginException("Failed to create cache directory " + directory, e);
        }
    }
}
