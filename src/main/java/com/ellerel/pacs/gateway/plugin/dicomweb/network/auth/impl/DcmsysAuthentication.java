/*
 * Supplies the password-grant variant of the shared OAuth token flow, sending both the client
 * credentials and a user's name and password in a POST body. The base class does the token
 * caching, the refresh and the Authorization header; this class only picks the method and the
 * parameters. Its factory keeps one instance per storage id.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.BasicQueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DcmsysAuthentication extends OAuthBasedAuthentication implements Authentication {

    private static final Logger LOG = LoggerFactory.getLogger(DcmsysAuthentication.class);

    protected final String username;
    protected final String password;

    public DcmsysAuthentication(String apiAddress, String clientId, String clientSecret,
                                String username, String password,
                                ConnectionWrapper wrapper) {
        // Storage id and error header name are fixed values here, not taken from the caller.
        super(apiAddress, clientId, clientSecret, "<unknown>", "", wrapper, LOG);
        this.username = username;
        this.password = password;
    }

    @Override
    protected String getRqMethod() {
        return "POST";
    }

    @Override
    protected String getLoginQuery() {
        // Five form fields go into the body that the base class writes, with the username and
        // password fixed at construction.
        return new BasicQueryParamsBuilder()
                .addParamField("grant_type", "password")
                .addParamField("client_id", clientId)
                .addParamField("client_secret", clientSecret)
                .addParamField("username", username)
                .addParamField("password", password).build();
    }

    @Override
    public String toString() {
        return "DcmsysAuthentication[apiAddress=" + CommonUtils.getDump(apiAddress)
            + ", clientId=" + CommonUtils.getDump(clientId) + ", clientSecret=" + CommonUtils.getDump(clientSecret)
            + ", username=" + CommonUtils.getDump(username) + ", password=" + !CommonUtils.isEmpty(password) + "]";
    }

    public static class DcmsysAuthenticationFactory {
        static Map<String, DcmsysAuthentication> authStorage = new HashMap<>();

        private DcmsysAuthenticationFactory() {
        }

        /**
         * Synchronized on the factory class. The first call for a storage id fixes every
         * credential, and later calls for that id ignore the values they pass.
         */
        public static synchronized DcmsysAuthentication getInstance(String storageId, String apiAddress,
                                                                    String clientId, String clientSecret,
                                                                    String username, String password,
                                                                    ConnectionWrapper wrapper) {
            authStorage.computeIfAbsent(storageId,
                    key -> new DcmsysAuthentication(apiAddress, clientId, clientSecret,
                            username, password, wrapper));
            return authStorage.get(storageId);
        }
    }
}
