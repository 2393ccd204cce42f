package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ThreadUtils.class);

    private ThreadUtils() {
    }

    /** Check if thread exist, is not interrupted, is alive */
    public static boolean threadAlive(final Thread thread) {
        return thread != null && thread.isAlive() && !thread.isInterrupted();
    }

    /**
     * Sleeps the current thread; millis of zero or less do nothing. Returns false only when
     * interrupted, with the interrupt flag restored so the caller's loop can stop.
     */
    public static boolean sleep(final long millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (final InterruptedException e) {
                LOG.trace("Interrupted sleep {}", millis, e);
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
