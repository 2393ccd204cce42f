package org.dcm4che2.tool.dcmqr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.DicomObject;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

/**
 * Stand-in for dcm4che2's org.dcm4che2.tool.dcmqr.DcmQR (library not served by any registry): a
 * C-FIND SCU (PS3.4 C.4.1) at patient, study, series or image level, in the Study Root
 * information model (Patient Root for the patient level), over the dcm4che3 stand-in's
 * association. Timeouts are in milliseconds.
 */
public class DcmQR {

    public enum QueryRetrieveLevel {
        PATIENT("PATIENT", "1.2.840.10008.5.1.4.1.2.1.1"),
        STUDY("STUDY", "1.2.840.10008.5.1.4.1.2.2.1"),
        SERIES("SERIES", "1.2.840.10008.5.1.4.1.2.2.1"),
        IMAGE("IMAGE", "1.2.840.10008.5.1.4.1.2.2.1");

        private final String code;
        private final String findSOPClass;

        QueryRetrieveLevel(String code, String findSOPClass) {
            this.code = code;
            this.findSOPClass = findSOPClass;
        }

        public String getCode() {
            return code;
        }
    }

    private final Connection local = new Connection();
    private final Connection remote = new Connection();
    private final ApplicationEntity ae;
    private String calledAET;
    private QueryRetrieveLevel level = QueryRetrieveLevel.STUDY;
    private final Attributes keys = new Attributes();
    private boolean ivrleOnly;
    private Association association;

    public DcmQR(String name) {
        ae = new ApplicationEntity(name);
        ae.addConnection(local);
        ae.setAssociationInitiator(true);
    }

    public void setRemoteHost(String host) {
        remote.setHostname(host);
    }

    public void setRemotePort(int port) {
        remote.setPort(port);
    }

    public void setCalling(String aet) {
        ae.setAETitle(aet);
    }

    /**
     * The second argument (relational retrieve) is not proposed.
     */
    public void setCalledAET(String aet, boolean relational) {
        this.calledAET = aet;
    }

    public void setQueryLevel(QueryRetrieveLevel level) {
        this.level = level;
    }

    /**
     * Proposes implicit VR little endian only when ivrle is true, else explicit and implicit.
     */
    public void configureTransferCapability(boolean ivrle) {
        this.ivrleOnly = ivrle;
    }

    public void setConnectTimeout(int timeout) {
        local.setConnectTimeout(timeout);
    }

    public void setAcceptTimeout(int timeout) {
        local.setAcceptTimeout(timeout);
    }

    public void setDimseRspTimeout(int timeout) {
        local.setResponseTimeout(timeout);
    }

    public void setRetrieveRspTimeout(int timeout) {
        local.setRetrieveTimeout(timeout);
    }

    public void setReleaseTimeout(int timeout) {
        local.setReleaseTimeout(timeout);
    }

    /**
     * Associations are released after each query, so there is nothing to reap.
     */
    public void setAssociationReaperPeriod(int period) {
        // nothing is kept open between queries
    }

    /**
     * Connections are always made with TCP_NODELAY.
     */
    public void setTcpNoDelay(boolean tcpNoDelay) {
        // always on
    }

    public void setSocketCloseDelay(int delay) {
        local.setSocketCloseDelay(delay);
    }

    /**
     * A return key: the last tag of the path, in the items of the sequences before it.
     */
    public void addReturnKey(int[] tagPath) {
        Attributes item = item(tagPath);
        int tag = tagPath[tagPath.length - 1];
        item.setNull(tag, ElementDictionary.vrOf(tag, null));
    }

    public void addMatchingKey(int[] tagPath, String value) {
        Attributes item = item(tagPath);
        int tag = tagPath[tagPath.length - 1];
        item.setString(tag, ElementDictionary.vrOf(tag, null), value);
    }

    private Attributes item(int[] tagPath) {
        Attributes item = keys;
        for (int i = 0; i < tagPath.length - 1; i++) {
            var sq = item.ensureSequence(tagPath[i], 1);
            if (sq.isEmpty()) {
                sq.add(new Attributes());
            }
            item = sq.get(0);
        }
        return item;
    }

    public void open() throws IOException, InterruptedException {
        AAssociateRQ rq = new AAssociateRQ();
        rq.setCalledAET(calledAET);
        rq.setCallingAET(ae.getAETitle());
        String[] tss = ivrleOnly ? new String[] {UID.ImplicitVRLittleEndian}
                : new String[] {UID.ExplicitVRLittleEndian, UID.ImplicitVRLittleEndian};
        rq.addPresentationContext(new PresentationContext(1, level.findSOPClass, tss));
        association = ae.connect(remote, rq);
    }

    /**
     * Sends the keys at the chosen level and collects the matches.
     */
    public List<DicomObject> query() throws IOException, InterruptedException {
        if (association == null) {
            throw new IllegalStateException("Not open");
        }
        keys.setString(0x00080052, VR.CS, level.getCode());
        String ts = association.getAAssociateAC().getPresentationContext(1).getTransferSyntax();
        DimseRSP rsp = association.cfind(level.findSOPClass, 0, keys, ts);
        List<DicomObject> result = new ArrayList<>();
        while (rsp.next()) {
            int status = rsp.getCommand().getInt(0x00000900, 0);
            if (Status.isPending(status) && rsp.getDataset() != null) {
                result.add(new DicomObject(rsp.getDataset()));
            } else if (status != Status.Success) {
                throw new IOException(String.format("C-FIND failed with status %04X: %s", status,
                        rsp.getCommand().getString(0x00000902, "")));
            }
        }
        return result;
    }

    /**
     * Releases the association.
     */
    public void close() throws InterruptedException {
        if (association != null) {
            try {
                if (association.isReadyForDataTransfer()) {
                    association.release();
                }
            } catch (IOException e) {
                association.abort();
            } finally {
                association = null;
            }
        }
    }
}
