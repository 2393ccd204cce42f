/*
 * Declares the public license service contract; close is redeclared without a checked exception,
 * so try-with-resources callers need not catch Exception.
 */
package com.ellerel.license.service;

import com.ellerel.license.modules.Modules;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.types.LicenseInfoData;

import java.util.List;

public interface LicenseServiceInterface extends AutoCloseable {

	void start();

	@Override
    void close();

	/**
	 * LicenseService implements this by throwing LicenseException when the count breaks a limit.
	 */
	void checkConnectionCount(long connectionCount);

	void activateLicense(String serial);

	List<Modules> checkLicense(String serial);

	void reloadLicense();

	boolean isDemo();

	void setDemo();

	long getMaxConnection();

	LicenseInfoData getInfo();

	List<BaseModuleData> getModules();

	List<String> getModulesNames();

	BaseModuleData getModule(Modules module);

	boolean hasModule(Modules module);

}
