/*
 * Thrown by default API methods that an implementation did not override. Since it subclasses
 * PacsGatewayException, handlers for the base type also catch it.
 */
package com.ellerel.gateway.sdk.common.model;

public class PacsGatewayMethodNotImplementedException extends PacsGatewayException {

    public PacsGatewayMethodNotImplementedException(String message) {
        super(message);
    }

    public PacsGatewayMethodNotImplementedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PacsGatewayMethodNotImplementedException(Throwable cause) {
        super(cause);
    }

}
