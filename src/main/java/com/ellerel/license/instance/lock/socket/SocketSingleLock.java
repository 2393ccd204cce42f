/*
 * Keeps one running copy per license instance by binding a loopback server socket on a port
 * derived from the instance data. A second process that computes the same port fails to bind, and
 * its lock returns false. getPortNumber picks the port, lock binds it, reLock binds again only
 * when the port changes, and unlock/close close the socket. The count is 1 while the socket is
 * open and 0 otherwise.
 */
package com.ellerel.license.instance.lock.socket;

import com.ellerel.license.instance.lock.InstanceLock;
import com.ellerel.license.instance.types.InstanceData;
import com.ellerel.license.util.CommonUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java Socket implementation to lock instances
 */
public class SocketSingleLock implements InstanceLock {

	private static final Logger LOG = LoggerFactory.getLogger(SocketSingleLock.class);

	private final AtomicInteger portNumber = new AtomicInteger(0);
	private final InstanceData infoData = new InstanceData();
	private ServerSocket socketServer;

	public static int getPortNumber(final InstanceData infoData) {
		String instance = "";
		String software = "";

		int port = 0;

		if (infoData != null) {
			instance = infoData.getInstance();
			port = CommonUtils.getInt(instance);

			// An instance value that parses to a number from 49152 to 65535 is used directly as
			// the port; for example, "50000" gives 50000.
			if (port > 0xbfff && port < 0x10000) {
				return port;
			}
			software = infoData.getSoftware();
		}

		// Otherwise the port is 49152 plus the sum of the MD5 string's character codes, capped at
		// 65535. For example, codes totalling 3000 give 52152, and null data hashes only the
		// prefix.
		final String lockName = CommonUtils.getMD5("MD1" + software + instance);

		port = 0xc000;
		for (char ch : lockName.toCharArray()) {
			port += ch;
		}
		return Math.min(port, 0xffff);
	}

	@Override
	public void setLicenseReloadHandler(Supplier<InstanceData> reloadHandler) {

	}

	@Override
	public synchronized boolean lock(final InstanceData infoData) {
		if (isLocked()) {
			unlock();
		}
		this.infoData.updateInstanceData(infoData);

		portNumber.set(getPortNumber(infoData));
		try {
			socketServer = new ServerSocket(portNumber.get(), 1, InetAddress.getByName("127.0.0.1"));
			LOG.debug("Lock license on port {}", portNumber);
			return true;
		} catch (Exception e) {
			LOG.error("Fails to lock license on port {}", portNumber, e);
		}
		return false;
	}

	@Override
	public synchronized void unlock() {
		if (isLocked()) {
			try {
				socketServer.close();
				waitClose();
			} catch (IOException e) {
				LOG.trace("Failed to close socket", e);
			}
		}
	}

	@Override
	public void close() {
		unlock();
	}

	@Override
	public boolean isLocked() {
		return socketServer != null && !socketServer.isClosed();
	}

	@Override
	public int getCount() {
		if (isLocked()) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean isLockedLicense() {
		return isLocked();
	}

	@Override
	public boolean reLock(final InstanceData infoData) {
		// A changed port needs a fresh bind; otherwise only the stored data is refreshed and the
		// open socket is kept.
		if (!isLocked() || getPortNumber(infoData) != portNumber.get()) {
			return lock(infoData);
		}
		this.infoData.updateInstanceData(infoData);
		return isLocked();
	}

	private void waitClose() {
		// Waits at most five seconds, sleeping one second per check, for the socket to report
		// closed.
		for (int i = 0; i < 5; i++) {
			if (!socketServer.isClosed()) {
				CommonUtils.sleep(1000L);
			}
		}
	}

}
