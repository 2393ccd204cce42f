/*
 * Keeps a set of ids marked as locked; lock and unlock add and remove an id, and waitUntilUnlocked
 * spins until the id is gone. Lock never blocks, and a single unlock frees an id however many
 * times it was locked.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockManager {

    private static final Logger LOG = LoggerFactory.getLogger(LockManager.class);

    private final Set<Object> lockSet = new ConcurrentSkipListSet<>();

    public void lock(Object id) {
        synchronized (lockSet) {
            lockSet.add(id);
            LOG.trace("Lock: {}", id);
        }
    }

    public void unlock(Object id) {
        synchronized (lockSet) {
            lockSet.remove(id);
            LOG.trace("Unlock: {}", id);
        }
    }

    public boolean isUnlocked(Object id) {
        synchronized (lockSet) {
            return !lockSet.contains(id);
        }
    }

    public void waitUntilUnlocked(Object id) {
        LOG.trace("Start wait till Unlock: {}", id);
        // Busy-waits with onSpinWait and no timeout, so it returns only once another thread has
        // unlocked the id.
        while (!isUnlocked(id)) {
            Thread.onSpinWait();
        }
        LOG.trace("End wait till Unlock: {}", id);
    }

}
