package com.ellerel.meddream.exception;

import java.util.NoSuchElementException;

/**
 * Indicates an error when the required instance UID is not found on any PACS
 */
public class NoSuchInstanceException extends MedDreamException {

    public NoSuchInstanceException(String instanceUid) {
        // Only a cause is passed, so this exception's message is the cause's toString, class name
        // included.
        super(new NoSuchElementException("Could not find instance with UID " + instanceUid + " in any PACS"));
    }
}
