package com.ellerel.gateway.sdk.dicom;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * API used to save image data into persistent storage.<br>
 * Ignore to use if you don't need uploading feature.
 */
public interface StorageAPI extends BaseAPI {

    /**
     * Class name property for a new class implementing {@link StorageAPI}
     */
    String CLASS_PROPERTY = "Storage-API-Class";

    /**
     * Store DICOM image from InputStream
     * @param imageInputStream contains a single DICOM image
     * @param extraParameters key-value parameters associated with the request
     */
    default void store(InputStream imageInputStream, ExtraParameters extraParameters) {
        throw new PacsGatewayMethodNotImplementedException("store with extra parameters not implemented");
    }

    /**
     * Upload Collection of Paths to DICOM images to PACS
     * @param files list of paths to open
     * @param extraParameters key-value parameters associated with the request
     * @throws IOException if I/O error occurred
     */
    default void store(Collection<Path> files, ExtraParameters extraParameters) throws IOException {
        // A null or empty collection is a no-op.
        if( files!=null && !files.isEmpty() ) {
            for(var file : files) {
                // Each file is opened and closed in turn; try-with-resources closes the stream
                // even when store throws. The first failure stops the loop, and earlier files stay
                // stored.
                try( var inputStream = Files.newInputStream(file) ) {
                    // Delegates to the stream overload, so implementing only that one also makes
                    // this method work.
                    store(inputStream, extraParameters);
                }
            }
        }
    }

    /**
     * Configures new instance-scoped properties.
     */
    @Override
    default void configure(Map<String,Properties> propertiesMap) {
        //Nothing to do for default implementation
    }

    /**
     * Check if this API is supported
     */
    @Override
    default boolean isApiEnabled(Configuration configuration) {
        // Enablement comes from configuration, independent of which store overloads are
        // implemented.
        return configuration.isStorageApiEnabled();
    }

    @Override
    default String getName() {
        return "StorageAPI";
    }
}
