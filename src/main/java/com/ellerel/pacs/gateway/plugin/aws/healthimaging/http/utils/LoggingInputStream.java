package com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.utils;

import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a response stream and keeps its first bytes (up to a limit, only while debug logging is
 * on) so that they can be logged once, e.g. when the response can't be parsed.
 */
public class LoggingInputStream extends InputStream {
    private static final Logger LOG = LoggerFactory.getLogger(LoggingInputStream.class);

    private final InputStream source;
    private final ByteArrayOutputStream sink = new ByteArrayOutputStream();
    private int limit;
    private boolean incomplete;
    private boolean alreadyLogged;

    public LoggingInputStream(InputStream source, int limit) {
        this.source = source;
        this.limit = LOG.isDebugEnabled() ? limit : 0;
    }

    @Override
    public int read() throws IOException {
        int value = source.read();
        if (value >= 0) {
            capture(new byte[] {(byte) value}, 0, 1);
        }
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int numRead = source.read(buffer, offset, length);
        capture(buffer, offset, numRead);
        return numRead;
    }

    /**
     * Logs the captured bytes; only the first call logs anything.
     */
    public void logCollectedData() {
        if (!alreadyLogged) {
            alreadyLogged = true;
            if (LOG.isDebugEnabled() && sink.size() > 0) {
                LOG.debug("Captured {} byte(s){}: {}", sink.size(), incomplete ? ", INCOMPLETE" : "", DataHelper.dump(sink.toByteArray()));
            }
        }
    }

    @Override
    public void close() throws IOException {
        logCollectedData();
        source.close();
    }

    private void capture(byte[] buffer, int offset, int actualLength) {
        if (actualLength <= 0) {
            return;
        }
        int chunkSize = Math.min(actualLength, limit);
        if (chunkSize < actualLength) {
            incomplete = true;
        }
        if (chunkSize > 0) {
            sink.write(buffer, offset, chunkSize);
            limit -= chunkSize;
        }
    }
}
