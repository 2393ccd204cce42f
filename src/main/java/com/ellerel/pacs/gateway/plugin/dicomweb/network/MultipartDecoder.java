package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart.MultipartInputStream;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.util.Locale;

/**
 * Unwraps a multipart response (e.g. a WADO-RS instance) to the content of its part; any other
 * response is read as it is.
 */
public class MultipartDecoder {

    private final String contentType;

    public MultipartDecoder(String contentType) {
        this.contentType = contentType;
    }

    public LoggingInputStream decapsulate(LoggingInputStream source) {
        if (contentType != null && contentType.trim().toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return new MultipartInputStream(source, contentType);
        }
        return source;
    }
}
