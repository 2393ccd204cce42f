package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import java.nio.charset.StandardCharsets;

/**
 * The state the parsers share: the read buffer with its window of unconsumed bytes, and the
 * markers of the multipart body.
 */
class GlobalData {

    /** Read buffer; the unconsumed bytes are buffer[fromBuffer.getOffset(), + getLength()). */
    final byte[] buffer;
    final Window fromBuffer = new Window();
    /** "--boundary": the first boundary, which may start the body without a line break. */
    final byte[] firstPartMarkerStart;
    /** CRLF "--boundary": the boundary that ends a part. */
    final byte[] nextPartMarkerStart;
    /** "--" right after a boundary closes the body. */
    final byte[] streamEndMarker = "--".getBytes(StandardCharsets.US_ASCII);
    /** The empty line that ends the part headers. */
    final byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

    /** Set when a first boundary turned out to be preamble text. */
    private boolean fallbackIsActive;

    GlobalData(String boundary, int bufferSize) {
        firstPartMarkerStart = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        nextPartMarkerStart = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        buffer = new byte[bufferSize];
    }

    int getSize() {
        return buffer.length;
    }

    boolean getFallbackIsActive() {
        return fallbackIsActive;
    }

    void setFallbackIsActive(boolean fallbackIsActive) {
        this.fallbackIsActive = fallbackIsActive;
    }

    /**
     * Offset and length of the unconsumed bytes in the buffer.
     */
    static final class Window {
        private int offset;
        private int length;

        int getOffset() {
            return offset;
        }

        int getLength() {
            return length;
        }

        void setOffset(int offset) {
            this.offset = offset;
        }

        /** The buffer holds amount unconsumed bytes from its start. */
        void initializeAmount(int amount) {
            offset = 0;
            length = amount;
        }

        void consumeAmount(int amount) {
            offset += amount;
            length -= amount;
        }

        void addAmount(int amount) {
            length += amount;
        }
    }
}
