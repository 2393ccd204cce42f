/*
 * Limits how many copies of a licensed application may run by holding an InstanceLock, which is a
 * socket-based lock unless another one is set. start or restart locks with InstanceData built from
 * the current license. validateLock then throws LicenseException on a failed lock or on a
 * connection count above the licensed instance count. The lock is given loadLicense as its reload
 * handler, which reloads the license, restarts the validation, statistic and online runners, and
 * reports changes. A JVM shutdown hook closes the lock, and valid/allows treat the lock as
 * satisfied when the configuration turns instance locking off.
 */
package com.ellerel.license.instance;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.instance.lock.InstanceLock;
import com.ellerel.license.instance.lock.socket.SocketSingleLock;
import com.ellerel.license.instance.types.InstanceData;
import com.ellerel.license.pc.MyPCData;
import com.ellerel.license.service.CommonDataImpl;
import com.ellerel.license.service.License;
import com.ellerel.license.service.LicenseFactory;
import com.ellerel.license.service.LicenseService;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.license.util.LicenseMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance lock logic
 */
public class LicenseInstance extends CommonDataImpl {

	private static final Logger LOG = LoggerFactory.getLogger(LicenseInstance.class);

	// Handle to prevent multiple instance of the application
	private InstanceLock instanceLock = null;

	public LicenseInstance(LicenseFactory factory) {
		super(factory);
		// The hook releases the lock when the JVM exits, even if close is never called directly.
		Runtime.getRuntime().addShutdownHook(new Thread(this::close, getClass().getName() + ".addShutdownHook()"));
	}

	public InstanceLock getInstanceLock() {
		if (instanceLock == null) {
			instanceLock = new SocketSingleLock();
		}
		return instanceLock;
	}

	/**
	 * Moves the lock state to the new lock. The old lock is released first, and the new lock is
	 * started only if the old one was active.
	 */
	public void setInstanceLock(InstanceLock newInstanceLock) {
		boolean active = active();
		unlock();
		this.instanceLock = newInstanceLock;
		if (active) {
			start();
		}
	}

	public InstanceData getInfo() {
		final License license = getLicense();
		final InstanceData result = new InstanceData();
		result.setSoftware(license.getSoftware());
		result.setLicenseId(license.getLicenseId());
		result.setInstanceId(license.getInstanceId());
		result.setInstance(license.getData().getInstance());
		result.setInstanceMaxConnection(license.getData().getInstanceCount());
		return result;
	}

	public synchronized void start() {
		if (getConfig().runInstanceLock()) {
			if (!active()) {
				getInstanceLock().setLicenseReloadHandler(this::loadLicense);
				// The field is non-null here because getInstanceLock on the line above has created
				// it if needed.
				validateLock(instanceLock.lock(getInfo()));
				if (LOG.isDebugEnabled()) {
					LOG.info("Started instance lock {}, {}", getLicense().getSoftware(), MyPCData.osInfo());
				}
			}
		}
	}

	private synchronized void validateLock(boolean result) {
		if (!result || !active()) {
			final String softwareName = getLicense().getSoftware();
			LOG.error("Can't lock instance for {}", softwareName);
			throw new LicenseException(
				  LicenseMessages.FAILED_TO_LOCK_INSTANCE.getTM().addParameter("software", softwareName));
		}

		final int count = getLicense().getData().getInstanceCount();
		// For example, a license allowing 2 instances with a lock reporting 3 is released and
		// rejected; the socket lock never reports more than 1.
		if (getInstanceLock().getCount() > count) {
			instanceLock.unlock();
			throw new LicenseException(
				  LicenseMessages.LICENSE_INSTANCE_COUNT_EXCEEDED.getTM().addParameter("count", count));
		}
	}

	private InstanceData loadLicense() {
		final LicenseInfoData oldData = LicenseService.getInfo(getFactory());
		LOG.info("Reload license data");
		// A failed reload is only logged, so the runners still restart and the change update still
		// runs on whatever data the license now holds.
		try {
			getLicense().loadLicense();
		} catch (LicenseException e) {
			LOG.trace("Reload license with error", e);
		}

		getValidationRunner().restart();
		getStatisticRunner().restart();
		getOnlineRunner().restart();

		// oldData is read before the reload, so the change update gets the license info from
		// before the reload.
		getChanges().runOnChangesUpdate(oldData);

		return getInfo();
	}

	public synchronized void unlock() {
		if (active()) {
			instanceLock.unlock();
			LOG.debug("Instance unlock");
		}
	}

	public synchronized void close() {
		if (active()) {
			instanceLock.close();
			LOG.debug("Instance closed");
		}
	}

	public synchronized void restart() {
		if (getConfig().runInstanceLock()) {
			getInstanceLock().setLicenseReloadHandler(this::loadLicense);
			validateLock(instanceLock.reLock(getInfo()));
			if (LOG.isDebugEnabled()) {
				LOG.info("Updated instance lock {}, {}", getLicense().getSoftware(), MyPCData.osInfo());
			}
		}
	}

	public boolean active() {
		return instanceLock != null && instanceLock.isLocked();
	}

	public boolean valid() {
		if (!getConfig().runInstanceLock()) {
			return true;
		}
		return active();
	}

	public void allows() {
		if (!valid()) {
			LOG.error("License instance not valid");
			throw new LicenseException(LicenseMessages.LICENSE_INSTANCE_NOT_VALID.getTM());
		}
	}

	public int connected() {
		if (active()) {
			return instanceLock.getCount();
		}
		return 0;
	}

}
