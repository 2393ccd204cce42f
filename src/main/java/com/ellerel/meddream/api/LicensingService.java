/*
 * License operations: reading the current LicenseInfoData with its edition flags, module list,
 * serial and days to expiry, activating from a string, validating against a usage statistic, and
 * cleanup. addOnChange registers a Consumer of LicenseInfoData. Each updated method takes a
 * LicenseInfoData and returns a boolean for its edition.
 */
package com.ellerel.meddream.api;

import com.ellerel.license.modules.Modules;
import com.ellerel.license.service.types.LicenseInfoData;

import java.util.List;
import java.util.function.Consumer;

public interface LicensingService {
	LicenseInfoData getLicense();

	boolean isDemo();

	boolean hasModule(Modules module);

	boolean isVetLicense();

	boolean isReBranded();

	boolean isUsedAsModule();

	List<String> getModuleNames();

	void setStatistic(long statistic);

	void activate(String s);

	void validate(long statistic);

	void cleanUp();

	void addOnChange(Consumer<LicenseInfoData> licenseInformationDataConsumer);

	boolean updatedLite(LicenseInfoData licenseInfo);

	boolean updatedVet(LicenseInfoData licenseInfo);

	boolean updatedEnterprise(LicenseInfoData licenseInfo);

	boolean updatedNonDiagnostic(LicenseInfoData licenseInfo);
	
	boolean isLite();

	boolean isDental();

	boolean isEnterprise();
	
	boolean isPremium();

	/**
	 * @return true if the license is non-diagnostic
	 */
	boolean isNonDiagnostic();

	String getLicenseSerial();

	long licenseExpireDays();
}
