package com.ellerel.pacs.gateway.plugin.filesystem.util;

/**
 * Formats DICOM DA and TM values for display. Values of unexpected length are returned unchanged.
 */
public final class DicomDateAndTime {
	private static final String DEFAULT_TIME = "HH????";

	private DicomDateAndTime() {
	}

	/** "20240131" gives "2024-01-31". */
	public static String formatDicomDate(String date) {
		if (date != null && date.length() == 8) {
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
		}
		return date;
	}

	/** "123045.5" gives "12:30:45.5"; "1230" gives "12:30:??". */
	public static String formatDicomTime(String time) {
		if (time != null) {
			int length = time.length();
			if (length == 2 || length == 4 || length >= 6) {
				StringBuilder normalized = new StringBuilder(time);
				if (length < 6) {
					normalized.append(DEFAULT_TIME.substring(length));
				}
				return normalized.substring(0, 2) + ":" + normalized.substring(2, 4) + ":" + normalized.substring(4);
			}
		}
		return time;
	}
}
