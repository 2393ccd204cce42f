package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

/**
 * Copies the part content to the caller, up to the line break before the next boundary. Bytes
 * that may begin that boundary stay in the window until more data shows what they are.
 */
class Body implements Parser {

    private final GlobalData globals;
    private State nextState;

    Body(GlobalData globals) {
        this.globals = globals;
    }

    @Override
    public int export(byte[] callerBuffer, int captureStart, int amount) {
        int offset = globals.fromBuffer.getOffset();
        int length = globals.fromBuffer.getLength();
        byte[] marker = globals.nextPartMarkerStart;
        int where = CommonUtils.binsearch(globals.buffer, offset, length, marker);
        int available = where < 0 ? length - (marker.length - 1) : where - offset;
        int copied = Math.min(available, amount);
        System.arraycopy(globals.buffer, offset, callerBuffer, captureStart, copied);
        globals.fromBuffer.consumeAmount(copied);
        if (where >= 0 && copied == available) {
            globals.fromBuffer.consumeAmount(marker.length);
            nextState = State.CHOICE2;
        } else {
            nextState = State.BODY;
        }
        return copied;
    }

    @Override
    public State next() {
        return nextState;
    }

    @Override
    public int getMinLength() {
        return globals.nextPartMarkerStart.length;
    }

    @Override
    public void flush(boolean finalFlush) {
        // nothing collected
    }
}
