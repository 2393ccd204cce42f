package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

/**
 * A login, token or cookie refresh against the configured sign-in service failed.
 */
public class DicomWebPluginAuthenticationException extends DicomWebPluginException {

    public DicomWebPluginAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
