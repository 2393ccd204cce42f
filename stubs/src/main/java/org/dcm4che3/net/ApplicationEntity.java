package org.dcm4che3.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.net.pdu.AAssociateRQ;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.ApplicationEntity (library not served by any
 * registry): an AE title with its connections; as association initiator it opens associations.
 */
public class ApplicationEntity {

    private String aeTitle;
    private boolean associationInitiator;
    private boolean associationAcceptor;
    private Device device;
    private final List<Connection> connections = new ArrayList<>();

    public ApplicationEntity(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public String getAETitle() {
        return aeTitle;
    }

    public void setAETitle(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public void addConnection(Connection conn) {
        if (!connections.contains(conn)) {
            connections.add(conn);
        }
    }

    public void setAssociationInitiator(boolean associationInitiator) {
        this.associationInitiator = associationInitiator;
    }

    public void setAssociationAcceptor(boolean associationAcceptor) {
        this.associationAcceptor = associationAcceptor;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Opens an association to the remote connection with this AE's first connection as the
     * local settings; the request's calling AE title defaults to this AE's.
     */
    public Association connect(Connection remote, AAssociateRQ rq) throws IOException, InterruptedException {
        if (!associationInitiator) {
            throw new IllegalStateException("AE " + aeTitle + " is no association initiator");
        }
        if (rq.getCallingAET() == null) {
            rq.setCallingAET(aeTitle);
        }
        Connection local = connections.isEmpty() ? new Connection() : connections.get(0);
        return Association.open(local, remote, rq);
    }
}
