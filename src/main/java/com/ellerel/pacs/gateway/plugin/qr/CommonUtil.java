/*
 * Static helpers shared by the plugin. They cover blank checks, conversion of integer tags to hex
 * strings, DICOM-style date ranges, and date and time reformatting. They also cover deadline
 * arithmetic, recursive directory copy, delete and count, and parsing of comma, semicolon and
 * equals-separated configuration strings. Most helpers log failures and return a neutral value
 * such as null, -1, 0, false or an empty collection instead of throwing.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtil {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String HH_MM_SS = "HH:mm:ss";

    private static final Logger LOG = LoggerFactory.getLogger(CommonUtil.class);
    private static final Pattern timeMilliseconds = Pattern.compile("\\.");

    private CommonUtil() {
    }

    /**
     * Treats null and whitespace-only strings alike as empty.
     */
    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }
        return value.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        if (value == null) {
            return true;
        }
        return value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        if (value == null) {
            return true;
        }
        return value.isEmpty();
    }

    /**
     * Converts each tag with Tags.getTagHexString in iteration order; null or empty input gives a
     * new empty list.
     */
    public static Collection<String> fieldsToHex(Collection<Integer> fields) {
        if (isEmpty(fields)) {
            return new ArrayList<>(0);
        }

        Collection<String> result = new ArrayList<>(fields.size());
        if (!isEmpty(fields)) {
            for (Integer item : fields) {
                result.add(Tags.getTagHexString(item));
            }
        }
        return result;
    }

    /**
     * Only keys are converted; values are copied by reference.
     */
    public static Map<String, Object> filtersToHex(Map<Integer, Object> filters) {
        if (isEmpty(filters)) {
            return new HashMap<>(0);
        }

        Map<String, Object> result = new HashMap<>(filters.size());
        if (!isEmpty(filters)) {
            for (Map.Entry<Integer, Object> item : filters.entrySet()) {
                result.put(Tags.getTagHexString(item.getKey()), item.getValue());
            }
        }
        return result;
    }

    public static String getString(Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * Produces a range "from-to" with either side allowed blank, e.g. "20200101 - 20201231" gives
     * "20200101-20201231" and "20200101" gives "20200101-". With no current date the defaults are
     * joined untrimmed, e.g. "", "20200101", null gives "20200101-". Null comes back only when
     * both sides end up empty.
     */
    public static String getFormattedDate(String currentDate, String defaultStartDate, String defaultEndDate) {
        currentDate = getString(currentDate).trim();
        String dateFrom;
        String dateTo;
        if (currentDate.isEmpty()) {
            dateFrom = getString(defaultStartDate);
            dateTo = getString(defaultEndDate);
            if (!dateFrom.isEmpty() || !dateTo.isEmpty()) {
                return dateFrom + "-" + dateTo;
            }
        } else {
            dateFrom = "";
            dateTo = "";
            // Parts beyond the second are ignored, and a lone "-" splits into no parts at all,
            // which the length checks guard against.
            String[] dates = currentDate.split("-");
            if (dates.length > 0 && !dates[0].isEmpty()) {
                dateFrom = dates[0].trim();
            }
            if (dates.length > 1 && !dates[1].isEmpty()) {
                dateTo = dates[1].trim();
            }
            if (!dateFrom.isEmpty() || !dateTo.isEmpty()) {
                return dateFrom + "-" + dateTo;
            }
        }
        return null;
    }

    public static long getEndTime(long timeout) {
        // A non-positive timeout becomes Integer.MAX_VALUE ms, about 24.8 days, so the deadline is
        // effectively open; otherwise 30000 gives now plus 30 s.
        if (timeout <= 0) {
            timeout = Integer.MAX_VALUE;
        }
        return System.currentTimeMillis() + timeout;
    }

    /**
     * Returns null for a blank date, a blank format, an invalid pattern or an unparseable date;
     * only the last two are logged.
     */
    public static LocalDate toLocalDate(String dateString, String format) {
        if (!isEmpty(dateString) && !isEmpty(format)) {
            try {
                return LocalDate.parse(dateString, DateTimeFormatter.ofPattern(format));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to reformat date to:{}", format, e);
            }
        }
        return null;
    }

    public static LocalTime toLocalTime(String timeString, String format) {
        if (!isEmpty(timeString) && !isEmpty(format)) {
            // Drops the fraction after the first dot, e.g. "101530.123" is parsed as "101530";
            // input "." splits into nothing and gives null.
            String[] value = timeMilliseconds.split(timeString);
            if (value.length > 0) {
                try {
                    return LocalTime.parse(value[0], DateTimeFormatter.ofPattern(format));
                } catch (DateTimeParseException | IllegalArgumentException e) {
                    LOG.error("Failed to reformat time to:{}", format, e);
                }
            }
        }
        return null;
    }

    /**
     * Turns "20200131" into "2020-01-31"; input that does not parse comes back unchanged, with
     * null as "".
     */
    public static String reformatDate(String dateString) {
        LocalDate localDate = toLocalDate(dateString, "yyyyMMdd");
        if (localDate != null) {
            try {
                return localDate.format(DateTimeFormatter.ofPattern(YYYY_MM_DD));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to apply format:{} for:{}", YYYY_MM_DD, dateString, e);
            }
        }
        return getString(dateString);
    }

    /**
     * Turns "101530.5" into "10:15:30"; the fraction is lost, and input that does not parse comes
     * back unchanged.
     */
    public static String reformatTime(String timeString) {
        LocalTime localTime = toLocalTime(timeString, "HHmmss");
        if (localTime != null) {
            try {
                return localTime.format(DateTimeFormatter.ofPattern(HH_MM_SS));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to apply format:{} for:{}", HH_MM_SS, timeString, e);
            }
        }
        return getString(timeString);
    }

    /**
     * False also covers a missing path, a non-directory or a read error, so false does not prove
     * the directory has entries.
     */
    public static boolean isEmptyDirectory(final Path path) {
        try (DirectoryStream<Path> directory = Files.newDirectoryStream(path)) {
            return !directory.iterator().hasNext();
        } catch (Exception e) {
            LOG.trace("Failed to check if directory not empty", e);
        }
        return false;
    }

    private static void createDirectories(Path directoryPath) {
        // getParent can return null, which is skipped; a creation failure is logged and the
        // following copy then fails on its own.
        if (directoryPath != null && !directoryPath.toFile().exists()) {
            try {
                Files.createDirectories(directoryPath);
            } catch (IOException e) {
                LOG.error("Filed to create directories:{}", directoryPath, e);
            }
        }
    }

    /**
     * Copies only regular files and keeps their relative layout, so empty subdirectories are not
     * recreated. For example, source /a/b with file /a/b/c/d.dcm lands at destination/c/d.dcm.
     * Existing files are overwritten, and a failed file is logged while the rest continue.
     */
    public static void copyDirectories(Path source, Path destination) {
        if (!source.toFile().exists()) {
            return;
        }

        createDirectories(destination);

        try (Stream<Path> stream = Files.walk(source)) {
            stream
                    .filter(p -> Files.isRegularFile(p))
                    .forEach((filePathSource) -> {
                        Path filePathDestination = Paths
                                .get(destination.toString(), filePathSource.toString()
                                        .substring(source.toString().length()));
                        createDirectories(filePathDestination.getParent());
                        try {
                            Files.copy(filePathSource, filePathDestination, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            LOG.error("Filed to copy file:{} -> {}", filePathSource, filePathDestination, e);
                        }
                    });
        } catch (Exception e) {
            LOG.error("Failed delete directory with files:{}", destination, e);
        }
    }

    /**
     * Reverse order visits children before their parents, so each directory is empty when deleted.
     * The result is 1 whenever the path existed, even if some File.delete calls failed silently.
     */
    public static int deleteDirectories(Path directoryPath) {
        if (directoryPath.toFile().exists()) {
            try (Stream<Path> stream = Files.walk(directoryPath)) {
                stream
                        .sorted(Comparator.reverseOrder())
                        .map(Path::toFile)
                        .forEach(File::delete);
            } catch (Exception e) {
                LOG.error("Failed delete directory with files:{}", directoryPath, e);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Counts regular files at every depth; a missing path or a walk error gives 0.
     */
    public static long fileCount(Path directoryPath) {
        if (directoryPath.toFile().exists()) {
            try (Stream<Path> stream = Files.walk(directoryPath)) {
                return stream.filter(p -> Files.isRegularFile(p)).count();
            } catch (Exception e) {
                LOG.error("Failed to count files in {}", directoryPath);
            }
        }
        return 0;
    }

    /**
     * Splits on commas, trims, and drops duplicates while keeping first-seen order, e.g. "a, b,a"
     * gives [a, b].
     */
    public static Set<String> stringToList(String value) {
        if (isEmpty(value)) {
            return new LinkedHashSet<>();
        }

        return Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Null or non-numeric input gives -1, which cannot be told apart from a literal "-1".
     */
    public static int getInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            LOG.trace("Failed to parse number:{}", value);
        }
        return -1;
    }

    /**
     * Expects "hexTag:value" pairs separated by semicolons, e.g. "00100020:PID" maps 0x00100020 to
     * "PID". Pairs without exactly one colon are skipped. A key that is not hex stops parsing, but
     * the pairs already read are kept.
     */
    public static Map<Integer, String> stringToMap(String value) {
        Map<Integer, String> result = new HashMap<>();
        if (isEmpty(value)) {
            return result;
        }

        try {
            String[] items = value.split(";");
            for (String item : items) {
                if (isEmpty(item)) {
                    continue;
                }
                String[] parts = item.split(":");
                if (parts.length == 2) {
                    result.put(Integer.parseInt(parts[0].trim(), 16), parts[1].trim());
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to map string:{} to Map", value, e);
        }
        return result;
    }

    /**
     * Only the text before the first '=' and the text between the first and second '=' are kept,
     * untrimmed, e.g. "a=b=c" maps a to b; text without '=' is ignored.
     */
    public static void parseLocation(String location, Map<String, String> mappedPaths) {
        if (isEmpty(location)) {
            return;
        }
        String[] parts = location.split("=");
        if (parts.length > 1) {
            mappedPaths.put(parts[0], parts[1]);
        }
    }

    /**
     * Requires the hex string to have at least eight digits: the first four give the group and the
     * next four the element, e.g. "00100020" gives {16, 32}.
     */
    public static int[] getSplitTag(int tag) {
        String hexValue = Tags.getTagHexString(tag);
        return new int[]{Integer.parseInt(hexValue.substring(0, 4), 16), Integer.parseInt(hexValue.substring(4, 8), 16)};
    }

}
