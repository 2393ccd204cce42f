package org.dcm4che3.net;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.net.pdu.AAbort;
import org.dcm4che3.net.pdu.AAssociateAC;
import org.dcm4che3.net.pdu.AAssociateRJ;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.Association (library not served by any registry): an
 * association opened by this side over TCP (PS3.8: A-ASSOCIATE, P-DATA-TF, A-RELEASE, A-ABORT),
 * on which DIMSE requests (PS3.7: N-CREATE, N-SET, N-ACTION, N-DELETE, C-FIND) are sent one at a
 * time; each call waits for all of its responses.
 */
public class Association {

    private static final String APPLICATION_CONTEXT = "1.2.840.10008.3.1.1.1";
    private static final String IMPLEMENTATION_CLASS_UID = "2.25.149149880734985478209267224077146799369";
    private static final String IMPLEMENTATION_VERSION = "STANDIN_DCM3";

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final AAssociateRQ rq;
    private final AAssociateAC ac;
    private final Connection local;
    private final Connection remote;
    private volatile State state;
    private int messageID;

    private Association(Socket socket, Connection local, Connection remote, AAssociateRQ rq, AAssociateAC ac)
            throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.local = local;
        this.remote = remote;
        this.rq = rq;
        this.ac = ac;
        this.state = State.Sta6;
    }

    // ---- opening

    static Association open(Connection local, Connection remote, AAssociateRQ rq) throws IOException {
        Socket socket = connect(local, remote);
        try {
            socket.setSoTimeout(local.getAcceptTimeout() > 0 ? local.getAcceptTimeout() : 0);
            rq.setMaxPDULength(local.getReceivePDULength());
            OutputStream out = socket.getOutputStream();
            out.write(encodeRQ(rq));
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int type = in.readUnsignedByte();
            in.readUnsignedByte();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            switch (type) {
                case 0x02 -> {
                    Association as = new Association(socket, local, remote, rq, decodeAC(body));
                    socket.setSoTimeout(0);
                    return as;
                }
                case 0x03 -> throw new AAssociateRJ(body[1] & 0xFF, body[2] & 0xFF, body[3] & 0xFF);
                case 0x07 -> throw new AAbort(body[2] & 0xFF, body[3] & 0xFF);
                default -> throw new IOException("Unexpected PDU type " + type + " in answer to A-ASSOCIATE-RQ");
            }
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
    }

    private static Socket connect(Connection local, Connection remote) throws IOException {
        Socket socket = new Socket();
        socket.setTcpNoDelay(true);
        String proxy = remote.getHttpProxy();
        if (proxy != null && !proxy.isEmpty()) {
            int colon = proxy.lastIndexOf(':');
            socket.connect(new InetSocketAddress(proxy.substring(0, colon), Integer.parseInt(proxy.substring(colon + 1))),
                    local.getConnectTimeout());
            String target = remote.getHostname() + ":" + remote.getPort();
            socket.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII), 1);
            String status = reader.readLine();
            if (status == null || !status.matches("HTTP/\\S+ 2\\d\\d.*")) {
                socket.close();
                throw new IOException("Proxy " + proxy + " refused the tunnel: " + status);
            }
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                // skip the proxy's headers
            }
        } else {
            socket.connect(new InetSocketAddress(remote.getHostname(), remote.getPort()), local.getConnectTimeout());
        }
        if (remote.isTls() || local.isTls()) {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, remote.getHostname(), remote.getPort(), true);
            if (local.getTlsProtocols().length > 0) {
                ssl.setEnabledProtocols(local.getTlsProtocols());
            }
            ssl.setEnabledCipherSuites(local.getTlsCipherSuites());
            ssl.startHandshake();
            return ssl;
        }
        return socket;
    }

    private static void writeItem(ByteArrayOutputStream bos, int type, byte[] value) {
        bos.write(type);
        bos.write(0);
        bos.write(value.length >>> 8);
        bos.write(value.length);
        bos.writeBytes(value);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] aet(String aet) {
        byte[] b = new byte[16];
        java.util.Arrays.fill(b, (byte) ' ');
        byte[] a = ascii(aet == null ? "" : aet);
        System.arraycopy(a, 0, b, 0, Math.min(16, a.length));
        return b;
    }

    static byte[] encodeRQ(AAssociateRQ rq) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(1);
        body.write(0);
        body.write(0);
        body.writeBytes(aet(rq.getCalledAET()));
        body.writeBytes(aet(rq.getCallingAET()));
        body.writeBytes(new byte[32]);
        writeItem(body, 0x10, ascii(APPLICATION_CONTEXT));
        for (PresentationContext pc : rq.getPresentationContexts()) {
            ByteArrayOutputStream item = new ByteArrayOutputStream();
            item.write(pc.getPCID());
            item.writeBytes(new byte[3]);
            writeItem(item, 0x30, ascii(pc.getAbstractSyntax()));
            for (String ts : pc.getTransferSyntaxes()) {
                writeItem(item, 0x40, ascii(ts));
            }
            writeItem(body, 0x20, item.toByteArray());
        }
        ByteArrayOutputStream user = new ByteArrayOutputStream();
        int max = rq.getMaxPDULength();
        writeItem(user, 0x51, new byte[] {(byte) (max >>> 24), (byte) (max >>> 16), (byte) (max >>> 8), (byte) max});
        writeItem(user, 0x52, ascii(IMPLEMENTATION_CLASS_UID));
        writeItem(user, 0x55, ascii(IMPLEMENTATION_VERSION));
        writeItem(body, 0x50, user.toByteArray());
        return pdu(0x01, body.toByteArray());
    }

    private static byte[] pdu(int type, byte[] body) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(type);
        bos.write(0);
        int len = body.length;
        bos.writeBytes(new byte[] {(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        bos.writeBytes(body);
        return bos.toByteArray();
    }

    static AAssociateAC decodeAC(byte[] body) {
        AAssociateAC ac = new AAssociateAC();
        int i = 68;
        while (i + 4 <= body.length) {
            int type = body[i] & 0xFF;
            int len = ((body[i + 2] & 0xFF) << 8) | (body[i + 3] & 0xFF);
            int start = i + 4;
            if (type == 0x21) {
                int pcid = body[start] & 0xFF;
                int result = body[start + 2] & 0xFF;
                String ts = null;
                if (start + 8 <= start + len) {
                    int tsLen = ((body[start + 6] & 0xFF) << 8) | (body[start + 7] & 0xFF);
                    ts = new String(body, start + 8, tsLen, StandardCharsets.US_ASCII).trim();
                }
                ac.addPresentationContext(ts == null ? new PresentationContext(pcid, result, null)
                        : new PresentationContext(pcid, result, null, ts));
            } else if (type == 0x50) {
                int j = start;
                while (j + 4 <= start + len) {
                    int subType = body[j] & 0xFF;
                    int subLen = ((body[j + 2] & 0xFF) << 8) | (body[j + 3] & 0xFF);
                    if (subType == 0x51 && subLen == 4) {
                        ac.setMaxPDULength(((body[j + 4] & 0xFF) << 24) | ((body[j + 5] & 0xFF) << 16)
                                | ((body[j + 6] & 0xFF) << 8) | (body[j + 7] & 0xFF));
                    }
                    j += 4 + subLen;
                }
            }
            i = start + len;
        }
        return ac;
    }

    // ---- state

    public State getState() {
        return state;
    }

    public Socket getSocket() {
        return socket;
    }

    public AAssociateRQ getAAssociateRQ() {
        return rq;
    }

    public AAssociateAC getAAssociateAC() {
        return ac;
    }

    public boolean isReadyForDataTransfer() {
        return state == State.Sta6;
    }

    /**
     * Every request waits for its responses, so none is outstanding.
     */
    public void waitForOutstandingRSP() throws InterruptedException {
        // requests are answered before the calls return
    }

    /**
     * Waits until the peer has closed the socket (or the release timeout has passed), then closes
     * it here too.
     */
    public void waitForSocketClose() throws InterruptedException {
        if (socket.isClosed()) {
            return;
        }
        try {
            socket.setSoTimeout(Math.max(local.getSocketCloseDelay(), remote.getSocketCloseDelay()) + 1000);
            while (in.read() >= 0) {
                // drain until the peer closes
            }
        } catch (IOException ignore) {
            // closed or timed out: close below
        }
        closeSocket();
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException ignore) {
            // already closed
        }
        state = State.Sta1;
    }

    public void abort() {
        if (socket.isClosed()) {
            state = State.Sta1;
            return;
        }
        try {
            out.write(pdu(0x07, new byte[] {0, 0, 0, 0}));
            out.flush();
        } catch (IOException ignore) {
            // the socket is closed anyway
        }
        state = State.Sta13;
        closeSocket();
    }

    /**
     * A-RELEASE-RQ, then waits for A-RELEASE-RP and closes.
     */
    public void release() throws IOException {
        if (state != State.Sta6) {
            throw new IllegalStateException("Association in state " + state);
        }
        out.write(pdu(0x05, new byte[4]));
        out.flush();
        state = State.Sta7;
        try {
            if (local.getReleaseTimeout() > 0) {
                socket.setSoTimeout(local.getReleaseTimeout());
            }
            while (true) {
                int type = in.readUnsignedByte();
                in.readUnsignedByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (type == 0x06 || type == 0x07) {
                    break;
                }
            }
        } finally {
            state = State.Sta13;
            closeSocket();
        }
    }

    // ---- DIMSE

    private PresentationContext pcFor(String abstractSyntax, String tsuid) {
        for (PresentationContext proposed : rq.getPresentationContexts()) {
            if (proposed.getAbstractSyntax().equals(abstractSyntax)) {
                PresentationContext answer = ac.getPresentationContext(proposed.getPCID());
                if (answer != null && answer.isAccepted() && (tsuid == null || tsuid.equals(answer.getTransferSyntax()))) {
                    return answer;
                }
            }
        }
        throw new IllegalStateException("No accepted presentation context for " + abstractSyntax + " with " + tsuid);
    }

    private static Attributes command(int field, int msgId, String cuidTag, int cuidTagNo, boolean withData) {
        Attributes cmd = new Attributes();
        cmd.setString(cuidTagNo, VR.UI, cuidTag);
        cmd.setInt(0x00000100, VR.US, field);
        cmd.setInt(0x00000110, VR.US, msgId);
        cmd.setInt(0x00000800, VR.US, withData ? 0x0000 : 0x0101);
        return cmd;
    }

    public DimseRSP ncreate(String asuid, String cuid, String iuid, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        Attributes cmd = command(0x0140, ++messageID, cuid, 0x00000002, data != null);
        if (iuid != null) {
            cmd.setString(0x00001000, VR.UI, iuid);
        }
        return invoke(asuid, tsuid, cmd, data);
    }

    public DimseRSP nset(String asuid, String cuid, String iuid, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        Attributes cmd = command(0x0120, ++messageID, cuid, 0x00000003, true);
        cmd.setString(0x00001001, VR.UI, iuid);
        return invoke(asuid, tsuid, cmd, data);
    }

    public DimseRSP naction(String asuid, String cuid, String iuid, int actionTypeId, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        Attributes cmd = command(0x0130, ++messageID, cuid, 0x00000003, data != null);
        cmd.setString(0x00001001, VR.UI, iuid);
        cmd.setInt(0x00001008, VR.US, actionTypeId);
        return invoke(asuid, tsuid, cmd, data);
    }

    public DimseRSP ndelete(String asuid, String cuid, String iuid) throws IOException, InterruptedException {
        Attributes cmd = command(0x0150, ++messageID, cuid, 0x00000003, false);
        cmd.setString(0x00001001, VR.UI, iuid);
        return invoke(asuid, null, cmd, null);
    }

    /**
     * C-FIND with the given identifier; the responses hold the matches (pending) and the final
     * status.
     */
    public DimseRSP cfind(String cuid, int priority, Attributes keys, String tsuid) throws IOException, InterruptedException {
        Attributes cmd = command(0x0020, ++messageID, cuid, 0x00000002, true);
        cmd.setInt(0x00000700, VR.US, priority);
        return invoke(cuid, tsuid, cmd, keys);
    }

    private DimseRSP invoke(String asuid, String tsuid, Attributes cmd, Attributes data) throws IOException {
        if (state != State.Sta6) {
            throw new IllegalStateException("Association in state " + state);
        }
        PresentationContext pc = pcFor(asuid, tsuid);
        String ts = pc.getTransferSyntax();
        sendPData(pc.getPCID(), true, encode(cmd, UID.ImplicitVRLittleEndian));
        if (data != null) {
            sendPData(pc.getPCID(), false, encode(data, ts));
        }
        List<Attributes[]> responses = new ArrayList<>();
        if (local.getResponseTimeout() > 0) {
            socket.setSoTimeout(local.getResponseTimeout());
        }
        try {
            while (true) {
                Attributes rsp = readMessage(true);
                Attributes rspData = rsp.getInt(0x00000800, 0x0101) != 0x0101 ? readMessage(false) : null;
                responses.add(new Attributes[] {rsp, rspData});
                if (!Status.isPending(rsp.getInt(0x00000900, 0))) {
                    return new DimseRSP(responses);
                }
            }
        } finally {
            socket.setSoTimeout(0);
        }
    }

    /**
     * A command (implicit VR little endian, with its group length first) or a data set.
     */
    private static byte[] encode(Attributes attrs, String tsuid) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DicomOutputStream dos = new DicomOutputStream(bos, tsuid)) {
            dos.writeDataset(null, attrs);
        }
        if (!attrs.contains(0x00000100)) {
            return bos.toByteArray();
        }
        int n = bos.size();
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.writeBytes(new byte[] {0, 0, 0, 0, 4, 0, 0, 0, (byte) n, (byte) (n >>> 8), (byte) (n >>> 16), (byte) (n >>> 24)});
        bos.writeTo(cmd);
        return cmd.toByteArray();
    }

    private void sendPData(int pcid, boolean command, byte[] value) throws IOException {
        int max = ac.getMaxPDULength() > 0 ? ac.getMaxPDULength() : 16384;
        int chunk = Math.max(1, Math.min(max, local.getSendPDULength() > 0 ? local.getSendPDULength() + 6 : max) - 6);
        int off = 0;
        do {
            int len = Math.min(chunk, value.length - off);
            boolean last = off + len >= value.length;
            ByteArrayOutputStream pdv = new ByteArrayOutputStream();
            int itemLen = len + 2;
            pdv.writeBytes(new byte[] {(byte) (itemLen >>> 24), (byte) (itemLen >>> 16), (byte) (itemLen >>> 8), (byte) itemLen});
            pdv.write(pcid);
            pdv.write((command ? 1 : 0) | (last ? 2 : 0));
            pdv.write(value, off, len);
            out.write(pdu(0x04, pdv.toByteArray()));
            off += len;
        } while (off < value.length);
        out.flush();
    }

    /**
     * Reads P-DATA-TF PDUs until the last fragment of a command (or data set) has come, and
     * decodes it; an A-ABORT or A-RELEASE-RQ from the peer ends the association.
     */
    private Attributes readMessage(boolean command) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int pcid = 0;
        while (true) {
            int type;
            byte[] body;
            try {
                type = in.readUnsignedByte();
                in.readUnsignedByte();
                body = new byte[in.readInt()];
                in.readFully(body);
            } catch (EOFException e) {
                closeSocket();
                throw new IOException("Association closed by the peer", e);
            }
            if (type == 0x07) {
                closeSocket();
                throw new AAbort(body[2] & 0xFF, body[3] & 0xFF);
            }
            if (type != 0x04) {
                abort();
                throw new IOException("Unexpected PDU type " + type + " during data transfer");
            }
            int i = 0;
            boolean last = false;
            while (i + 6 <= body.length) {
                int itemLen = ((body[i] & 0xFF) << 24) | ((body[i + 1] & 0xFF) << 16) | ((body[i + 2] & 0xFF) << 8) | (body[i + 3] & 0xFF);
                pcid = body[i + 4] & 0xFF;
                int header = body[i + 5];
                if (((header & 1) != 0) != command) {
                    throw new IOException("Unexpected " + (command ? "data set" : "command") + " fragment");
                }
                message.write(body, i + 6, itemLen - 2);
                last = (header & 2) != 0;
                i += 4 + itemLen;
            }
            if (last) {
                break;
            }
        }
        String ts = command ? UID.ImplicitVRLittleEndian : ac.getPresentationContext(pcid).getTransferSyntax();
        try (DicomInputStream dis = new DicomInputStream(new ByteArrayInputStream(message.toByteArray()), ts)) {
            return dis.readDataset();
        }
    }

    @Override
    public String toString() {
        return rq.getCallingAET() + "->" + rq.getCalledAET() + "(" + state + ")";
    }
}
