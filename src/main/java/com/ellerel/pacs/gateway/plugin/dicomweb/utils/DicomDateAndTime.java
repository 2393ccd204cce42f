package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Formats DICOM DA, TM and DT values for display. Values of unexpected length are returned
 * unchanged.
 */
public final class DicomDateAndTime {
    private static final String DEFAULT_DATETIME = "YYYY??????????";
    private static final String DEFAULT_TIME = "HH????";
    private static final List<Integer> VALID_DT_LENGTHS = Arrays.asList(4, 6, 8, 10, 12, 14);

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

    /** "20240131123045" gives "2024-01-31 12:30:45"; shorter values are padded with "?". */
    public static String formatDicomDatetime(String datetime) {
        if (datetime != null) {
            int length = datetime.length();
            if (VALID_DT_LENGTHS.contains(length) || length > 14) {
                StringBuilder normalized = new StringBuilder(datetime);
                if (length < 14) {
                    normalized.append(DEFAULT_DATETIME.substring(length));
                }
                return formatDicomDate(normalized.substring(0, 8)) + " " + formatDicomTime(normalized.substring(8));
            }
        }
        return datetime;
    }
}
