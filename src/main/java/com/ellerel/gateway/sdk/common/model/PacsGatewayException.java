/*
 * Unchecked exception for gateway failures such as duplicate configurations or children, so
 * callers need not declare it.
 */
package com.ellerel.gateway.sdk.common.model;

public class PacsGatewayException extends RuntimeException {

    public PacsGatewayException(String message) {
        super(message);
    }

    public PacsGatewayException(String message, Throwable cause) {
        super(message, cause);
    }

    public PacsGatewayException(Throwable cause) {
        super(cause);
    }

}
