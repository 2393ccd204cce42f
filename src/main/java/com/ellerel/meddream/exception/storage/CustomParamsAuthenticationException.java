/*
 * Adds a map of message parameters to the code and message passed up to
 * CustomAuthenticationException.
 */
package com.ellerel.meddream.exception.storage;

import java.util.Map;

public class CustomParamsAuthenticationException extends CustomAuthenticationException {

    private final Map<String, String> messageParameters;

    /**
     * The map may be null; it is stored as given, and getParameters returns that same reference.
     */
    public CustomParamsAuthenticationException(String code, String msg, Map<String, String> messageParameters) {
        super(code, msg);
        this.messageParameters = messageParameters;
    }

    public Map<String, String> getParameters() {
        return messageParameters;
    }
}
