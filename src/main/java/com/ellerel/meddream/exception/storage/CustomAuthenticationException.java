package com.ellerel.meddream.exception.storage;

import org.springframework.security.core.AuthenticationException;

/**
 * An authentication failure that carries a message code for the client.
 */
public class CustomAuthenticationException extends AuthenticationException {

    private final String code;

    public CustomAuthenticationException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
