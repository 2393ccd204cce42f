/*
 * Drives the license lifecycle on top of the factory. The constructor validates the config and
 * loads the license, and start and close bring the instance and runners up and down. Activation,
 * reload and demo switching each snapshot the current info, change the license, restart monitoring
 * and pass the snapshot to the change manager. Static helpers enforce connection limits and mask
 * serials; getInfo returns the masked serial, which activateLicense and checkLicense swap back for
 * the stored one.
 */
package com.ellerel.license.service;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.LicenseModules;
import com.ellerel.license.modules.Modules;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.server.LicenseRequest;
import com.ellerel.license.service.types.CheckResponse;
import com.ellerel.license.service.types.DistributorData;
import com.ellerel.license.service.types.EndUserData;
import com.ellerel.license.service.types.LicenseData;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.LicenseMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main service that links all application components together.
 */
public class LicenseService extends LicenseFactory implements LicenseServiceInterface {

	private static final Logger LOG = LoggerFactory.getLogger(LicenseService.class);

	/** Serial prefixes whose first serial part is masked keeping its first digit */
	private static final Set<String> LIC_START_TO_IGNORE = new HashSet<>();

    public LicenseService(LicenseConfiguration config) {
        super(config);
        // Load errors are logged and swallowed, so construction succeeds even when the license
        // cannot be loaded; start still has to be called separately.
        load();
    }


    public static void checkDemoAlreadyConnected(boolean isDemo, boolean hasConnections) {
    	// A demo license allows a single connection; checkConnectionCount passes connectionCount >
    	// 1, so a second connection throws.
    	if(isDemo && hasConnections) {
    		LOG.error("License is DEMO and one user already connected");
    		throw new LicenseException(LicenseMessages.DEMO_ALREADY_CONNECTED.getTM());
    	}
    }

    public static void checkMaxConnectionReached(boolean unlimited, long max, long current) {
    	// The limit is inclusive: with max 5, a count of 5 passes and 6 throws; unlimited licenses
    	// skip the check.
    	if(!unlimited && current > max) {
    		LOG.error("Already connected users:{}", max);
    		throw new LicenseException(LicenseMessages.CONNECTION_COUNT_EXCEEDED.getTM().addParameter("count", max));
    	}
    }

    /**
     * Masks every hyphen-separated part except the last; a serial without hyphens comes back
     * unchanged and a blank one becomes empty.
     */
    public static String getMaskedSerial(String serial) {
    	if(serial.isBlank()) {
    		return "";
    	}
    	String[] split = serial.split("-");
        for (int i = 0; i < split.length - 1; i++) {
        	if(i == 0 && LIC_START_TO_IGNORE.stream().anyMatch(split[i]::startsWith)) {
        		int size = split[i].length();
        		// Each digit followed by word characters collapses to one asterisk, and the part
        		// is then padded back to its length, so characters before that digit stay visible:
        		// with prefix AB registered, AB12CD-3456-XY9Z becomes AB****-****-XY9Z.
        		split[i] = split[i].replaceAll("(\\d)(\\w)+", "*");
        		split[i] += "*".repeat(size - split[i].length());
        	} else {
        		// Without a matching prefix every word character becomes an asterisk, so 3456
        		// becomes ****.
        		split[i] = split[i].replaceAll("\\w", "*");
        	}
        }

        return String.join("-", split);
    }

    /**
     * Adds to a static set shared by all service instances; a repeated prefix is stored once.
     */
    public static void setIgnoreLicStart(String licStart) {
    	LIC_START_TO_IGNORE.add(licStart);
    }

    /**
     * Copies the factory's license data, software details and module lists into a new info object,
     * masking the serial on the way.
     */
    public static LicenseInfoData getInfo(LicenseFactory factory) {
    	License license = factory.getLicense();
    	LicenseData licData = license.getData();
    	LicenseInfoData result = new LicenseInfoData();
        result.setDemo(licData.isDemo());
        result.setDistributor(CommonUtils.mapData(licData.getDistributor(), DistributorData.class));
        result.setEndUser(CommonUtils.mapData(licData.getEndUser(), EndUserData.class));
        result.setDocker(licData.isDocker());
        result.setMaxConnection(licData.getMaxConnection());
        result.setMaxConnectionName(licData.getMaxConnectionName());
        result.setOnline(licData.isOnline());
        result.setRebranded(licData.isRebranded());
        result.setUsedAsModule(licData.isUsedAsModule());
        result.setSerial(getMaskedSerial(licData.getSerial()));
        result.setSoftware(license.getSoftware());
        result.setReleaseDate(license.getReleaseDate());
        result.setVersion(license.getVersion());
        result.setValidTo(licData.getValidTo());
        result.setUpdateTo(licData.getUpdateTo());
        result.setHost(licData.getHost());
        result.setProductID(licData.getProductID());
        result.setLicenseId(license.getLicenseId());
        LicenseModules licenseModules = factory.getLicenseModules();
        result.setModuleNameList(licenseModules.getNameList());
        result.setModuleNames(licenseModules.getNames());
        result.setModules(licenseModules.getModulesData());
    	return result;
    }

