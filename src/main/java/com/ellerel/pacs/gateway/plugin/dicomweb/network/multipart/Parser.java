package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import java.io.IOException;

/**
 * One state of the multipart/related decoder. The decoder calls export only when the unconsumed
 * window of GlobalData holds at least getMinLength() bytes; export consumes what it recognizes and
 * copies body bytes, if any, to the caller's buffer.
 */
interface Parser {

    enum State {
        /** Bytes before the first boundary, discarded. */
        PREAMBLE,
        /** After the first boundary: the closing "--", or the headers of the first part. */
        CHOICE1,
        /** The rest of the boundary line and the part headers, up to the empty line. */
        HEADERS,
        /** The part content, up to the next boundary. */
        BODY,
        /** After the boundary that ends the part: the closing "--", or a further part. */
        CHOICE2,
        /** After the closing boundary: nothing more is decoded. */
        EPILOGUE
    }

    /**
     * @param callerBuffer the caller's buffer
     * @param captureStart where body bytes go in it
     * @param amount at most this many body bytes
     * @return the number of body bytes copied
     */
    int export(byte[] callerBuffer, int captureStart, int amount) throws IOException;

    State next();

    int getMinLength();

    /**
     * Logs what the parser collected; finalFlush when the stream is closed.
     */
    void flush(boolean finalFlush);
}
