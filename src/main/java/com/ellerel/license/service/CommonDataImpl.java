/*
 * Implements CommonData by forwarding every getter to the LicenseFactory given at construction.
 * The object holds no component state of its own, so each call returns whatever the factory
 * returns at that moment. It also coordinates restarts: restartAll restarts the instance and then
 * the runners, while restartRunners restarts only the runners. Subclasses such as License use
 * these getters to reach their sibling components.
 */
package com.ellerel.license.service;

import com.ellerel.license.changes.LicenseChangesManager;
import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.instance.LicenseInstance;
import com.ellerel.license.modules.LicenseModules;
import com.ellerel.license.runners.LicenseFileChangeRunner;
import com.ellerel.license.runners.OnlineRunner;
import com.ellerel.license.runners.StatisticRunner;
import com.ellerel.license.runners.ValidationRunner;

public class CommonDataImpl implements CommonData {

    private final LicenseFactory factory;

    public CommonDataImpl(LicenseFactory factory) {
        this.factory = factory;
    }

    @Override
    public LicenseFactory getFactory() {
        return factory;
    }

    @Override
    public License getLicense() {
        return factory.getLicense();
    }

    @Override
    public LicenseConfiguration getConfig() {
        return factory.getConfig();
    }

    @Override
    public LicenseModules getLicenseModules() {
        return factory.getLicenseModules();
    }

    @Override
    public LicenseChangesManager getChanges() {
        return factory.getChanges();
    }

    @Override
    public LicenseInstance getInstance() {
        return factory.getInstance();
    }

    @Override
    public StatisticRunner getStatisticRunner() {
        return factory.getStatisticRunner();
    }

    @Override
    public ValidationRunner getValidationRunner() {
        return factory.getValidationRunner();
    }

    @Override
    public OnlineRunner getOnlineRunner() {
        return factory.getOnlineRunner();
    }

    @Override
    public LicenseFileChangeRunner getFileChangeRunner() {
        return factory.getFileChangeRunner();
    }

    // Runners are restarted either way; an instance restart failure is returned, not thrown.
    public LicenseException restartAll(boolean online, boolean validation) {
        try {
            // Any Exception from the instance restart is caught here, unchecked ones included.
            getInstance().restart();
        } catch (Exception e) {
            restartRunners(online, validation);
            // The wrapper keeps the original message and cause; a null return from this method
            // means the instance restarted without error.
            return new LicenseException(e.getMessage(), e);
        }

        restartRunners(online, validation);
        return null;
    }

    public void restartRunners(boolean online, boolean validation) {
        // The statistic runner restarts unconditionally and the flags gate only the other two, so
        // restartRunners(false, true) restarts statistic and validation but leaves online
        // untouched.
        getStatisticRunner().restart();
        if (online) getOnlineRunner().restart();
        if (validation) getValidationRunner().restart();

    }
}
