/*
 * Polls the license file at a configured interval in seconds and reloads it when it changes, then
 * restarts the services. The constructor builds a Monitor task that sleeps for the interval and
 * then calls checkLicense. The loop ends when the thread is interrupted, when sleep fails or when
 * the runner becomes disabled. After a restart, listeners get the info taken before the reload if
 * the restart succeeded, or freshly read info if it failed.
 */
package com.ellerel.license.runners;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.service.License;
import com.ellerel.license.service.LicenseFactory;
import com.ellerel.license.service.LicenseService;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.license.util.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseFileChangeRunner extends BasicRunner {
    private static final Logger LOG = LoggerFactory.getLogger(LicenseFileChangeRunner.class);

    public LicenseFileChangeRunner(LicenseFactory factory) {
        super(factory);
        monitor = new Monitor(getClass().getName(), new ActionRunner() {
            @Override
            public void run() {
                LOG.info("License file monitor start, check every {}s", getRepeat());
                while (!Thread.interrupted() && enabled()) {
                    // The interval is in seconds, so a setting of 30 sleeps 30000 ms; a false
                    // result from sleep ends the loop.
                    if (!CommonUtils.sleep(getRepeat() * 1000)) {
                        break;
                    }
                    checkLicense();
                }
                LOG.info("License file monitor end");
            }

            @Override
            public long getRepeat() {
                return CommonUtils.getPositive(getConfig().getLicenseFileCheckEverySeconds());
            }

            @Override
            public boolean allowStart() {
                return enabled();
            }
        });
    }

    @Override
    public boolean enabled() {
        // A zero or negative interval disables polling and stops the Monitor from starting the
        // task.
        return getConfig().getLicenseFileCheckEverySeconds() > 0;
    }

    public void checkLicense() {
        License license = getLicense();
        LicenseInfoData oldData = LicenseService.getInfo(getFactory());
        boolean licenseUpdated = false;
        try {
            if (license.fileChanged()) {
                // The flag is set before loadLicense, so a reload that throws still leads to the
                // restart below.
                licenseUpdated = true;
                LOG.debug("License changed");
                license.loadLicense();
            }
        } catch (LicenseException e) {
            LOG.trace("Ignore license reload error", e);
        }
        if (licenseUpdated) {
            LicenseException e = restartAll(true, true);
            if (e != null) {
                LOG.error("Instance restart error", e);
                getChanges().runOnChangesUpdate(LicenseService.getInfo(getFactory()));
            } else {
                getChanges().runOnChangesUpdate(oldData);
            }
        }
    }
}
