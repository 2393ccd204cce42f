package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What follows a boundary: "--" closes the body; a line end (or padding) starts part headers.
 * After the first boundary anything else means the boundary text was part of the preamble. After a
 * part, anything but "--" is skipped, since one response carries one object.
 */
class Choice implements Parser {

    private static final Logger LOG = LoggerFactory.getLogger(Choice.class);

    private final GlobalData globals;
    private final boolean afterFirstMarker;
    private State nextState;
    private int numSkippedParts;

    Choice(GlobalData globals, boolean afterFirstMarker) {
        this.globals = globals;
        this.afterFirstMarker = afterFirstMarker;
    }

    @Override
    public int export(byte[] callerBuffer, int captureStart, int amount) {
        int offset = globals.fromBuffer.getOffset();
        if (CommonUtils.bincmp(globals.buffer, offset, globals.fromBuffer.getLength(), globals.streamEndMarker)) {
            globals.fromBuffer.consumeAmount(globals.streamEndMarker.length);
            nextState = State.EPILOGUE;
        } else if (!afterFirstMarker) {
            numSkippedParts++;
            nextState = State.EPILOGUE;
        } else if (startsLine(globals.buffer[offset])) {
            nextState = State.HEADERS;
        } else {
            // "--boundary" continued by other text is not a boundary
            globals.setFallbackIsActive(true);
            nextState = State.PREAMBLE;
        }
        return 0;
    }

    private static boolean startsLine(byte b) {
        return b == '\r' || b == '\n' || b == ' ' || b == '\t';
    }

    @Override
    public State next() {
        return nextState;
    }

    @Override
    public int getMinLength() {
        return globals.streamEndMarker.length;
    }

    @Override
    public void flush(boolean finalFlush) {
        if (finalFlush && numSkippedParts > 0) {
            LOG.warn("Ignored the parts after the first one of a multipart response");
        }
    }
}
