/*
 * Base for SCUs that manages the life of one DICOM association. It opens a socket from a
 * configurable factory, optionally completes a TLS handshake, sends an A-ASSOCIATE request built
 * from an AssociationRequest, and sets the sending PDU length from the reply; later it sends
 * A-RELEASE and closes the socket. Subclasses fill in the request through addSCUSpecificDetails
 * and use getAssociationIO for their own DIMSE exchanges. Each network step fires start and end
 * progress events to the registered listeners. The expected order is createAssociationRequest,
 * associate, the subclass work, then release; after cancel, associate and release throw.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.ExtendedNegotiation;
import com.garberex.dicom.network.Reject;
import com.garberex.dicom.network.ReleaseRequest;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.dicom.network.UserIdentityNegotiationRequest;
import com.garberex.dicom.network.tls.ConfigurableTLSSocketFactory;
import com.garberex.dicom.scu.AbortException;
import com.garberex.dicom.scu.AssociationRequest;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.RejectException;
import com.garberex.dicom.scu.SCU;
import com.garberex.dicom.scu.SCUException;
import com.garberex.dicom.scu.SCUPresentationContext;
import com.garberex.dicom.scu.SCUProgressEvent;
import com.garberex.dicom.scu.SCUProgressListener;
import com.garberex.dicom.scu.SOPClassExtendedNegotiation;
import com.garberex.dicom.scu.SOPClassRoleSelection;
import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * All SCU-implementations should extend this class. It implements the addition
 * of <code>SCUProgressListener</code>s, the creation of an
 * <code>AssociationRequest</code>, the association handling and the release
 * of the connection.
 *  
 */
