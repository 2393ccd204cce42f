package com.garberex.dicom.iioplugin;

/**
 * Thrown when pixel data can't be read, decoded or rendered.
 */
public class DicomImageException extends Exception {

    private static final long serialVersionUID = 1L;

    public DicomImageException(String message) {
        super(message);
    }

    public DicomImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
