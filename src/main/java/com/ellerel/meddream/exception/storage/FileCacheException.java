package com.ellerel.meddream.exception.storage;

import org.springframework.http.HttpStatus;

/**
 * A cache file could not be prepared; carries the HTTP status to answer with.
 */
public class FileCacheException extends BaseStorageException {

    private final HttpStatus status;

    public FileCacheException(String message, HttpStatus status, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public HttpStatus getStatus() {
        return status;
    }
}
