package com.ellerel.meddream.export.archive;

/**
 * Unchecked failure while building an archive; the archive task turns it into an error status.
 */
public class ArchiveException extends RuntimeException {

    public ArchiveException(String message) {
        super(message);
    }

    public ArchiveException(String message, Throwable e) {
        super(message, e);
    }
}
