package org.dcm4che3.net.pdu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.pdu.AAssociateRQ (library not served by any registry):
 * what an association request proposes (PS3.8 9.3.2).
 */
public class AAssociateRQ {

    private String callingAET;
    private String calledAET;
    private int maxPDULength = 16384;
    private final List<PresentationContext> presentationContexts = new ArrayList<>();

    public void setCallingAET(String callingAET) {
        this.callingAET = callingAET;
    }

    public String getCallingAET() {
        return callingAET;
    }

    public void setCalledAET(String calledAET) {
        this.calledAET = calledAET;
    }

    public String getCalledAET() {
        return calledAET;
    }

    public void setMaxPDULength(int maxPDULength) {
        this.maxPDULength = maxPDULength;
    }

    public int getMaxPDULength() {
        return maxPDULength;
    }

    public void addPresentationContext(PresentationContext pc) {
        presentationContexts.add(pc);
    }

    public List<PresentationContext> getPresentationContexts() {
        return presentationContexts;
    }
}
