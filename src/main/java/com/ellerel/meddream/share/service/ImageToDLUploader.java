/*
 * Contract for sending one image stream, with form fields, to the DICOM library.
 */
package com.ellerel.meddream.share.service;

import java.io.InputStream;
import java.util.Map;

public interface ImageToDLUploader {
    void uploadImageToDicomLibrary(InputStream inputStream, Map<String, Object> postData);
}
