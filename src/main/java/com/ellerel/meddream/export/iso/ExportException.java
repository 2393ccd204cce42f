package com.ellerel.meddream.export.iso;

/**
 * Unchecked failure of an export step; the task turns it into an error status.
 */
public class ExportException extends RuntimeException {

    public ExportException(String message) {
        super(message);
    }

    public ExportException(String message, Throwable e) {
        super(message, e);
    }

    public ExportException(Throwable e) {
        super(e);
    }
}
