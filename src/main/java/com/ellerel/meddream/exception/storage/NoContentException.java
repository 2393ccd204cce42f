/*
 * Storage error that always requires both a message and a cause.
 */
package com.ellerel.meddream.exception.storage;

public class NoContentException extends BaseStorageException {

    public NoContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
