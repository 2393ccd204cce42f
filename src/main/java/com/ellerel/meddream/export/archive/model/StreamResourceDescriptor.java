/*
 * Pairs an input stream with its archive format, and closing the descriptor closes the stream, so
 * it can be used in try-with-resources.
 */
package com.ellerel.meddream.export.archive.model;

import com.ellerel.meddream.model.archive.Format;

import java.io.InputStream;

import lombok.Getter;

@Getter
public class StreamResourceDescriptor implements AutoCloseable {
    private final InputStream inputStream;
    private final Format format;

    public StreamResourceDescriptor(InputStream inputStream, Format format) {
        this.inputStream = inputStream;
        this.format = format;
    }

    @Override
    public void close() throws Exception {
        // A null stream is allowed; close then does nothing.
        if (inputStream != null) {
            inputStream.close();
        }
    }
}
