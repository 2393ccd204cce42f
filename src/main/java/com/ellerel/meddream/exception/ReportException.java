package com.ellerel.meddream.exception;

/**
 * Failure of a report, template or attachment operation; the message tells the caller what failed.
 */
public class ReportException extends RuntimeException {

    public ReportException(String message) {
        super(message);
    }

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
