package com.ellerel.gateway.sdk.dicom;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * API used to get image data (pixels)
 */
public interface ImageAPI extends BaseAPI {

    /**
     * Class name property for a new class implementing {@link ImageAPI}
     */
    String CLASS_PROPERTY = "Image-API-Class";


    /**
     * Get image pixel data. <br/>
     * Try to use {@link #getImagePath} or {@link #getImageAttributes} if image is stored in file system already
     */
    default InputStream getImageInputStream( String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters ) {
        // Throws unless overridden. Implementations with files on disk can instead provide
        // getImagePath.
        throw new PacsGatewayMethodNotImplementedException("getImageInputStream with extra parameters not implemented");
    }

    /**
     * If image is local file system then return Path to the image
     * @return path or null if not found
     */
    default Path getImagePath( String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters ) {
        // The default throws rather than returning null, so the default getImageAttributes also
        // throws until this is overridden.
        throw new PacsGatewayMethodNotImplementedException("getImagePath with extra parameters not implemented");
    }

    /**
     * Get file attributes associated with the image if it's stored on local filesystem
     * @return attributes or null if image is not found
     * @throws IOException if an I/O error occurs
     */
    default BasicFileAttributes getImageAttributes( String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters ) throws IOException {
        // Derived from getImagePath; overriding only that method is enough for this one to work.
        var imagePath = getImagePath(studyUid, seriesUid, imageUid, extraParameters);
        // A null path gives null without touching the file system. A path to a missing file makes
        // Files.readAttributes throw an IOException instead of returning null.
        return imagePath == null ? null : Files.readAttributes(imagePath, BasicFileAttributes.class);
    }

    /**
     * Check if this API is supported
     */
    @Override
    default boolean isApiEnabled(Configuration configuration) {
        return configuration.isImageApiEnabled();
    }

    @Override
    default String getName() {
        return "ImageAPI";
    }
}
