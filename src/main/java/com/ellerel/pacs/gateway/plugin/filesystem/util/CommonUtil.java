/*
 * Static helpers that reject unusable UIDs and turn a relative timeout into an absolute deadline
 * in epoch milliseconds.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.util;

public final class CommonUtil {

	private CommonUtil() {
	}

	/**
	 * The UID is trimmed before the empty check, so a whitespace-only value such as "  " also
	 * counts as bad.
	 */
	public static boolean isBadUid(String uid) {
		return uid == null || uid.trim().isEmpty() || "-1".equals(uid);
	}
	
	// A non-positive timeout falls back to Integer.MAX_VALUE
	public static long getEndTime(long timeout) {
		if (timeout <= 0) {
			timeout = Integer.MAX_VALUE;
		}
		return System.currentTimeMillis() + timeout;
	}
}
