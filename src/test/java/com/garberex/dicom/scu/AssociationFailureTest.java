package com.garberex.dicom.scu;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Reject;
import com.garberex.dicom.scu.impl.BasicCEchoSCU;
import com.garberex.dicom.scu.impl.BasicMultiCStoreSCU;
import com.garberex.dicom.scu.impl.DeferredMultiCStoreSCU;
import com.garberex.util.tuple.ImmutablePair;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * How an SCU ends when the peer closes, aborts or rejects the proposed presentation context; the
 * peer is a socket that reads the association request and answers as told.
 */
class AssociationFailureTest {

    interface Answer {
        void send(AssociationIO io) throws Exception;
    }

    /** Accepts one association request, answers it and closes. */
    private static int peer(Answer answer) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (server; Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                in.skipBytes(2);
                in.readFully(new byte[in.readInt()]);
                if (answer != null) answer.send(new AssociationIO(in, s.getOutputStream()));
                s.getOutputStream().flush();
                Thread.sleep(200);
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    private static CEchoSCU echo(int port) throws SCUException {
        CEchoSCU scu = new BasicCEchoSCU("127.0.0.1", port, "PEER", "TESTSCU");
        scu.createAssociationRequest();
        return scu;
    }

    @Test
    void peerClosingTheConnectionEndsTheAssociationAttempt() throws Exception {
        CEchoSCU scu = echo(peer(null));
        assertThatThrownBy(scu::associate).isInstanceOf(EOFException.class);
    }

    @Test
    void abortFromThePeerBecomesAbortException() throws Exception {
        CEchoSCU scu = echo(peer(io -> io.write(new Abort(Abort.SOURCE_SERVICE_PROVIDER, 0))));
        assertThatThrownBy(scu::associate).isInstanceOf(AbortException.class)
                .satisfies(e -> assertThat(((AbortException) e).getAbort().getSource()).isEqualTo(2));
    }

    @Test
    void rejectedPresentationContextIsReportedAndNotUsed() throws Exception {
        CEchoSCU scu = echo(peer(io -> {
            Acknowledge ack = new Acknowledge();
            ack.setCalledTitle("PEER");
            ack.setCallingTitle("TESTSCU");
            ack.setMaxPduSize(16384);
            ack.addPresentationContext(1, Acknowledge.ABSTRACT_SYNTAX_NOT_SUPPORTED, TransferSyntax.ImplicitVRLittleEndian);
            io.write(ack);
        }));
        AssociationResult result = scu.associate();

        assertThat(result.isAccepted()).isFalse();
        assertThat(result.getPresentationContexts()[0].getResult()).isEqualTo(3);
        assertThatThrownBy(scu::executeEcho).isInstanceOf(SCUException.class).hasMessageContaining("not accepted");
    }

    @Test
    void rejectedAssociationReachesTheCallerOfAStoreRun() throws Exception {
        Answer reject = io -> io.write(new Reject(Reject.REJECTED_PERMANENT, Reject.SOURCE_SERVICE_USER, 7));
        MultiCStoreSCU deferred = new DeferredMultiCStoreSCU("127.0.0.1", peer(reject), "PEER", "TESTSCU",
                Collections.emptyIterator(), new ImmutablePair[0]);
        MultiCStoreSCU basic = new BasicMultiCStoreSCU("127.0.0.1", peer(reject), "PEER", "TESTSCU",
                new CStoreItemRequest[0]);

        for (MultiCStoreSCU scu : new MultiCStoreSCU[] {deferred, basic}) {
            assertThatThrownBy(scu::execute).isInstanceOf(RejectException.class);
        }
    }
}
