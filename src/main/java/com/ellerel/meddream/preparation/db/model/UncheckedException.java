package com.ellerel.meddream.preparation.db.model;

/**
 * A runtime exception that carries a message and its cause, where a checked exception can't be thrown.
 */
public class UncheckedException extends RuntimeException {

    public UncheckedException(String message, Throwable cause) {
        super(message, cause);
    }
}
