/*
 * Checked exception that pairs a failure message with the exception that caused it.
 */
package com.ellerel.meddream.imaging.exception;

public class MprException extends Exception {
    public MprException(String message, Throwable cause) {
        super(message, cause);
    }
}
