package com.ellerel.pacs.gateway.plugin.storagepeak.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadUtils {

	private static final Logger LOG = LoggerFactory.getLogger(ThreadUtils.class);

	private ThreadUtils() {
	}

	/** Close running thread with flags and interruption if needed */
	public static void closeThread(final Thread thread) {
		// The default wait is 1000 ms.
		closeThread(thread, 1000);
	}

	/** Close running thread with flags and interruption if needed with wait timeout */
	public static void closeThread(final Thread thread, final long millis) {
		if (thread != null) {
			String theName = thread.getName();
			if (thread.isAlive()) {
				thread.interrupt();
			}
			try {
				if (millis > 0) {
					// interrupt() only asks the thread to stop, so the wait is bounded. millis <=
					// 0 waits with no limit.
					thread.join(millis);
				} else {
					thread.join();
				}
			} catch (final InterruptedException e) {
				LOG.trace("Thread {} close interrupted", theName, e);
				// Restores the caller's interrupt flag so its own stop checks still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Check if thread exist, is not interrupted, is alive */
	public static boolean threadAlive(final Thread thread) {
		// A live thread with a pending interrupt is treated as not alive, since it has been asked
		// to stop.
		return thread != null && thread.isAlive() && !thread.isInterrupted();
	}

	/**
	 * Sleep current thread. Thread interrupted via check if thread need to be stopped since need it in handled way
	 * Note: no point to throw exception its not expected thread interruption
	 * @param millis How long to sleep, if millis are less equals -> zero the no sleep are executed and nothing done
	 */
	public static boolean sleep(final long millis) {
		// Returns false only when interrupted. The flag is restored so the caller's loop can stop.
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