    private void load() {
        try {
            getLicense().loadLicense();
        } catch (Exception ex) {
        	LOG.error(ex.getMessage(), ex);
        }
    }

    public void start() {
    	getInstance().start();
    	getValidationRunner().start();
    	getOnlineRunner().start();
    	getStatisticRunner().start();
    	getFileChangeRunner().start();
    }

    /**
     * Closes all components that were opened by LicenseService
     */
    public void close() {
		// Each getter builds its component if it is absent, so close on a service that was never
		// started creates the instance and runners before closing them.
		getInstance().close();
		getValidationRunner().close();
		getOnlineRunner().close();
		getStatisticRunner().close();
		getFileChangeRunner().close();
		getChanges().close();
    }

    /**
     * Validates user connection count
     */
    public void checkConnectionCount(long connectionCount) {
    	LicenseData licData = getLicense().getData();

    	// The instance check runs first, then the demo rule, then the maximum.
    	getInstance().allows();
    	checkDemoAlreadyConnected(licData.isDemo(), connectionCount > 1);
    	checkMaxConnectionReached(licData.isUnlimitedMaxConnections(), licData.getMaxConnection(), connectionCount);
    }

    /**
     * Activates the license with the given serial and updates license data
     */
    public synchronized void activateLicense(String serial) {
    	String licSerial = getLicense().getData().getSerial();
    	// A masked serial equal to the masked stored serial is replaced by the real one, so a
    	// value shown by getInfo can be resubmitted; any other serial is sent as given.
    	if(!licSerial.isBlank() && serial.contains("*") && serial.equals(getMaskedSerial(licSerial))) {
    		serial = licSerial;
    	}
    	LOG.info("License activation serial: {}", serial == null ? null : getMaskedSerial(serial));

    	// Taken before the license changes, so the change manager receives the pre-change info.
    	LicenseInfoData licInfo = getInfo(this);
    	License license = getLicense();
        String licString = LicenseRequest.activateLicense(serial, license);
        try {
       		license.updateLicenseData(licString);
        } catch(LicenseException ex) {
        	// Monitoring is still restarted on failure, with its own error suppressed, so the
        	// activation exception is the one rethrown.
        	updateLicenseMonitoring(false, licInfo);
        	throw ex;
        }

        updateLicenseMonitoring(true, licInfo);
    }

    /**
     * Checks the given serial
     * @return List of available modules
     */
    public List<Modules> checkLicense(String serial) {
    	String licSerial = getLicense().getData().getSerial();
    	if(!licSerial.isBlank() && serial.contains("*") && serial.equals(getMaskedSerial(licSerial))) {
    		serial = licSerial;
    	}
		LOG.info("License check serial: {}", serial == null ? null : getMaskedSerial(serial));

    	CheckResponse checkResponse = LicenseRequest.checkLicense(serial, getLicense());
    	if(!CommonUtils.isEmpty(checkResponse.getModules())) {
	    	// Modules are parsed into a separate factory that shares only the config, so checking
	    	// a serial leaves the live license modules untouched.
	    	LicenseFactory tmpFactory = new LicenseFactory();
	    	tmpFactory.setConfig(getConfig());
	    	LicenseModules tmpModules = new LicenseModules(tmpFactory);
			tmpModules.parseBaseModuleData(checkResponse.getModules());
			return tmpModules.getEnabledModules();
    	}
    	return new ArrayList<>();
    }

    /**
     * Reloads license and restarts license monitoring
     */
    public synchronized void reloadLicense() {

    	LicenseInfoData licInfo = getInfo(this);
    	LOG.info("Reload license data");
        try {
        	getLicense().loadLicense();
        } catch (LicenseException ex) {
        	updateLicenseMonitoring(false, licInfo);
        	throw ex;
        }
        updateLicenseMonitoring(true, licInfo);
    }

    private void updateLicenseMonitoring(boolean throwException, LicenseInfoData licInfo) {
    	// Restarting returns its error instead of throwing, so the change callbacks run before any
    	// rethrow; the error is thrown only when throwException is true.
    	LicenseException licException = getLicense().restartAll(true, true);
    	getChanges().runOnChangesUpdate(licInfo);
    	if(licException != null && throwException) {
        	throw licException;
        }
    }

	public boolean isDemo() {
		return getLicense().getData().isDemo();
	}

	public void setDemo() {
    	LicenseInfoData licInfo = getInfo(this);
		License license = getLicense();
		license.setDemo();
    	updateLicenseMonitoring(false, licInfo);
	}

	public long getMaxConnection() {
		return getLicense().getData().getMaxConnection();
	}

	public LicenseInfoData getInfo() {
		return getInfo(this);
	}

	public List<BaseModuleData> getModules() {
		return getLicenseModules().getModulesData();
	}

	public List<String> getModulesNames() {
		return getLicenseModules().getNameList();
	}

    @Override
    public BaseModuleData getModule(Modules module) {
		return getLicenseModules().getModule(module).getData();
	}


    @Override
    public boolean hasModule(Modules module) {
		return getLicenseModules().enabled(module);
	}

}
