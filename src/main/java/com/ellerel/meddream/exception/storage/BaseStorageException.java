/*
 * Abstract unchecked base; its protected constructors let only subclasses supply a message and an
 * optional cause.
 */
package com.ellerel.meddream.exception.storage;

public abstract class BaseStorageException extends RuntimeException {

    protected BaseStorageException(String message, Throwable cause) {
        super(message, cause);
    }

    protected BaseStorageException(String message) {
        super(message);
    }
}
