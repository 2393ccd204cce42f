package com.ellerel.meddream.print;

/**
 * Unchecked, so controller methods can throw it without declaring it.
 */
public class DicomPrintException extends RuntimeException {

    /**
     * Constructs a new DICOM print exception with the specified detail message.
     *
     * @param   message   The detailed message which
     * explains the cause of the exception.
     */
    public DicomPrintException(final String message) {
        super(message);
    }
}
