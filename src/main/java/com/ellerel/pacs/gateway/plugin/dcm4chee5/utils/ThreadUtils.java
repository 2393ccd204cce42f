package com.ellerel.pacs.gateway.plugin.dcm4chee5.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ThreadUtils.class);

    private ThreadUtils() {
    }

    /**
     * Interrupts a live thread and waits up to one second for it to end.
     */
    public static void closeThread(final Thread thread) {
        if (thread != null) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
            try {
                thread.join(1000);
            } catch (final InterruptedException e) {
                LOG.trace("Thread {} close interrupted", thread.getName(), e);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A live thread that has been asked to stop (interrupted) counts as not alive.
     */
    public static boolean threadAlive(final Thread thread) {
        return thread != null && thread.isAlive() && !thread.isInterrupted();
    }

    /**
     * Returns false only when the sleep was interrupted; the interrupt flag is restored.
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
