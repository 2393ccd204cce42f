/*
 * Base for the periodic runners: it holds an optional Monitor, which subclasses assign in their
 * constructors. It forwards start, restart, activity checks and close to that Monitor, and each of
 * these does nothing while it is null.
 */
package com.ellerel.license.runners;

import com.ellerel.license.service.CommonDataImpl;
import com.ellerel.license.service.LicenseFactory;

public class BasicRunner extends CommonDataImpl {
    protected Monitor monitor = null;

    public BasicRunner(LicenseFactory factory) {
        super(factory);
    }

    /**
     * Disabled by default; each subclass overrides this with its own config checks.
     */
    public boolean enabled() {
        return false;
    }

    public void start() {
        if (monitor != null) {
            monitor.start();
        }
    }

    public void restart() {
        if (monitor != null) {
            monitor.restart();
        }
    }

    public boolean isActive() {
        return monitor != null && monitor.isActive();
    }

    public void close() {
        if (monitor != null) {
            monitor.close();
        }
    }
}
