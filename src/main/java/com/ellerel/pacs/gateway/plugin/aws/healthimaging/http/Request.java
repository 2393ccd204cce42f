/*
 * Wraps an open HttpURLConnection and turns its response into a parsed JSON value, a logging input
 * stream or a plugin exception. The response code picks the path: 200 and 202 yield a stream that
 * records read data up to a log size, 204 yields null, and any other code reads up to 1024
 * characters of the error body and throws. The JSON path opens that stream, parses it with a
 * lenient mapper and closes it. close() disconnects the connection.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.http;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.utils.InputStreamExceptionFilter;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.utils.LoggingInputStream;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.AttributeElement;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Request implements Closeable {
    /**
     * Type reference for reading a JSON object as an insertion-ordered map from key to
     * AttributeElement.
     */
    public static final TypeReference<LinkedHashMap<String, AttributeElement>> DICOM_ATTRIBUTES_MAP = new TypeReference<>(){};

    private static final Logger LOG = LoggerFactory.getLogger(Request.class);
    private final ObjectMapper mapper;
    protected final HttpURLConnection connection;

    public Request(HttpURLConnection connection) {
        // This mapper accepts non-standard JSON: leading zeros, trailing commas, raw control
        // characters inside strings, and NaN or Infinity as numbers.
        mapper = new ObjectMapper();
        mapper.enable(JsonReadFeature.ALLOW_LEADING_ZEROS_FOR_NUMBERS.mappedFeature());
        mapper.enable(JsonReadFeature.ALLOW_TRAILING_COMMA.mappedFeature());
        mapper.enable(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature());
        mapper.enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature());
        this.connection = connection;
    }
    
    /**
     * Returns null for a 204 response; transport and parse failures both surface as the plugin
     * request exception.
     */
    public <T> T getSuccessResponse(TypeReference<T> typeReference) {
        try (LoggingInputStream lis = getSuccessResponseInputStream(false)){
            return getSuccessResponse(typeReference, lis);
        } catch (IOException e) {
            throw new AwsHealthImagingPluginRequestException("Request failed", e);
        }
    }
    /**
     * Binary responses get a log size of 512, other responses 512 * 1024 = 524288.
     */
    private int getLoggedAmountOfResponse(boolean isBinary) {
        if (isBinary) {
            return 512;
        }
        return 512 * 1024;
    }

    private <T> T getSuccessResponse(TypeReference<T> typeReference, LoggingInputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return mapper.readValue(in, typeReference);
        } catch (IOException e) {
            // The data the stream has collected so far is logged, so the malformed response can be
            // inspected.
            in.logCollectedData();
            throw new AwsHealthImagingPluginRequestException("Failed to parse JSON format of the response", e);
        }
    }

    public LoggingInputStream getSuccessResponseInputStream(boolean expectBinaryContent) {
        try {
            int code = connection.getResponseCode();
            LoggingInputStream stream;
            switch (code) {
                default -> {
                    Map<String, List<String>> headers = connection.getHeaderFields();
                    String errorMessage = "";
                    LOG.warn("Response headers: {}", headers);
                    // The error stream is preferred; if it is null, the normal input stream is
                    // tried, which for an error code may itself throw and end as a download
                    // failure.
                    InputStream responseBody = connection.getErrorStream();
                    if (responseBody == null) {
                        responseBody = connection.getInputStream();
                    }
                    if (responseBody != null) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(responseBody, StandardCharsets.US_ASCII));
                        char[] errorBuf = new char[1024];
                        int numRead = reader.read(errorBuf);
                        if (numRead > 0) {
                            errorMessage = new String(errorBuf, 0, numRead);
                            LOG.warn("Response body (might be incomplete): '{}'", errorMessage);
                        } else {
                            LOG.warn("Response body is not available (size {})", numRead);
                        }
                    }
                    // Built by makeProperException, which subclasses can override to map status
                    // codes to other exceptions.
                    throw makeProperException(connection.getURL(), code, errorMessage);
                }
                case HttpURLConnection.HTTP_OK,
                        HttpURLConnection.HTTP_ACCEPTED -> {
                    int logSize = getLoggedAmountOfResponse(expectBinaryContent);
                    stream = new LoggingInputStream(new InputStreamExceptionFilter(connection.getInputStream(), false), logSize);
                }
                // No content gives a null stream, which callers of this method must handle.
                case HttpURLConnection.HTTP_NO_CONTENT -> stream = null;
            }
            return stream;
        } catch (IOException e) {
            throw new AwsHealthImagingPluginRequestException("Object download failed", e);
        }
    }

    protected RuntimeException makeProperException(URL url, int code, String errorMsg) {
        String exceptionMessage = String.format(
                "Unexpected response code %d from URL '%s'. Error message: %s", code, url, errorMsg);
        return new AwsHealthImagingPluginRequestException(exceptionMessage);
    }

    @Override
    public void close() {
        // The JSON helper closes only its stream, so callers still close the Request to
        // disconnect.
        connection.disconnect();
    }

    static final class AwsHealthImagingPluginRequestException extends AwsHealthImagingPluginException {
        AwsHealthImagingPluginRequestException(String message, Throwable cause) {
            super(message, cause);
        }

        AwsHealthImagingPluginRequestException(String message) {
            super(message);
        }
    }
}
