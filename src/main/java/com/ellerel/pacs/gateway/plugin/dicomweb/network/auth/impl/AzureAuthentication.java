/*
 * Supplies the client-credentials variant of the shared OAuth token flow. The base class caches
 * the bearer token and sets the Authorization header, while this class only chooses the HTTP
 * method and the login parameters. A factory keeps one instance per storage id.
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

public class AzureAuthentication extends OAuthBasedAuthentication implements Authentication {

    private static final Logger LOG = LoggerFactory.getLogger(AzureAuthentication.class);

    public AzureAuthentication(String apiAddress, String clientId, String clientSecret,
                               ConnectionWrapper wrapper) {
        // Storage id and error header name are fixed here rather than taken from the caller, so
        // they are the same for every instance of this class.
        super(apiAddress, clientId, clientSecret, "<unknown>", "", wrapper, LOG);
    }

    @Override
    protected String getRqMethod() {
        return "GET";
    }

    @Override
    protected String getLoginQuery() {
        // Carries the client id and secret and requests a token for one fixed resource; the base
        // class writes this string into the request body.
        return new BasicQueryParamsBuilder()
                .addParamField("grant_type", "Client_Credentials")
                .addParamField("client_id", clientId)
                .addParamField("client_secret", clientSecret)
                .addParamField("resource", "https://dicom.healthcareapis.azure.com/").build();
    }

    @Override
    public String toString() {
        return "AzureAuthentication[apiAddress=" + CommonUtils.getDump(apiAddress)
            + ", clientId=" + CommonUtils.getDump(clientId) + ", clientSecret=" + CommonUtils.getDump(clientSecret) + "]";
    }

    public static class AzureAuthenticationFactory {
        static Map<String, AzureAuthentication> authStorage = new HashMap<>();

        private AzureAuthenticationFactory() {
        }

        /**
         * Synchronized on the factory class. The first call for a storage id decides the address,
         * credentials and wrapper, and later calls passing other values get that same instance
         * back.
         */
        public static synchronized AzureAuthentication getInstance(String storageId, String apiAddress,
                                                                   String clientId, String clientSecret,
                                                                   ConnectionWrapper wrapper) {
            authStorage.computeIfAbsent(storageId, key -> new AzureAuthentication(apiAddress,
                    clientId, clientSecret, wrapper));
            return authStorage.get(storageId);
        }
    }
}
