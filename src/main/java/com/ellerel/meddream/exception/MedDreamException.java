/*
 * Runtime exception for general server errors that can carry an optional code; only the two-string
 * constructor sets it, and every other constructor leaves it null.
 */
package com.ellerel.meddream.exception;

/**
 * Indicates a general server exception.
 */
public class MedDreamException extends RuntimeException {

    private final String code;

    public MedDreamException(Throwable cause) {
        super(cause);
        code = null;
    }

    public MedDreamException(String message) {
        super(message);
        code = null;
    }

    public MedDreamException(String message, Throwable cause) {
        super(message, cause);
        code = null;
    }

    /**
     * The first argument is the code and the second is the message.
     */
    public MedDreamException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
