/*
 * Accepts TCP connections on the configured port, and optionally on one address, handing each
 * permitted connection to a Store task on the supplied pool. run opens the server socket, then
 * loops on accept until stopped, closing at once any socket whose address is not allowed. stop
 * sets the stopped flag and closes the socket, so a blocked accept throws and the loop exits,
 * after which the pool is shut down. The flag and the socket are guarded by this object's monitor,
 * so openServerSocket and stop cannot interleave.
 */
package com.ellerel.meddream.dicom.store;

import com.garberex.log.DefaultJdtLogger;
import com.ellerel.meddream.dicom.store.configuration.DicomServiceProperties;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationEventPublisher;

public class DicomStoreServer implements Runnable
{
	private final DicomServiceProperties dicomServiceProperties;
	private final ExecutorService threadPool;
	private final ApplicationEventPublisher applicationEventPublisher;
	private final BuildProperties buildProperties;
	/**
	 * Written by stop() on another thread and read through the synchronized isStopped(), so the
	 * accept loop sees the change.
	 */
	private boolean isStopped;
	/**
	 * Null until openServerSocket succeeds, and stays null if stop() ran first.
	 */
	ServerSocket serverSocket;
	private final static Logger LOG = LoggerFactory.getLogger(DicomStoreServer.class);

	public DicomStoreServer(DicomServiceProperties dicomServiceProperties, ExecutorService executorService,
			ApplicationEventPublisher applicationEventPublisher, BuildProperties buildProperties)
	{
		this.dicomServiceProperties = dicomServiceProperties;
		this.threadPool = executorService;
		this.applicationEventPublisher = applicationEventPublisher;
		this.buildProperties = buildProperties;

		// ---- Adjust log levels and some other parameters
		if( LOG.isErrorEnabled() )
			DefaultJdtLogger.setLevel( DefaultJdtLogger.ERROR );
		// Each later check overwrites the level set before it, so the most verbose level enabled
		// in SLF4J wins; with DEBUG enabled the level is set to ERROR, WARN, INFO, then DEBUG.
		if( LOG.isWarnEnabled() )
			DefaultJdtLogger.setLevel( DefaultJdtLogger.WARN );
		if( LOG.isInfoEnabled() )
			DefaultJdtLogger.setLevel( DefaultJdtLogger.INFO );
		if( LOG.isDebugEnabled() )
			DefaultJdtLogger.setLevel( DefaultJdtLogger.DEBUG );
		if( LOG.isTraceEnabled() )
			DefaultJdtLogger.setLevel( DefaultJdtLogger.TRACE );

		// A static setting, so it applies to every JdtConfig user in the JVM, not just this
		// server.
		JdtConfig.IGNORE_EOF_IN_FRAGMENTS = true;
	}

	@Override
	public void run()
	{
		// If stop() already ran, nothing is opened and the loop below is skipped because
		// isStopped() is true, so the null serverSocket is never used.
		openServerSocket();
		while(!isStopped())
			{
			Socket clientSocket;
			try
				{
				clientSocket = this.serverSocket.accept();
				}
			catch (IOException e)
				{
				// Closing the socket in stop() makes accept throw; the flag tells a requested stop
				// apart from a real error, and both end the loop.
				if(isStopped())
					{
					LOG.info("Server Stopped.");
					break;
					}
				LOG.error("Error accepting client connection.", e);
				break;
				}

			if(isIpAllowed(clientSocket))
				{
				// The accepted socket is passed to the Store task and is not closed here.
				this.threadPool.execute(new Store(clientSocket, dicomServiceProperties,
						applicationEventPublisher, buildProperties));
				}
			else
				{
				try
					{
					clientSocket.close();
					}
				catch (IOException e)
					{
					LOG.debug("Can't close client socket", e);
					}
				}
			}
		// Queued Store tasks still run to completion, but the pool takes no new ones.
		this.threadPool.shutdown();
		LOG.info("Server Stopped.");
	}

	boolean isIpAllowed(Socket clientSocket)
	{
		if(!dicomServiceProperties.getAllowedIps().isEmpty())
		{
			String hostAddress = clientSocket.getInetAddress().getHostAddress();
			boolean ret = dicomServiceProperties.getAllowedIps().contains(hostAddress);
			if(!ret)
				LOG.warn("Restricted access from {}, access is allowed only from: {}", hostAddress,
						dicomServiceProperties.getAllowedIps());
			return ret;
		}
		return true;
	}

	private synchronized boolean isStopped()
	{
		return isStopped;
	}

	public synchronized void stop()
	{
		isStopped = true;
		try
			{
			if(this.serverSocket != null)
				this.serverSocket.close();
			}
		catch (IOException e)
			{
			// The flag is set before the close is attempted, so the loop still stops even if this
			// exception is thrown.
			throw new DicomStoreServiceException("Error closing server", e);
			}
	}

	/**
	 * Synchronized with stop(), which then closes a socket that is being opened; after a stop()
	 * nothing is opened.
	 */
	synchronized void openServerSocket()
	{
		if(isStopped)
			return;
		try
			{
			if(StringUtils.isEmpty(dicomServiceProperties.getAddress()))
				{
				// Without an address the socket binds on all local interfaces.
				this.serverSocket = new ServerSocket(dicomServiceProperties.getPort());
				LOG.info("Listening for incoming TCP/IP connection on port {}", dicomServiceProperties.getPort());
				}
			else
				{
				// A backlog of 0 makes ServerSocket use its default queue length; the address text
				// is resolved by InetAddress.getByName.
				this.serverSocket = new ServerSocket(dicomServiceProperties.getPort(), 0,
						InetAddress.getByName(dicomServiceProperties.getAddress()));
				LOG.info("Listening for incoming TCP/IP connection on address {}",
						dicomServiceProperties.getAddress() + ":" + dicomServiceProperties.getPort());
				}
			}
		catch (IOException e)
			{
			// Thrown out of run() before the accept loop begins, so in that case no connection is
			// ever accepted.
			throw new DicomStoreServiceException("Cannot open socket", e);
			}
	}
}
