/*
 * Periodically asks the license server for newer license data and restarts the services when the
 * license changes. The Monitor calls onlineCheck once on its first start. It then loops: it sleeps
 * for the online repeat times the hours factor and checks again. The loop stops when the repeat
 * drops to zero, when sleep fails, or when onlineCheck reports that the license is no longer
 * online. A failed restart is reported to the server, and listeners get fresh info; after a
 * successful restart they get the info taken before the check.
 */
package com.ellerel.license.runners;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.server.LicenseRequest;
import com.ellerel.license.service.License;
import com.ellerel.license.service.LicenseFactory;
import com.ellerel.license.service.LicenseService;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.license.util.CommonUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineRunner extends BasicRunner {
    private static final Logger LOG = LoggerFactory.getLogger(OnlineRunner.class);
    /**
     * Milliseconds per repeat unit, one hour (3,600,000) by default; setHours replaces it, so a
     * value of 1000 with a repeat of 2 sleeps 2000 ms.
     */
    private final AtomicLong hours = new AtomicLong(1000 * 60 * 60);

    public OnlineRunner(LicenseFactory factory) {
        super(factory);
        monitor = new Monitor(getClass().getName(), new ActionRunner() {

            @Override
            public void firstTimeStart() {
                onlineCheck();
            }

            @Override
            public void run() {
                LOG.info("License online update monitor start");
                while (!Thread.interrupted() && getOnlineRepeat() > 0) {
                    long onlineRepeat = getRepeat();
                    LOG.debug("License online update every {} hour", onlineRepeat);
                    // With a repeat of 6 and the default factor, this sleeps 21,600,000 ms.
                    if (!CommonUtils.sleep(onlineRepeat * hours.get())) {
                        break;
                    }
                    // A false result means the license data is no longer online, which ends the
                    // loop.
                    if (!onlineCheck()) {
                        break;
                    }
                }
                LOG.info("License online update monitor end");
            }

            @Override
            public long getRepeat() {
                return getOnlineRepeat();
            }

            @Override
            public boolean allowStart() {
                return enabled();
            }
        });
    }

    public void setHours(long hours) {
        this.hours.set(hours);
    }

    @Override
    public boolean enabled() {
        return getConfig().runPeriodicOnline() && getOnlineRepeat() > 0;
    }

    public long getOnlineRepeat() {
        return getLicense().getOnlineRepeat();
    }

    public boolean onlineCheck() {
        boolean licenseUpdated = false;
        License license = getLicense();
        LicenseInfoData oldData = LicenseService.getInfo(getFactory());
        try {
            String xmlData = LicenseRequest.onlineCheck(license);
            // Server data counts as new only when it is non-empty and the hash of its trimmed text
            // differs from the stored hash; otherwise a changed local file is reloaded instead.
            if (!xmlData.isEmpty() && !license.getXmlHash().equals(license.getHash(xmlData.trim()))) {
                licenseUpdated = true;
                license.updateLicenseData(xmlData);
            } else if (license.fileChanged()) {
                licenseUpdated = true;
                license.loadLicense();
            }
        } catch (Exception e) {
            LOG.trace("Ignore online check error", e);
        }
        if (licenseUpdated) {
            LicenseException e = restartAll(false, true);
            if (e != null) {
                LOG.error("Instance restart error", e);
                LicenseRequest.sendErrorMessage(e.getMessage(), license, license.getData());
                getChanges().runOnChangesUpdate(LicenseService.getInfo(getFactory()));
            } else {
                getChanges().runOnChangesUpdate(oldData);
            }
        }
        // The monitor loop uses this result to decide whether to keep polling.
        return license.getData().isOnline();
    }
}
