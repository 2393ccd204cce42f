/*
 * Holds the license service's configuration and lazily builds each collaborator (decoder, license,
 * modules, change manager, instance and four runners) on the first call to its getter. Most of
 * them receive this factory, so they all reach one another through this one object. The
 * configuration is checked whenever it is set, and it must be present before the decoder is first
 * requested, since the decoder is built from it.
 */
package com.ellerel.license.service;

import com.ellerel.license.changes.ChangesManager;
import com.ellerel.license.changes.LicenseChangesManager;
import com.ellerel.license.decoder.LicenseDecoder;
import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.instance.LicenseInstance;
import com.ellerel.license.instance.lock.InstanceLock;
import com.ellerel.license.modules.LicenseModules;
import com.ellerel.license.runners.LicenseFileChangeRunner;
import com.ellerel.license.runners.OnlineRunner;
import com.ellerel.license.runners.StatisticRunner;
import com.ellerel.license.runners.ValidationRunner;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.FileUtils;
import com.ellerel.license.util.LicenseMessages;

import lombok.Setter;

/**
 * Lombok skips any setter already written by hand, so setConfig and the four runner setters below
 * keep their checks and close calls, while the other fields get generated plain assignments that
 * replace a component without closing it.
 */
@Setter
public class LicenseFactory implements CommonData {
    /**
     * @param config           LicenseService configuration
     */
    private LicenseConfiguration config;

    /**
     * @param decoder Main decoder
     */
    private LicenseDecoder decoder;

    /**
     * @param license License object
     */
    private License license;

    /**
     * @param licenseModules All license modules
     */
    private LicenseModules licenseModules;

    /**
     * @param changes   For managing and checking licensing changes
     */
    private LicenseChangesManager changes;

    /**
     * @param instance  License instance holding the instance lock
     */

    private LicenseInstance instance;
    /**
     * Runners
     */
    private StatisticRunner statisticRunner;
    private ValidationRunner validationRunner;
    private OnlineRunner onlineRunner;
    private LicenseFileChangeRunner fileChangeRunner;

    /**
     * Leaves config null, so setConfig must be called before getDecoder is first used.
     */
    public LicenseFactory() {
    }

    /**
     * Goes through setConfig so the same validation applies here as to later changes.
     */
    public LicenseFactory(LicenseConfiguration config) {
        setConfig(config);
    }

    public LicenseConfiguration getConfig() {
        return config;
    }

    public void setConfig(LicenseConfiguration config) {
        // Validation runs before assignment, so a rejected config leaves the previous one in
        // place.
        validateConfig(config);
        this.config = config;
    }

    /**
     * Checks run in a fixed order and the first failure throws, so a config with both an empty
     * path and an empty software name reports only the path message.
     */
    private void validateConfig(LicenseConfiguration config) {
        if (config == null) {
            throw new LicenseException(LicenseMessages.INVALID_LICENSE_CONFIG.getTM());
        }

        if (FileUtils.isEmpty(config.getLicFilePath())) {
            throw new LicenseException(LicenseMessages.EMPTY_LICENSE_PATH.getTM());
        }

        if (CommonUtils.isEmpty(config.getSoftware())) {
            throw new LicenseException(LicenseMessages.EMPTY_SOFTWARE_NAME.getTM());
        }

        if (CommonUtils.isEmpty(config.getVersion())) {
            throw new LicenseException(LicenseMessages.EMPTY_SOFTWARE_VERSION.getTM());
        }

        if (CommonUtils.isEmpty(config.getReleaseDate())) {
            throw new LicenseException(LicenseMessages.EMPTY_SOFTWARE_RELEASE_DATE.getTM());
        }
    }

    public LicenseDecoder getDecoder() {
        // Built once from the decoder settings of the current config; a later setConfig does not
        // rebuild a decoder that already exists.
        if (decoder == null) {
            decoder = new LicenseDecoder(config.getDecoderConfig());
        }
        return decoder;
    }

    public LicenseFactory getFactory() {
        return this;
    }

    public License getLicense() {
        if (license == null) {
            // The license receives this factory, so it shares one set of collaborators with the
            // other components instead of building its own.
            license = new License(this);
        }
        return license;
    }

    public LicenseModules getLicenseModules() {
        if (licenseModules == null) {
            licenseModules = new LicenseModules(this);
        }
        return licenseModules;
    }

    public LicenseChangesManager getChanges() {
        if (changes == null) {
            // Unlike the other lazily built components, the change manager is created without a
            // reference to this factory.
            changes = new ChangesManager();
        }
        return changes;
    }

    public LicenseInstance getInstance() {
        if (instance == null) {
            instance = new LicenseInstance(this);
        }
        return instance;
    }

    public InstanceLock getInstanceLock() {
        // Delegates to the instance, creating it on first use.
        return getInstance().getInstanceLock();
    }

    public void setInstanceLock(InstanceLock instanceLock) {
    	getInstance().setInstanceLock(instanceLock);
    }

    public StatisticRunner getStatisticRunner() {
        if (statisticRunner == null) {
            statisticRunner = new StatisticRunner(this);
        }
        return statisticRunner;
    }

    public void setStatisticRunner(StatisticRunner statisticRunner) {
        // The runner being replaced is closed first; passing null closes and clears it, and the
        // next getStatisticRunner call builds a fresh one.
        if (this.statisticRunner != null) {
            this.statisticRunner.close();
        }
        this.statisticRunner = statisticRunner;
    }

    public ValidationRunner getValidationRunner() {
        if (validationRunner == null) {
            validationRunner = new ValidationRunner(this);
        }
        return validationRunner;
    }

    public void setValidationRunner(ValidationRunner validationRunner) {
        if (this.validationRunner != null) {
            this.validationRunner.close();
        }
        this.validationRunner = validationRunner;
    }

    public OnlineRunner getOnlineRunner() {
        if (onlineRunner == null) {
            onlineRunner = new OnlineRunner(this);
        }
        return onlineRunner;
    }

    public void setOnlineRunner(OnlineRunner onlineRunner) {
        if (this.onlineRunner != null) {
            this.onlineRunner.close();
        }
        this.onlineRunner = onlineRunner;
    }

    public LicenseFileChangeRunner getFileChangeRunner() {
        if (fileChangeRunner == null) {
            fileChangeRunner = new LicenseFileChangeRunner(this);
        }
        return fileChangeRunner;
    }

    public void setFileChangeRunner(LicenseFileChangeRunner fileChangeRunner) {
        if (this.fileChangeRunner != null) {
            this.fileChangeRunner.close();
        }
        this.fileChangeRunner = fileChangeRunner;
    }

}
