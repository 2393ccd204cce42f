package com.ellerel.pacs.gateway.plugin.orthancplugin.network;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * One HTTP exchange on an opened connection. The response is read on first use; close()
 * disconnects.
 */
public class Request implements AutoCloseable {
    private final HttpURLConnection connection;

    public Request(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getStatus() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * The error body of a failed response, "" when there is none.
     */
    public String getOutput() {
        return CommonUtils.inputStreamToString(connection.getErrorStream());
    }

    /**
     * The body of a successful response; any other status throws.
     */
    public InputStream getStream() throws IOException {
        int status = getStatus();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new OrthancPluginException("Request failed with HTTP status " + status);
        }
        return connection.getInputStream();
    }

    public <T> T getResponse(TypeReference<T> responseType) throws IOException {
        try (InputStream stream = getStream()) {
            return CommonUtils.getMapperToDeserialize().readValue(stream, responseType);
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
