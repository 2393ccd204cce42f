/*
 * Holds two id-keyed registries of listeners, for license info changes and for module changes, and
 * runs every listener of a kind on its own new thread when the matching run method fires. Started
 * threads are queued in a shared list that a watcher thread drains from the front, joining each in
 * turn. close() stops those threads and drops all listeners, after which the manager accepts new
 * registrations.
 */
package com.ellerel.license.changes;

import com.ellerel.license.modules.Modules;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.license.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangesManager implements LicenseChangesManager {

    private final static Logger LOG = LoggerFactory.getLogger(ChangesManager.class);

    /**
     * Callback threads in start order; the watcher always takes index 0, so threads are joined
     * first in, first out.
     */
    private final List<Thread> threadList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by id, so registering again under an existing id replaces the earlier callback.
     */
    private final Map<String, Consumer<LicenseInfoData>> changesUpdates = new ConcurrentHashMap<>();
    private final Map<String, Consumer<Modules>> changesModuleUpdates = new ConcurrentHashMap<>();

    private Thread closeThread = null;
    /**
     * Set only while close() runs and reset at its end, so it blocks new callbacks and watcher
     * work just during shutdown.
     */
    private boolean close = false;

    @Override
    public void addOnChangeUpdate(final Consumer<LicenseInfoData> changeCallback) {
        // The generated id is not returned, so a callback added this way is dropped only by
        // removeOnChange() with no argument.
        changesUpdates.put(CommonUtils.randomAlphaNumeric(), changeCallback);
    }

    @Override
    public void addOnChangeUpdate(final String id, final Consumer<LicenseInfoData> changeCallback) {
        changesUpdates.put(id, changeCallback);
    }

    @Override
    public void addOnChangeModuleUpdate(final Consumer<Modules> changeCallback) {
        changesModuleUpdates.put(CommonUtils.randomAlphaNumeric(), changeCallback);
    }

    @Override
    public void addOnChangeModuleUpdate(final String id, final Consumer<Modules> changeCallback) {
        changesModuleUpdates.put(id, changeCallback);
    }

    @Override
    public void runOnChangesUpdate(final LicenseInfoData oldData) {
        if (!changesUpdates.isEmpty() && !close) {
            // Each callback gets its own thread and the same oldData object, so callbacks run
            // concurrently in no set order.
            changesUpdates.values()
                    .forEach(item -> addRunnable(() -> item.accept(oldData), getClass().getName() + ">runOnChangesUpdate()"));
        }
    }

    @Override
    public void runOnChangesModuleUpdate(final Modules module) {
        if (!changesModuleUpdates.isEmpty() && !close) {
            changesModuleUpdates.values()
                    .forEach(item -> addRunnable(() -> item.accept(module), getClass().getName() + ">runOnChangesModuleUpdate()"));
        }
    }

    private void addRunnable(final Runnable runnable, final String name) {
        if(!close) {
            final Thread th = new Thread(runnable, name);
            threadList.add(th);
            th.start();
            runClose();
        }
    }

    private void removeCompleted() {
        if(close){
            return;
        }
        final Thread item = threadList.remove(0);
        // join returns after 30 seconds even if the thread is still running; the thread has
        // already left the list either way.
        if (!item.isInterrupted() && item.isAlive()) { // wait for the callback thread to finish
            try {
                item.join(30000);
            } catch (InterruptedException e) {
                LOG.error("Interrupted cancel {} thread to complete", item.getName(), e);
                // Restoring the flag lets the watcher loop see Thread.interrupted() and stop.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                LOG.error("Failed to cancel {} thread to complete", item.getName(), e);
                CommonUtils.stopThread(item);
            }
        }
    }

    /**
     * Synchronized so concurrent callers start at most one watcher; a new one is made only when
     * activeThread reports the old one inactive, and it ends once the list is empty.
     */
    private synchronized void runClose(){
        if(!CommonUtils.activeThread(closeThread)) {
            closeThread = new Thread(() -> {
                while (!threadList.isEmpty()) {
                    if (Thread.interrupted()) {
                        return;
                    }
                    removeCompleted();
                }
            }, getClass().getName() + ">runClose()");
            closeThread.start();
        }
    }

    @Override
    public void removeOnChange() {
        changesUpdates.clear();
        changesModuleUpdates.clear();
    }

    @Override
    public void removeOnChange(final String id) {
        changesUpdates.remove(id);
        changesModuleUpdates.remove(id);
    }

    @Override
    public void close() {
        if(close){
            return;
        }
        close = true;
        removeOnChange();
        CommonUtils.stopThread(closeThread);
        threadList.forEach(CommonUtils::stopThread);
        threadList.clear();
        closeThread = null;
        close = false;
    }

    @Override
    public boolean active() {
        return CommonUtils.activeThread(closeThread);
    }
}
