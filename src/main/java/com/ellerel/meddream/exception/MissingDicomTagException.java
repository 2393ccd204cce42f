/*
 * Checked exception whose integer code marks either a lookup key that was absent (KEY_NOT_FOUND,
 * 1) or a tag that was missing (MISSING_TAG, 2).
 */
package com.ellerel.meddream.exception;

/**
 * Indicates that a DICOM tag was not found
 */
public class MissingDicomTagException extends Exception {

    public static final int KEY_NOT_FOUND = 1;
    public static final int MISSING_TAG = 2;

    public final int code;

    public MissingDicomTagException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * True only for code 1; code 2 or any other value gives false.
     */
    public boolean isNotFoundException() {
        return code == KEY_NOT_FOUND;
    }
}