abstract class BasicSCU
	implements SCU
{

	private static final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
		BasicSCU.class);

	private String host;
	private int port;
	private String calledAE;
	private String callingAE;
	private UserIdentityNegotiationRequest userIdentityNegotiationRequest;
	/**
	 * Offered to the peer as the largest PDU this side will receive: 32768 bytes.
	 */
	private int maxReceivePduSize = 32 * 1024;
	/**
	 * 0 means no local limit on sending, so the peer's limit decides (see associate).
	 */
	private int maxSendPduSize = 0;
	/**
	 * -1 means the socket default is kept; the setters accept only values of 0 or more, so -1
	 * cannot be restored once changed.
	 */
	private int readTimeout = -1;
	private int connectTimeout = -1;
	/**
	 * Built by createAssociationRequest, read by the no-argument associate(), and cleared by
	 * release.
	 */
	private BasicAssociationRequest associationRequest;
	private BasicAssociationResult associationResult;
	private Socket socket;
	/**
	 * Non-null only while an association is established; release uses this to choose between a
	 * full release and just closing the socket.
	 */
	private AssociationIO associationIO;
	/**
	 * Once set it stays true; associate, release and subclasses check it through checkCancelled.
	 */
	private boolean cancelled;
	private List progressListeners = new ArrayList();
	private SocketFactory socketFactory = SocketFactory.getDefault();

	BasicSCU(String host, int port, String calledAE, String callingAE)
	{
		this.host = host;
		this.port = port;
		this.calledAE = calledAE;
		this.callingAE = callingAE;
	}

	public AssociationResult associate()
		throws IOException, SCUException
	{
		// createAssociationRequest must run first; otherwise the field is still null.
		return associate(associationRequest);
	}

	public AssociationResult associate(AssociationRequest associationRequest_)
		throws IOException, SCUException
	{

		checkCancelled();
		try
		{
			// create socket and connect (step 1)
			socket = socketFactory.createSocket();
			// Set before connecting, so it also bounds the TLS handshake and every association
			// read; 0 means reads wait without limit, as Socket.setSoTimeout defines.
			if (readTimeout >= 0)
			{
				socket.setSoTimeout(readTimeout);
			}
			fireSCUProgressStart(1, socket);
			// Passing 0 to Socket.connect means no connect time limit; -1 uses the untimed
			// overload.
			if (connectTimeout >= 0)
			{
				socket.connect(
					new InetSocketAddress(host, port),
					connectTimeout);
			}
			else
			{
				socket.connect(new InetSocketAddress(host, port));
			}
			// The handshake is forced only for sockets from ConfigurableTLSSocketFactory; any
			// other SSL socket handshakes on its first I/O.
			if (socket instanceof SSLSocket
				&& socketFactory instanceof ConfigurableTLSSocketFactory)
			{
				// force the TLS handshake before the association starts
				SSLSocket ssl = (SSLSocket) socket;
				ssl.startHandshake();
			}
			associationIO = new AssociationIO(
				socket.getInputStream(), socket.getOutputStream());
			fireSCUProgressEnd(1, socket);

			Request request = new Request();
			request.setCalledTitle(calledAE);
			request.setCallingTitle(callingAE);
			request.setMaxPduSize(maxReceivePduSize);
			request.setUserIdentityNegotiationRequest(
				userIdentityNegotiationRequest);

			SCUPresentationContext[] scuPresentationContexts =
				associationRequest_.getPresentationContexts();

			for (int i = 0; i < scuPresentationContexts.length; i++)
			{
				SCUPresentationContext pc = scuPresentationContexts[i];
				request.addPresentationContext(
					pc.getPresentationContextId(),
					pc.getAbstractSyntax(),
					pc.getTransferSyntaxes());
			}

			SOPClassExtendedNegotiation[] sopClassExtendedNegotiations =
				associationRequest_.getExtendedNegotiations();
			// Each SOP-class extended negotiation is converted one-to-one, keeping its position.
			ExtendedNegotiation[] extendedNegotiations =
				new ExtendedNegotiation[sopClassExtendedNegotiations.length];
			for (int i = 0; i < sopClassExtendedNegotiations.length; i++)
			{
				extendedNegotiations[i] =
					new ExtendedNegotiation(
						sopClassExtendedNegotiations[i].getSOPClassUID(),
						sopClassExtendedNegotiations[i].getBytes());
			}
			request.setExtendedNegotiations(extendedNegotiations);

			try
			{
				SOPClassRoleSelection[] roleSelections =
					associationRequest_.getRoleSelections();
				for (int i = 0; i < roleSelections.length; i++)
				{
					request.setScuScpRoleSelection(
						roleSelections[i].getSOPClassUID().getConstant(),
						roleSelections[i].getScuRole(),
						roleSelections[i].getScpRole());
				}
			}
			catch (IllegalValueException ex)
			{
				throw new SCUException(ex);
			}

			// step 2: sending the association request
			fireSCUProgressStart(2, request);
			associationIO.write(request);
			fireSCUProgressEnd(2, request);

			// step 3: receiving the association response
			fireSCUProgressStart(3, null);
			ULServiceMessage response = associationIO.read();
			fireSCUProgressEnd(3, response);

			switch (response.getMessageType())
			{
				case ULServiceMessage.A_ASSOCIATE_AC :
					Acknowledge acknowledge = (Acknowledge) response;

					associationResult = new BasicAssociationResult(
						associationRequest_, acknowledge);
					// Example: with maxSendPduSize 65536 and a peer limit of 16384, the send
					// length is 16384; a peer limit of 0 gives 65536; with no local cap and a peer
					// limit of 0 it falls back to 16384.
					if (this.maxSendPduSize > 0)
					{
						associationIO.setMaxPduLength(
							acknowledge.getMaxPduSize() > 0 ? Math.min(
								this.maxSendPduSize, acknowledge.getMaxPduSize())
							: this.maxSendPduSize);
					}
					else
					{
						associationIO.setMaxPduLength(acknowledge.getMaxPduSize() > 0 ? acknowledge.getMaxPduSize() : 16384);
					}

					return associationResult;

				// After a reject or abort there is no association to release, so release() only
				// closes the socket.
				case ULServiceMessage.A_ASSOCIATE_RJ :
					associationIO = null;
					throw new RejectException((Reject) response);
				case ULServiceMessage.A_ABORT :
					associationIO = null;
					throw new AbortException((Abort) response);
				// For any other reply the association I/O and socket stay set, so release() will
				// try a full release.
				default :
					throw new SCUException(
						"unexpected message type read: "
							+ response.getMessageType());
			}

		}
		catch (DicomException e)
		{
			throw new SCUException(e);
		}

	}

	public void release()
		throws IOException, SCUException
	{

		// Throws once cancelled; cancel(true) calls release before setting the flag, so that path
		// still runs.
		checkCancelled();

		// Also reached when associate was never called; if there is no socket either, nothing
		// happens.
		if (associationIO == null)
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
			return;
		}

		try
		{

			// step 6: sending the release request
			ReleaseRequest releaseRequest = new ReleaseRequest();
			fireSCUProgressStart(6, releaseRequest);
			associationIO.write(releaseRequest);
			fireSCUProgressEnd(6, releaseRequest);

			// step 7: receiving the release response
			fireSCUProgressStart(7, null);
			ULServiceMessage ulServiceMessage = associationIO.read();
			fireSCUProgressEnd(7, ulServiceMessage);

			// Any reply other than A-RELEASE-RP is an error, yet the finally block still closes
			// the socket and clears all association state.
			if (ulServiceMessage.getMessageType() != ULServiceMessage.A_RELEASE_RP)
			{
				throw new SCUException(
					"unexpected pdu received in association release: "
						+ ulServiceMessage);
			}
		}
		catch (DicomException e)
		{
			throw new SCUException(e);
		}
		finally
		{
			socket.close();
			socket = null;
			associationIO = null;
			associationResult = null;
			// The request is cleared too, so createAssociationRequest must run again before the
			// next associate().
			associationRequest = null;
		}
	}

	/**
	 * A graceful cancel first tries a normal release and logs any failure at debug level. Either
	 * way, any remaining socket is closed before the flag is set. Closing the socket makes a read
	 * or write blocked in another thread fail.
	 */
	public synchronized void cancel(boolean graceful)
	{
		try
		{
			if (graceful && socket != null && associationIO != null)
			{
				release();
			}
		}
		catch (Exception e)
		{
			log.debug("error releasing association", e);
		}
		// After a successful graceful release the socket is already null, so this is skipped.
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				log.debug("error closing socket", e);
			}
		}
		cancelled = true;
	}

	public synchronized boolean isCancelled()
	{
		return cancelled;
	}

	protected synchronized void checkCancelled()
		throws SCUException
	{
		if (isCancelled())
			throw new SCUException("scu cancelled");
	}

	public synchronized void addSCUProgressListener(SCUProgressListener scuProgressListener)
	{
		progressListeners.add(scuProgressListener);
	}

	public synchronized void removeSCUProgressListener(SCUProgressListener scuProgressListener)
	{
		progressListeners.remove(scuProgressListener);
	}

	public AssociationRequest createAssociationRequest()
		throws SCUException
	{
		associationRequest = new BasicAssociationRequest();
		addSCUSpecificDetails(associationRequest);
		return associationRequest;
	}

	protected abstract void addSCUSpecificDetails(BasicAssociationRequest associationRequest)
		throws SCUException;

	protected synchronized void fireSCUProgressStart(int step, Object object)
	{
		fireSCUProgress(step, 1, object);
	}

	protected synchronized void fireSCUProgressEnd(int step, Object object)
	{
		fireSCUProgress(step, 2, object);
	}

	// phase 1 marks the start of a step, phase 2 its end
	protected synchronized void fireSCUProgress(int step, int phase, Object object)
	{
		if (phase != 1
			&& phase != 2)
			throw new IllegalArgumentException("phase param is wrong");

		// Events are logged at debug level and delivered in registration order on the calling
		// thread; a listener that throws stops delivery to later listeners and propagates into the
		// network step.
		SCUProgressEvent scuProgressEvent =
			new SCUProgressEvent(step, phase, object);
		log.debug(scuProgressEvent);

		for (Iterator it = progressListeners.iterator(); it.hasNext();)
		{
			((SCUProgressListener) it.next()).onSCUProgress(scuProgressEvent);
		}
	}

	protected AssociationIO getAssociationIO()
	{
		return associationIO;
	}

	protected BasicAssociationResult getAssociationResult()
	{
		return associationResult;
	}

	/**
	 * Writes an A-ABORT without closing the socket or clearing state; it needs an established
	 * association, since associationIO is used directly.
	 */
	public void abort(int source, int reason)
		throws IOException, SCUException
	{
		try
		{
			associationIO.write(new Abort(source, reason));
		}
		catch (DicomException e)
		{
			throw new SCUException(e);
		}
	}

	public SocketFactory getSocketFactory()
	{
		return socketFactory;
	}

	public void setSocketFactory(SocketFactory socketFactory)
	{
		this.socketFactory = socketFactory;
	}

	public void setUserIdentityNegotationRequest(UserIdentityNegotiationRequest userIdentityNegotationRequest)
	{
		this.userIdentityNegotiationRequest = userIdentityNegotationRequest;
	}

	public UserIdentityNegotiationRequest getUserIdentityNegotationRequest()
	{
		return userIdentityNegotiationRequest;
	}

	public int getMaxSendPduSize()
	{
		return maxSendPduSize;
	}

	/**
	 * Only positive values are accepted; 0 exists only as the initial "no local cap" default.
	 */
	public void setMaxSendPduSize(int maxSendPduSize)
	{
		if (maxSendPduSize <= 0)
		{
			throw new IllegalArgumentException(
				"the maximum pdu size for sending must be > 0");
		}
		this.maxSendPduSize = maxSendPduSize;
	}

	public int getMaxReceivePduSize()
	{
		return maxReceivePduSize;
	}

	public void setMaxReceivePduSize(int maxReceivePduSize)
	{
		this.maxReceivePduSize = maxReceivePduSize;
	}
	
	public int getConnectTimeout()
	{
		return connectTimeout;
	}

	/**
	 * 0 is accepted here and means no connect time limit.
	 */
	public void setConnectTimeout(int connectTimeout)
	{
		if (connectTimeout < 0)
		{
			throw new IllegalArgumentException(
				"connect timeout must be >= 0");
		}
		this.connectTimeout = connectTimeout;
	}

	public int getReadTimeout()
	{
		return readTimeout;
	}

	/**
	 * 0 is accepted here and means reads wait without limit.
	 */
	public void setReadTimeout(int readTimeout)
	{
		if (readTimeout < 0)
		{
			throw new IllegalArgumentException(
				"read timeout must be >= 0");
		}
		this.readTimeout = readTimeout;
	}
}
