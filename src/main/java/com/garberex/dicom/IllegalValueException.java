package com.garberex.dicom;

/**
 * Signals a value that is not allowed where it was given (an unknown constant, a field that
 * does not fit its protocol or attribute).
 */
public class IllegalValueException extends DicomException {

    private static final long serialVersionUID = 1L;

    public IllegalValueException(String message) {
        super(message);
    }

    public IllegalValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
