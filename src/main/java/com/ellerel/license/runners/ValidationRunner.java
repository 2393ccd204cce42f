/*
 * Re-validates the license when its validity period ends, except for demo licenses. The Monitor
 * task sleeps until the license's validTo time and then validates it; if the file has changed, it
 * reloads the file instead. The services are restarted, and listeners get the info taken before
 * the attempt, only when validation throws.
 */
package com.ellerel.license.runners;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.service.LicenseFactory;
import com.ellerel.license.service.LicenseService;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.DateTimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationRunner extends BasicRunner {
    private static final Logger LOG = LoggerFactory.getLogger(ValidationRunner.class);

    public ValidationRunner(LicenseFactory factory) {
        super(factory);
        monitor = new Monitor(getClass().getName(), new ActionRunner() {
            @Override
            public void run() {
                LOG.info("License validation update monitor start");
                // Demo status is checked again on each pass, so a license that becomes a demo
                // after a reload ends the loop.
                while (!Thread.interrupted() && !isDemo()) {
                    long lastValidationMillis = getRepeat();
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("License validation next update after {}", DateTimeUtils.millisToReadableString(lastValidationMillis));
                    }
                    if (!CommonUtils.sleep(lastValidationMillis)) {
                        break;
                    }
                    validateLicense();
                }
                LOG.info("License validation update monitor end");
            }

            @Override
            public long getRepeat() {
                if (isDemo()) {
                    // A zero repeat stops Monitor.start from launching a thread.
                    return 0;
                }
                // Milliseconds left until validTo, passed through getPositive; a validTo two hours
                // ahead gives 7,200,000.
                return CommonUtils.getPositive(DateTimeUtils.millisFromNow(getLicense().getData().getValidTo()));
            }

            @Override
            public boolean allowStart() {
                return enabled();
            }
        });
    }

    @Override
    public boolean enabled() {
        return getConfig().runPeriodicValidation() && !isDemo();
    }

    private boolean isDemo() {
        return getLicense().getData().isDemo();
    }

    public void validateLicense() {
        LicenseInfoData oldData = LicenseService.getInfo(getFactory());
        try {
            LOG.debug("License run validation");
            if (getLicense().fileChanged()) {
                getLicense().loadLicense();
            } else {
                getLicense().validateLicenseData();
            }
        } catch (LicenseException e) {
            LOG.trace("Ignore license validation error", e);
            LicenseException ee = restartAll(true, false);
            // A failed restart is only logged; listeners still receive the old info.
            if (ee != null) {
                LOG.error("Failed restart instance", ee);
            }
            getChanges().runOnChangesUpdate(oldData);
        }
    }
}
