package com.garberex.dicom.charset;

/**
 * Signals text that cannot be decoded or encoded in the Specific Character Sets given, or a
 * Specific Character Set that is not known.
 */
public class DicomCharsetException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DicomCharsetException(String message, Throwable cause) {
        super(message, cause);
    }
}
