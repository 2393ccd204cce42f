package com.ellerel.meddream.exception;

import com.ellerel.trustedmessages.MessageCodes;

/**
 * Thrown when an invalid HIS parameter is received; carries the access denied message.
 */
public class InvalidHisParameterException extends RuntimeException {

    /**
     * The caller gives no detail here; every instance carries the access denied message.
     */
    public InvalidHisParameterException() {
        super(MessageCodes.ACCESS_DENIED.getMessage());
    }
}
