/*
 * Unchecked exception that carries only a text message, with no cause or code.
 */
package com.ellerel.meddream.exception;

public class PacsForwardException extends RuntimeException {

    public PacsForwardException(String message) {
        super(message);
    }
}
