package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

/**
 * One authentication method: how its parameters are recognized in a legacy configuration without
 * authType, which parameters it requires or forbids, and how its Authentication is created.
 */
public interface MethodConfiguration {

    AuthenticationParamsHolder.AuthType getType();

    /**
     * Whether a configuration without authType looks like one for this method.
     */
    boolean legacyDetect(AuthenticationParamsHolder params);

    /**
     * Moves or clears legacy parameters so that validate accepts them.
     */
    void legacyMigrate(AuthenticationParamsHolder params);

    /**
     * Throws DicomWebPluginException on a missing or redundant parameter.
     */
    void validate(AuthenticationParamsHolder params);

    Authentication instantiate(AuthenticationParamsHolder params);
}
