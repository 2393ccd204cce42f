/*
 * Creates Requests for one fixed API endpoint. Each call merges the stored URL and action with the
 * given query string, then opens a connection through the wrapper. It asks for DICOM JSON, hands
 * the connection to the authentication object and wraps the result in a Request.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.http;

import com.ellerel.pacs.gateway.plugin.aws.healthimaging.auth.AwsAuthentication;

import java.net.HttpURLConnection;

public class RequestBuilder {

    private final UrlWithAction apiAddress;
    private final AwsAuthentication authentication;
    private final ConnectionWrapper wrapper;
    private final String acceptedContentType;

    public RequestBuilder(UrlWithAction apiAddress, AwsAuthentication authentication, ConnectionWrapper wrapper) {
        this.apiAddress = apiAddress;
        this.wrapper = wrapper;
        this.authentication = authentication;
        acceptedContentType = "application/dicom+json";
    }

    public Request buildRequest(String queryParams) {
        return new Request(connect(queryParams));
    }

    private HttpURLConnection connect(String queryParams) {
        String fullAddress = new ServiceAddressBuilder()
            .withBaseUrlAndImplicitQuery(apiAddress.url)
            .withAction(apiAddress.action)
            .withExplicitQuery(queryParams)
            .build();
        // The header and authentication must be applied before any response is read, because the
        // connection is only established at that point.
        HttpURLConnection connection = wrapper.openConnection(fullAddress);
        connection.setRequestProperty("Accept", acceptedContentType);
        authentication.authenticate(connection);
        return connection;
    }
}
