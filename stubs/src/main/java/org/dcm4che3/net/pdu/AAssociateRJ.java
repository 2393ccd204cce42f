package org.dcm4che3.net.pdu;

import java.io.IOException;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.pdu.AAssociateRJ (library not served by any registry):
 * the peer rejected the association (PS3.8 9.3.4), with its result, source and reason.
 */
public class AAssociateRJ extends IOException {

    private final int result;
    private final int source;
    private final int reason;

    public AAssociateRJ(int result, int source, int reason) {
        super("A-ASSOCIATE-RJ[result: " + result + ", source: " + source + ", reason: " + reason + "]");
        this.result = result;
        this.source = source;
        this.reason = reason;
    }

    public int getResult() {
        return result;
    }

    public int getSource() {
        return source;
    }

    public int getReason() {
        return reason;
    }
}
