package org.dcm4che3.net.pdu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.pdu.AAssociateAC (library not served by any registry):
 * the peer's answer to an association request (PS3.8 9.3.3).
 */
public class AAssociateAC {

    private int maxPDULength;
    private final List<PresentationContext> presentationContexts = new ArrayList<>();

    public int getMaxPDULength() {
        return maxPDULength;
    }

    public void setMaxPDULength(int maxPDULength) {
        this.maxPDULength = maxPDULength;
    }

    public void addPresentationContext(PresentationContext pc) {
        presentationContexts.add(pc);
    }

    public List<PresentationContext> getPresentationContexts() {
        return presentationContexts;
    }

    public PresentationContext getPresentationContext(int pcid) {
        return presentationContexts.stream().filter(pc -> pc.getPCID() == pcid).findFirst().orElse(null);
    }
}
