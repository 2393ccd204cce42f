package com.garberex.dicom;

/**
 * Signals a UID value (or short name) that the UID dictionary does not hold.
 */
public class UnknownUIDException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param uid     the UID value (or short name) that was looked up
     * @param message the message
     */
    public UnknownUIDException(String uid, String message) {
        super(message);
    }
}
