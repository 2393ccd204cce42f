/*
 * An IOException subtype, so any handler of IOException also catches it; it takes a message, with
 * or without a cause.
 */
package com.ellerel.meddream.imaging.exception;

import java.io.IOException;

public class VolumeReaderException extends IOException {
    public VolumeReaderException(String message) {
        super(message);
    }

    public VolumeReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
