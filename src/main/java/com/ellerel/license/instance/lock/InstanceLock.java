package com.ellerel.license.instance.lock;

import com.ellerel.license.instance.types.InstanceData;

import java.util.function.Supplier;

/**
 * Common interface for application single instance functionality
 */
public interface InstanceLock extends AutoCloseable {

	/**
	 * Set method for check is license reload needed and return new data
	 * @param reloadHandler checker
	 */
	void setLicenseReloadHandler(Supplier<InstanceData> reloadHandler);

	/**
	 * Lock application
	 * @param info software information details
	 *
	 * @return is ok
	 */
	boolean lock(InstanceData info);

	/**
	 * unlock application
	 */
	void unlock();

	/**
	 * is locked
	 *
	 * @return true if locked
	 */
	boolean isLocked();

	/**
	 * How much is locked
	 *
	 * @return count
	 */
	int getCount();

	/**
	 * Is licensed instance is locked
	 *
	 * @return true if licensed instance is locked
	 */
	boolean isLockedLicense();

	/**
	 * Refresh or lock again for other instance
	 *
	 * @param info software information details
	 *
	 * @return true if ok
	 */
	boolean reLock(InstanceData info);

	/**
	 * Narrows AutoCloseable.close to throw no checked exception, so shutdown hooks and callers can
	 * close without try/catch.
	 */
	@Override
	void close();

}
