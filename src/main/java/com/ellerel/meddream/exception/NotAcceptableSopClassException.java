package com.ellerel.meddream.exception;

/**
 * Indicates that the not acceptable SOP class.
 */
public class NotAcceptableSopClassException extends MedDreamException {

    public NotAcceptableSopClassException(String soapClassUID) {
        // Unchecked, with a null code; the UID is shown in single quotes.
        super(String.format("Not acceptable SOP class '%s'", soapClassUID));
    }
}
