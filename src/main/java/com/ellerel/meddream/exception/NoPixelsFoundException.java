package com.ellerel.meddream.exception;

/**
 * Exception for no data found in the DICOM file
 */

public class NoPixelsFoundException extends MedDreamException{
    /**
     * Unchecked through MedDreamException, and its code is always null.
     */
    public NoPixelsFoundException(String message) {
        super(message);
    }
}
