package org.dcm4che3.net.pdu;

import java.io.IOException;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.pdu.AAbort (library not served by any registry): the
 * association was aborted (PS3.8 9.3.8), with the source and reason of the A-ABORT.
 */
public class AAbort extends IOException {

    private final int source;
    private final int reason;

    public AAbort(int source, int reason) {
        super("A-ABORT[source: " + source + ", reason: " + reason + "]");
        this.source = source;
        this.reason = reason;
    }

    public int getSource() {
        return source;
    }

    public int getReason() {
        return reason;
    }
}
