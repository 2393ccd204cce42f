/*
 * An unchecked exception that carries only a message for uploader failures.
 */
package com.ellerel.meddream.uploader.model;

public class UploaderException extends RuntimeException {

    public UploaderException(String message) {
        super(message);
    }
}
