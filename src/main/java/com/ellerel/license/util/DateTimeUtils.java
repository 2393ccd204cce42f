package com.ellerel.license.util;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Safe parse date-time and date values from string and operations with them.
 */
public final class DateTimeUtils {
    private static final Logger LOG = LoggerFactory.getLogger(DateTimeUtils.class);

    private DateTimeUtils() {
        // Prevent utils creation
    }

    // region ========================================== Parse and format ==========================================

    // to the end of day
    public static long millisFromNow(String dateString) {
        if (!CommonUtils.isEmpty(dateString)) {
            // The date is extended to the last second of that day. The extra 1000 ms counts to the
            // following midnight, so at 23:59:58 on that day the result is 2000. Past dates are
            // negative, and invalid input gives 0.
            LocalDateTime dateTime = parseDateTime(dateString + " 23:59:59");
            if (dateTime != null) {
                return Duration.between(LocalDateTime.now(), dateTime).toMillis() + 1000L;
            }
        }
        return 0L;
    }

    public static String millisToReadableString(Long millis) {
        // Every unit is floored: 90,000,000 ms gives "1 days", and anything under a minute gives
        // "0 minutes".
        if (millis >= 86400000L) {
            return (millis / 86400000L) + " days";
        } else if (millis >= 3600000L) {
            return (millis / 3600000L) + " hours";
        }
        return (millis / 60000L) + " minutes";

    }

    public static long daysFromNow(String dateString) {
        LocalDate localDate = parseDate(dateString);
        if (localDate != null) {
            // Both sides are taken at start of day, so time of day is ignored. Tomorrow gives 1,
            // and past dates are negative.
            return java.time.Duration.between(LocalDate.now().atStartOfDay(),
                    localDate.atStartOfDay()).toDays();
        }
        return 0L;
    }

    /**
     * @param format ex. yyyy-MM-dd HH:mm:ss
     */
    public static String currentDateTime(String format) {
        return dateTimeToString(LocalDateTime.now(), format);
    }

    public static String dateTimeToString(LocalDateTime dateTime) {
        return dateTimeToString(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Write date time value as string defined format
     */
    public static String dateTimeToString(LocalDateTime dateTime, String format) {
        // A null date or blank format gives "".
        if (dateTime == null || CommonUtils.isEmpty(format)) {
            return "";
        }

        try {
            return dateTime.format(DateTimeFormatter.ofPattern(format));
        } catch (Exception e) {
            LOG.error("Failed to get current date with format:{}", format, e);
            return "";
        }
    }

    /**
     * parse string written date using yyyy-MM-dd format.
     */
    public static LocalDate parseDate(String dateString) {
        if (!CommonUtils.isEmpty(dateString)) {
            try {
                // The pattern is strict: single-digit months or days, or any trailing time part,
                // fail and return null.
                return LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            } catch (Exception e) {
                LOG.error("Failed to apply format:yyyy-MM-dd for {}", dateString, e);
            }
        }
        return null;
    }

    /**
     * parse string written date time using yyyy-MM-dd HH:mm:ss format.
     */
    public static LocalDateTime parseDateTime(String dateString) {
        if (!CommonUtils.isEmpty(dateString)) {
            try {
                return LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to apply format:yyyy-MM-dd for {}", dateString, e);
            }
        }
        return null;
    }

    /**
     * Set zero date to empty string
     */
    public static String escapeDateValue(String value) {
        // The all-zero date is a placeholder and is treated as no date.
        if (CommonUtils.isEmpty(value) || "0000-00-00".equals(value)) {
            return "";
        }
        return value;
    }

    /**
     * Set zero date-time to empty string
     */
    public static String escapeDateTimeValue(String value) {
        // Both the minute-precision and second-precision zero forms are treated as no value.
        if (CommonUtils.isEmpty(value) || "0000-00-00 00:00".equals(value) || "0000-00-00 00:00:00".equals(value)) {
            return "";
        }
        return value;
    }
    // endregion ================================= Parse and format ================================

    // region ========================================== Check logic operations ==========================================

    /**
     * Compare two dates, validate if first value is after second.
     *
     * @param date1 first date "yyyy-MM-dd" format
     * @param date2 second date "yyyy-MM-dd" format
     */
    public static boolean date1IsAfterDate2(String date1, String date2) {
        date1 = escapeDateValue(date1);
        date2 = escapeDateValue(date2);
        // An empty or zero-placeholder date on either side gives false.
        if (CommonUtils.isEmpty(date1) || CommonUtils.isEmpty(date2)) {
            return false;
        }

        LocalDate d1 = parseDate(date1);
        LocalDate d2 = parseDate(date2);

        if (d1 == null || d2 == null) {
            return false;
        }

        return d1.isAfter(d2);
    }

    /**
     * Validate if date from string is older that now
     *
     * @param date design to validate date in "yyyy-MM-dd" format
     */
    public static boolean dateIsOlderThanNow(String date) {
        date = escapeDateValue(date);
        // escapeDateValue never returns null, so isEmpty is safe here.
        if (date.isEmpty()) {
            return false;
        }
        LocalDate d = parseDate(date);
        // Today is not older, and an unparseable date gives false.
        return d != null && d.isBefore(LocalDate.now());
    }

    /**
     * Validate if date time from string is older that now
     *
     * @param dateTime design to validate datetime in "yyyy-MM-dd HH:mm:ss" format
     */
    public static boolean dateTimeIsOlderThanNow(String dateTime) {
        dateTime = escapeDateTimeValue(dateTime);
        if (dateTime.isEmpty()) {
            return false;
        }
        LocalDateTime d = parseDateTime(dateTime);
        return d != null && d.isBefore(LocalDateTime.now());
    }
    // endregion ================================= Check logic operations ================================
}
