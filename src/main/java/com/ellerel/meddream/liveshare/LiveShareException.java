/*
 * Unchecked exception that carries only a message, for LiveShare failures.
 */
package com.ellerel.meddream.liveshare;

public class LiveShareException extends RuntimeException {
    public LiveShareException(String s) {
        super(s);
    }
}
