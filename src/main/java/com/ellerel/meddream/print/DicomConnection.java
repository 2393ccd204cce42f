/*
 * Opens and tears down one DICOM association from a print SCU to a configured print SCP, using
 * dcm4che. The constructor fixes the transfer syntax. createConnection builds the local and remote
 * connections and application entities, attaches two single-thread executors to a Device and
 * connects. Subclasses then send DIMSE requests on the protected association. closeAssociation
 * waits for outstanding responses, aborts or releases depending on the association state, then
 * waits for the socket to close. close does the same and then shuts the executors down and unbinds
 * the connections. The executors are created once per instance and are shut down only in close.
 */
package com.ellerel.meddream.print;

import com.ellerel.meddream.print.model.DeviceOptions;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.UID;
import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.State;
import org.dcm4che3.net.pdu.AAbort;
import org.dcm4che3.net.pdu.AAssociateRJ;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicomConnection implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(DicomConnection.class);
    protected final String printScuAet;
    protected final DeviceOptions deviceOptions;
    /**
     * Transfer syntax UID offered in every presentation context; the constructor limits it to
     * implicit or explicit VR little endian.
     */
    protected final String ts;
    /**
     * Single-thread pools handed to the Device in createConnection; they live as long as this
     * object.
     */
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set by createConnection and null until then, so each state check below tests for null first.
     */
    protected Association association;
    private Device device;
    private Connection conn;
    private Connection remoteConn;

    public DicomConnection(String printScuAet, DeviceOptions deviceOptions) {
        this.printScuAet = printScuAet;
        this.deviceOptions = deviceOptions;
        // The configured syntax is used only when it is non-blank and is one of the two little
        // endian UIDs. For example, a null deviceOptions, a blank value or explicit VR big endian
        // all fall back to implicit VR little endian.
        if (deviceOptions != null && StringUtils.isNotBlank(deviceOptions.getConnectionTransferSyntax())
                && List.of(UID.ImplicitVRLittleEndian, UID.ExplicitVRLittleEndian)
                .contains(deviceOptions.getConnectionTransferSyntax())) {
            ts = deviceOptions.getConnectionTransferSyntax();
        } else {
            ts = UID.ImplicitVRLittleEndian;
        }
    }

    /**
     * Null is ignored, and a pool that is already shut down is left alone; otherwise shutdownNow
     * stops it at once and interrupts any running task.
     */
    private static void closeExecutor(ExecutorService taskExecutor) {
        if (taskExecutor != null) {
            if (taskExecutor.isTerminated() || taskExecutor.isShutdown()) {
                return;
            }
            taskExecutor.shutdownNow();
        }
    }

    /**
     * Returns the ID of the first context whose abstract syntax matches syntax, ignoring case, or
     * null when none matches. For example, with contexts 1 and 2 and a syntax matching the second,
     * it returns 2; a null result never equals an accepted ID in the callers' Objects.equals
     * checks.
     */
    public Integer getPcId(List<PresentationContext> contexts, String syntax) {
        Optional<PresentationContext> foundItem = contexts.stream()
                .filter(item -> item.getAbstractSyntax().equalsIgnoreCase(syntax)).findFirst();
        if (foundItem.isPresent()) {
            return foundItem.get().getPCID();
        }
        return null;
    }

    /**
     * Waits for outstanding responses on the active association
     */
    public void waitForRSP() {
        // Skipped before any association exists, when its socket is closed or when its state is
        // Sta1; other failures are only traced, so cleanup can go on.
        if (isActive()) {
            try {
                association.waitForOutstandingRSP();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so later checks, such as the one after each response
                // in DicomPrint, still see it.
                Thread.currentThread().interrupt();
                LOG.trace("Interrupted on wait connection RSP", e);
            } catch (Exception e) {
                LOG.trace("Failed on wait connection RSP", e);
            }
        }
    }

    /**
     * Ends the association in stages: drain outstanding responses, abort when the state is outside
     * Sta1, Sta2, Sta4 and Sta6, release when the state is Sta2, Sta3, Sta4 or Sta6, then wait for
     * the socket to close. Exceptions from these stages are logged at trace level instead of being
     * thrown.
     */
    public void closeAssociation() {
        waitForRSP();
        try {
            if (!isActive()) {
                return;
            }
            // For example, an association in Sta3 or Sta7 gets an abort, after which outstanding
            // responses are drained again.
            if (Stream.of(State.Sta1, State.Sta2, State.Sta4, State.Sta6).noneMatch(item -> item == association.getState())) {
                LOG.info("Send abort {}", deviceOptions);
                association.abort();
                waitForRSP();
            }
            // Checked again after a possible abort, since the abort may have changed the state.
            if (activeState()) {
                logReleaseConnection();
                association.release();
            }
        } catch (Exception e) {
            LOG.trace("Failed on released connection", e);
        }
        // After an abort or release the socket may already be closed, and then there is nothing to
        // wait for.
        if (!isActive()) {
            return;
        }
        try {
            association.waitForSocketClose();
            logReleaseConnection();
        } catch (InterruptedException e) {
            LOG.trace("Interrupted on released connection", e);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOG.trace("Failed on released connection", e);
        }
    }

    private void logReleaseConnection() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Released connection {}->{}", printScuAet, deviceOptions.getPrintScpAet());
        }
    }

    /**
     * True only for an open socket in Sta2, Sta3, Sta4 or Sta6, the states from which
     * closeAssociation sends a release.
     */
    public boolean activeState() {
        List<State> states = Arrays.asList(State.Sta2, State.Sta3, State.Sta4, State.Sta6);
        return isActiveConnection() && states.stream().anyMatch(item -> item == association.getState());
    }

    /**
     * Open socket and any state except Sta1.
     */
    public boolean isActive() {
        return isActiveConnection() && association.getState() != State.Sta1;
    }

    public boolean isActiveConnection() {
        return association != null && !association.getSocket().isClosed();
    }

    /**
     * Builds the local Connection and AE from deviceOptions, a remote Connection and AE for the
     * printer, and a Device that owns the local side and both executors. It then sends one
     * A-ASSOCIATE-RQ carrying the given presentation contexts. association is assigned only on
     * success. Any exception is logged with the device options and rethrown as a
     * DicomPrintException with a user-facing message.
     */
    protected void createConnection(List<PresentationContext> presentationContexts) {
        try {
            conn = new Connection();
            conn.setConnectTimeout(deviceOptions.getConnectTimeout());
            conn.setRequestTimeout(deviceOptions.getRequestTimeout());
            conn.setAcceptTimeout(deviceOptions.getAcceptTimeout());
            conn.setReleaseTimeout(deviceOptions.getReleaseTimeout());
            conn.setResponseTimeout(deviceOptions.getResponseTimeout());
            // PDU lengths and the retrieve timeout are set only when positive, so zero or negative
            // values keep the library defaults.
            if (deviceOptions.getSendPDULength() > 0) {
                conn.setSendPDULength(deviceOptions.getSendPDULength());
            }
            if (deviceOptions.getReceivePDULength() > 0) {
                conn.setReceivePDULength(deviceOptions.getReceivePDULength());
            }
            if (deviceOptions.getRetrieveTimeout() > 0) {
                conn.setRetrieveTimeout(deviceOptions.getRetrieveTimeout());
            }
            conn.setIdleTimeout(deviceOptions.getIdleTimeout());

            ApplicationEntity ae = new ApplicationEntity(printScuAet);
            ae.addConnection(conn);
            ae.setAssociationInitiator(true);
            ae.setAETitle(printScuAet);

            remoteConn = new Connection();
            remoteConn.setPort(deviceOptions.getPrintScpPort());
            remoteConn.setHostname(deviceOptions.getPrintScpIp());
            remoteConn.setSocketCloseDelay(90);
            // The HTTP proxy is used only when both a non-blank host and a positive port are
            // configured, and it is passed as host:port.
            if (!StringUtils.isBlank(deviceOptions.getProxyHost()) && deviceOptions.getProxyPort() > 0) {
                remoteConn.setHttpProxy(deviceOptions.getProxyHost() + ":" + deviceOptions.getProxyPort());
            }
            // The remote side takes the TLS protocols and cipher suites of the local connection,
            // which are not set in this method.
            remoteConn.setTlsProtocols(conn.getTlsProtocols());
            remoteConn.setTlsCipherSuites(conn.getTlsCipherSuites());

            ApplicationEntity remoteAE = new ApplicationEntity(deviceOptions.getPrintScpAet());
            remoteAE.setAssociationAcceptor(true);
            remoteAE.addConnection(remoteConn);

            device = new Device(printScuAet);
            device.addConnection(conn);
            device.addApplicationEntity(ae);
            ae.addConnection(conn);

            // Attached before connect below, which uses the device's executors.
            device.setExecutor(taskExecutor);
            device.setScheduledExecutor(scheduledExecutorService);

            // Calling and called AE titles come from the two AEs, that is, printScuAet and the
            // printer's configured AET.
            AAssociateRQ rq = new AAssociateRQ();
            presentationContexts.forEach(rq::addPresentationContext);
            rq.setCallingAET(ae.getAETitle());
            rq.setCalledAET(remoteAE.getAETitle());

            association = ae.connect(remoteConn, rq);
        } catch (SocketTimeoutException e) {
            LOG.error("Failed to connect {}", deviceOptions, e);
            throw new DicomPrintException("Connect timed out - check device connection options or network");
        } catch (UnknownHostException e) {
            LOG.error("Failed to connect {}", deviceOptions, e);
            throw new DicomPrintException("Host/IP is unknown");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.error("Interrupted to establish association on {}", deviceOptions, e);
            throw new DicomPrintException("Interrupted to establish association");
        } catch (AAbort e) {
            LOG.error("Disconnected:{}", deviceOptions, e);
            throw new DicomPrintException("Association aborted");
        } catch (AAssociateRJ e) {
            LOG.error("Failed to establish association on {}", deviceOptions, e);
            throw new DicomPrintException("Association rejected by printer");
        } catch (Exception e) {
            LOG.error("Failed to establish association on {}", deviceOptions, e);
            throw new DicomPrintException("Failed to establish association");
        }
    }

    @Override
    public void close() {
        closeAssociation();
        closeExecutor(taskExecutor);
        closeExecutor(scheduledExecutorService);
        if (conn != null) {
            conn.unbind();
        }
        if (remoteConn != null) {
            remoteConn.unbind();
        }

        if (device != null) {
            device.unbindConnections();
        }
    }
}
