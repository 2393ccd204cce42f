/*
 * Wraps an HttpURLConnection and turns its response into a readable stream or an exception. For
 * 200 and 202, getSuccessResponseInputStream stacks an exception filter, optional gzip decoding, a
 * logging stream and a multipart decoder over the body. For 204 it returns null. For other codes
 * it logs the headers and the first chunk of the body, then throws. The exception is a
 * UserFriendlyException built from the configured error header when that header is present, or a
 * generic request exception otherwise. close disconnects the connection.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.InputStreamExceptionFilter;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.MessageParameters;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Request implements Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(Request.class);

    protected final HttpURLConnection connection;
    /**
     * A value of 0 means the limit is chosen by content kind in getLoggedAmountOfResponse.
     */
    private final int logResponseAmount;
    private final Boolean trackUnexpectedEofByteWise;
    private final String errorHeaderName;
    private final String storageId;

    public Request(HttpURLConnection connection, int logResponseAmount, Boolean trackUnexpectedEofByteWise, String storageId, String errorHeaderName) {
        this.connection = connection;
        this.logResponseAmount = logResponseAmount;
        this.trackUnexpectedEofByteWise = trackUnexpectedEofByteWise;
        this.storageId = storageId;
        this.errorHeaderName = errorHeaderName;
    }

    private int getLoggedAmountOfResponse(boolean isBinary) {
        // A nonzero configured amount is used for both binary and text content.
        if (logResponseAmount != 0) {
            return logResponseAmount;
        }
        if (isBinary) {
            return LoggingInputStream.DEFAULT_LIMIT_FOR_BINARY;
        }
        return LoggingInputStream.DEFAULT_LIMIT_FOR_TEXT;
    }

    public LoggingInputStream getSuccessResponseInputStream(boolean expectBinaryContent) {
        try {
            int code = connection.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_OK: {
                    String contentEncoding = connection.getContentEncoding();
                    // The filter wraps the raw stream. The gzip layer sits above it, so
                    // decompression reads filtered bytes. The logging layer then sees decoded
                    // bytes, and the multipart decoder reads last.
                    InputStream exceptionFilteredStream = new InputStreamExceptionFilter(connection.getInputStream(), trackUnexpectedEofByteWise);
                    // Only an exact "gzip" encoding is decoded; a null or any other encoding
                    // passes through as is.
                    InputStream decodedStream = "gzip".equals(contentEncoding) ? new GZIPInputStream(exceptionFilteredStream) : exceptionFilteredStream;
                    LoggingInputStream lis = new LoggingInputStream(decodedStream, getLoggedAmountOfResponse(expectBinaryContent));
                    MultipartDecoder decoder = new MultipartDecoder(connection.getContentType());
                    return decoder.decapsulate(lis);
                }
                case HttpURLConnection.HTTP_NO_CONTENT: {
                    // Callers must handle null for a 204 response.
                    return null;
                }
                default:
                    Map<String, List<String>> headers = connection.getHeaderFields();
                    LOG.warn("Response headers: {}", headers);
                    // Headers and body are logged before the exception is built, so the details
                    // survive even if the exception text is short.
                    logResponseBody(connection);
                    throw makeProperException(connection.getURL(), code, headers);
            }
        } catch (IOException e) {
            // Any IOException in this block, such as one from reading the response code or the
            // gzip header, is rethrown as an unchecked request exception.
            throw new DicomWebPluginRequestException("Object download failed", e);
        }
    }

    protected void logResponseBody(HttpURLConnection connection) {
        try {
            // The error stream is preferred. For an error status, getInputStream usually throws an
            // IOException, which is caught below and only logged.
            InputStream responseBody = connection.getErrorStream();
            if(responseBody == null) {
                responseBody = connection.getInputStream();
            }
            if (responseBody != null) {
                // Decodes as US-ASCII and makes a single read of at most 1024 chars, so longer
                // bodies are cut off, hence "might be incomplete".
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody, StandardCharsets.US_ASCII));
                char[] errorBuf = new char[1024];
                int numRead = reader.read(errorBuf);
                responseBody.close();
                if (numRead > 0) {
                    String errorMessage = new String(errorBuf, 0, numRead);
                    LOG.warn("Response body (might be incomplete): '{}'", errorMessage);
                } else {
                    // numRead is -1 when the body is empty at the first read.
                    LOG.warn("Response body is not available (size {})", numRead);
                }
            }
        } catch (IOException e) {
            LOG.warn("Response body could not be read", e);
        }
    }

    protected RuntimeException makeProperException(URL url, int code, Map<String, List<String>> headers) {
        // a trusted error header name is configured and the response includes it
        if (!CommonUtils.isEmpty(errorHeaderName) && headers.containsKey(errorHeaderName)) {
            String trustedText = "";
            List<String> lines = headers.get(errorHeaderName);
            if (!lines.isEmpty()) {
                // Multiple header values are joined with newlines, and then commas also become
                // newlines. For example, ["a,b", "c"] becomes "a\nb\nc".
                trustedText = String.join("\n", lines);
            }
            // Replace ',' with '\n'
            trustedText = trustedText.replace(',','\n');
            if (trustedText.isEmpty()) {
                // A header that is present but empty is reported as "<empty>", so the message
                // parameter is never blank.
                trustedText = "<empty>";
            }
            return new UserFriendlyException(MessageCodes.TRUSTED_ERROR_FROM_SERVER).withMessageParameter(MessageParameters.STORAGE,storageId).withMessageParameter(MessageParameters.TRUSTED_TEXT, trustedText);
        }

        // The fallback message carries only the status code and URL, not the body.
        return new DicomWebPluginRequestException("Unexpected response code " + code + " from URL '" + url + "'");
    }

    @Override
    public void close() {
        // Disconnecting ends the connection, so call this only after the response stream has been
        // fully read.
        connection.disconnect();
    }

    /**
     * Marks request failures from this class, with or without an underlying cause.
     */
    static final class DicomWebPluginRequestException extends DicomWebPluginException {
        DicomWebPluginRequestException(String message, Throwable cause) {
            super(message, cause);
        }

        DicomWebPluginRequestException(String message) {
            super(message);
        }
    }
}
