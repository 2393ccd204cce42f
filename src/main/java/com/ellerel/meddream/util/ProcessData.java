/*
 * Mutable state for running an external command: the command line parts, the running and exit
 * flags, a maximum wait in seconds (5 unless one is given), and the captured standard output and
 * error. Callers build the command with addCmd, update the flags and output through setters, and
 * can reuse the object after reset.
 */
package com.ellerel.meddream.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProcessData {

	private boolean running;
	private boolean exit;
	private long maxWaitSec = 5;
	private List<String> cmd = new ArrayList<>();
	private String stdOut = "";
	private String stdErr = "";

	public ProcessData() {
	}

	public ProcessData(long maxWaitSec) {
		this.maxWaitSec = maxWaitSec;
	}

	public boolean isRunning() {
		return running;
	}

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public List<String> getCmd() {
        return cmd;
    }

    public void setCmd(List<String> cmd) {
        this.cmd = cmd;
    }

    /**
     * Add command line part, ignore if null is passed
     */
    public ProcessData addCmd(String cmd) {
        // Null parts are dropped, so callers can chain optional arguments without checks. Returns
        // this so calls can be chained.
        if (cmd != null) {
            this.cmd.add(cmd);
        }
        return this;
    }

	public long getMaxWaitSec() {
		return maxWaitSec;
	}

	public void setMaxWaitSec(long maxWait) {
		this.maxWaitSec = maxWait;
	}

	public String getStdOut() {
		// Never returns null: a null set through setStdOut reads back as an empty string, while
		// toString and toOutErr print it as "null".
		return StringUtils.defaultString(stdOut);
	}

    public void setStdOut(String stdOut) {
        this.stdOut = stdOut;
    }

    public String getStdErr() {
        return StringUtils.defaultString(stdErr);
    }

    public void setStdErr(String stdErr) {
        this.stdErr = stdErr;
    }

    /**
     * Reset session
     */
    public void reset() {
        // maxWaitSec is kept, so a reused object keeps its wait limit. The command list is cleared
        // in place rather than replaced.
        this.running = false;
        this.exit = false;
        this.cmd.clear();
        this.stdOut = "";
        this.stdErr = "";
    }

    public String toOutErr() {
        return "{stdOut='" + this.stdOut +
                "', stdErr='" + this.stdErr + "'}";
    }

    @Override
    public String toString() {
        return "{running=" + this.running +
                ", exit=" + this.exit +
                ", maxWaitSec=" + this.maxWaitSec +
                ", cmd=" + this.cmd +
                ", stdOut='" + this.stdOut +
                "', stdErr='" + this.stdErr + "'}";
    }

}
