/*
 * Unchecked exception used for failures while building IHE PDI export content.
 */
package com.ellerel.meddream.export.ihepdi;

public class IhePdiException extends RuntimeException {

    public IhePdiException(String message) {
        super(message);
    }

    public IhePdiException(String message, Throwable e) {
        super(message, e);
    }
}
