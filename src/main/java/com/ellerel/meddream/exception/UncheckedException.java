package com.ellerel.meddream.exception;

/**
 * A runtime exception that carries a message, a cause, or both, where a checked exception can't be thrown.
 */
public class UncheckedException extends RuntimeException {

    public UncheckedException(String message) {
        super(message);
    }

    public UncheckedException(Throwable cause) {
        super(cause);
    }

    public UncheckedException(String message, Throwable cause) {
        super(message, cause);
    }
}
