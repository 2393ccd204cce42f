package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skips the rest of the boundary line and the part headers, up to and including the empty line.
 */
class Headers implements Parser {

    private static final Logger LOG = LoggerFactory.getLogger(Headers.class);

    private final GlobalData globals;
    private State nextState;

    Headers(GlobalData globals) {
        this.globals = globals;
    }

    @Override
    public int export(byte[] callerBuffer, int captureStart, int amount) {
        int offset = globals.fromBuffer.getOffset();
        int where = CommonUtils.binsearch(globals.buffer, offset, globals.fromBuffer.getLength(), globals.headersEnd);
        if (where < 0) {
            // keep the bytes that may begin the empty line
            globals.fromBuffer.consumeAmount(globals.fromBuffer.getLength() - (globals.headersEnd.length - 1));
            nextState = State.HEADERS;
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Part headers: {}", CommonUtils.dump(Arrays.copyOfRange(globals.buffer, offset, where)).trim());
            }
            globals.fromBuffer.consumeAmount(where - offset + globals.headersEnd.length);
            nextState = State.BODY;
        }
        return 0;
    }

    @Override
    public State next() {
        return nextState;
    }

    @Override
    public int getMinLength() {
        return globals.headersEnd.length;
    }

    @Override
    public void flush(boolean finalFlush) {
        // nothing collected
    }
}
