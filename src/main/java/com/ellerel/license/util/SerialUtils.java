/*
 * Checks two serial formats by structure alone. The first is a four-part dash-separated serial
 * whose first part ends in a checksum character. The second is a 12- or 13-character camera serial
 * whose leading digits encode week, year, site and module code.
 */
package com.ellerel.license.util;

public final class SerialUtils {

	private SerialUtils() {}

	public static boolean isCameraSerial(String serial) {
		serial = CommonUtils.getString(serial);
		if (serial.isEmpty()) {
			return false;
		}

		// Only length and the absence of a dash are checked here; validSerialCamera inspects the
		// content.
		int len = serial.length();
		return (len == 12 || len == 13) && !serial.contains("-");
	}

	public static boolean validSerial(String serial) {
		serial = CommonUtils.getString(serial);
		if (serial.isEmpty()) {
			return false;
		}

		String[] parts = serial.split("-");
		if (parts.length != 4 || parts[0].isEmpty()) {
			return false;
		}

		// Example: "ABCG-B-C-D" sums 1+2+3=6, and alphaNum position 6 is G, so it is valid; each
		// character outside uppercase A-Z and 0-9 adds 100.
		int sum = 0;
		String alphaNum = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

		// last character of the first part is a checksum over the remaining parts
		for (int i = 1; i < parts.length; ++i) {
			int len = parts[i].length();
			for (int j = 0; j < len; ++j) {
				String value = parts[i].substring(j, j + 1);
				if (!"-".equals(value)) {
					int index = alphaNum.indexOf(value);
					if (index < 0) {
						index = 100;
					}
					sum += index;
				}
			}
		}

		sum = sum % 36;
		return sum < alphaNum.length() && alphaNum.charAt(sum) == parts[0].charAt(parts[0].length() - 1);
	}

	private static boolean invalidSerialWeek(int week) {
		return week < 0 || week > 53;
	}

	private static boolean invalidSerialSite(int site) {
		return site < 0 || site > 5;
	}

	private static boolean validSerialModule1(String module) {
		return ("01".equals(module) || "02".equals(module) || "04".equals(module));
	}

	private static boolean validSerialModule2(String module) {
		return ("11".equals(module) || "81".equals(module));
	}

	public static boolean validSerialCamera(String serial) {
		serial = CommonUtils.getString(serial).trim();

		int len = serial.length();
		if (len != 12 && len != 13) {
			return false;
		}

		// Layout: two-digit week (0-53), two-digit year (above 0), one-digit site (0-5), then a
		// two-digit module code; "102010112345" passes with module 01.
		int week = CommonUtils.getInt(serial.substring(0, 2));
		int year = CommonUtils.getInt(serial.substring(2, 4));
		int site = CommonUtils.getInt(serial.substring(4, 5));
		if (invalidSerialWeek(week) || year <= 0 || invalidSerialSite(site)) {
			return false;
		}

		String module = serial.substring(5, 7);
		return (validSerialModule1(module) || validSerialModule2(module));
	}
}
