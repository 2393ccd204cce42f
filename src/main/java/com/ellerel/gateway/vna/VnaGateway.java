package com.ellerel.gateway.vna;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Interface that must be implemented when making VNA gateway. Provides methods to support instance retrieval from VNA storage.
 * Methods return object and metadata issued by VNA storage according to the passes arguments.
 */

public interface VnaGateway {

    /**
     * Returns InputStream with object with objectId from VNA storage with vnaId.
     *
     * @param vnaId           VNA ID.
     * @param objectId        object ID.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return InputStream with object with objectId from VNA storage with vnaId.
     */
    InputStream getDocumentInputStream(String vnaId, String objectId, ExtraParameters extraParameters);

    /**
     * Returns image Content type from object with objectId from VNA storage with vnaId.
     *
     * @param vnaId           VNA ID.
     * @param objectId        object ID.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return image Content type from object with objectId from VNA storage with vnaId.
     */
    String getContentType(String vnaId, String objectId, ExtraParameters extraParameters);

    /**
     * Returns the thumbnail of the object with objectId from VNA storage with vnaId, as a
     * DocumentAPI.Thumbnail. Unlike PacsGateway, VnaGateway has no default methods, so every
     * implementation, including any Gateway, must provide this and the other four document
     * methods. None of them declares IOException, so checked I/O failures must be wrapped in
     * unchecked exceptions. Like the other methods here, it passes extraParameters through for
     * external system specific values.
     */
    DocumentAPI.Thumbnail getDocumentThumbnail(String vnaId, String objectId, ExtraParameters extraParameters);

    /**
     * Returns Path pointing to object with objectId from VNA storage with vnaId.
     *
     * @param vnaId           VNA ID.
     * @param objectId        object ID.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return Path pointing to object with objectId from VNA storage with vnaId.
     */
    Path getDocumentPath(String vnaId, String objectId, ExtraParameters extraParameters);

    /**
     * Returns object with all attribute of object with objectId from VNA storage with vnaId.
     *
     * @param vnaId           VNA ID.
     * @param objectId        object ID.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return object with all attribute of object with objectId from VNA storage with vnaId.
     */
    BasicFileAttributes getDocumentAttributes(String vnaId, String objectId, ExtraParameters extraParameters);
}
