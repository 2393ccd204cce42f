package org.dcm4che3.net.pdu;

import java.util.List;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.pdu.PresentationContext (library not served by any
 * registry): a presentation context of an association (PS3.8 9.3.2.2 and 9.3.3.2), proposed with
 * an abstract syntax and transfer syntaxes, or answered with a result and one transfer syntax.
 */
public class PresentationContext {

    public static final int ACCEPTANCE = 0;

    private final int pcid;
    private final int result;
    private final String abstractSyntax;
    private final List<String> transferSyntaxes;

    public PresentationContext(int pcid, String abstractSyntax, String... transferSyntaxes) {
        this(pcid, -1, abstractSyntax, transferSyntaxes);
    }

    public PresentationContext(int pcid, int result, String abstractSyntax, String... transferSyntaxes) {
        this.pcid = pcid;
        this.result = result;
        this.abstractSyntax = abstractSyntax;
        this.transferSyntaxes = List.of(transferSyntaxes);
    }

    public int getPCID() {
        return pcid;
    }

    public int getResult() {
        return result;
    }

    public boolean isAccepted() {
        return result == ACCEPTANCE;
    }

    public String getAbstractSyntax() {
        return abstractSyntax;
    }

    public String[] getTransferSyntaxes() {
        return transferSyntaxes.toArray(new String[0]);
    }

    public String getTransferSyntax() {
        return transferSyntaxes.isEmpty() ? null : transferSyntaxes.get(0);
    }

    @Override
    public String toString() {
        return "PresentationContext[id=" + pcid + ", as=" + abstractSyntax + ", result=" + result + ", ts=" + transferSyntaxes + "]";
    }
}
