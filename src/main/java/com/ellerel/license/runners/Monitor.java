/*
 * Owns one background thread that runs an ActionRunner. The thread is launched only when the
 * runner allows a start and reports a positive repeat. restart adjusts a running thread to the
 * runner's current repeat: zero stops it, a changed value relaunches it, and an unchanged value
 * leaves it alone. The firstTimeStart hook runs at most once.
 */
package com.ellerel.license.runners;

import com.ellerel.license.util.CommonUtils;

public class Monitor {
    private final ActionRunner runner;
    private final String name;
    private Thread runnerThread;
    private boolean firstTime;
    /**
     * The repeat read at the last start; restart compares it with the current value to detect a
     * changed interval.
     */
    private long repeatOld;

    public Monitor(String name, ActionRunner runner) {
        this.runner = runner;
        this.name = name;
    }

    public synchronized void restart() {
        if (!isActive()) {
            start();
        } else {
            long repeat = runner.getRepeat();
            if (repeat == 0) {
                close();
            } else if (repeat != repeatOld) {
                close();
                start();
            }
        }
    }

    public void start() {
        if (!isActive() && runner.allowStart()) {
            repeatOld = runner.getRepeat();
            // A non-positive repeat launches no thread but marks the first start as done, so
            // firstTimeStart will not run on a later start.
            if (repeatOld <= 0) {
                firstTime = true;
                return;
            }
            if (!firstTime) {
                firstTime = true;
                runner.firstTimeStart();
            }
            runnerThread = new Thread(runner, name);
            runnerThread.start();
        }
    }

    public boolean isActive() {
        return CommonUtils.activeThread(runnerThread);
    }

    public void close() {
        if (isActive()) {
            CommonUtils.stopThread(runnerThread);
        }
    }
}
