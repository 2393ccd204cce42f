package com.ellerel.pacs.gateway.plugin.pacsone.utilities;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Class providing all the common utilities needed
 *
 */
@SuppressWarnings("checkstyle:HideUtilityClassConstructor")
public final class CommonUtil {
    /**
     * Characters reserved for the relative part below the cache root. Together with
     * MAX_FULL_PATH_LENGTH it decides when checkRootDirLength warns.
     */
    private static final int MAX_REL_PATH_LENGTH = 199;
    private static final int MAX_FULL_PATH_LENGTH = 260;
    private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

    /**
     * Check if string obj is null or empty
     *
     * @param obj string
     * @return true if empty or whitespace
     */
    public static boolean isEmpty(String obj) {
        // Whitespace-only strings count as empty.
        return obj == null || obj.trim().isEmpty();
    }

    /**
     * Check if collection is null or empty
     *
     * @param obj collection object
     * @return true if empty or null
     */
    public static boolean isEmpty(Collection<?> obj) {
        if (obj == null) {
            return true;
        }
        return obj.isEmpty();
    }

    /**
     * Check if map is null or empty
     *
     * @param obj map
     * @return true if empty or null
     */
    public static boolean isEmpty(Map<?, ?> obj) {
        if (obj == null) {
            return true;
        }
        return obj.isEmpty();
    }

    /**
     * Converts given string to given encoding from the given encoding
     * @param what what to convert
     * @param from the encoding of the given string
     * @param to the encoding to convert to
     * @return encoded string
     */
    public static String getEncoded(String what, String from, String to) {
        // Whitespace-only input returns "" rather than the original text.
        if (isEmpty(what)) {
            return "";
        }

        boolean emptyTo = isEmpty(to);
        boolean emptyFrom = isEmpty(from);
        if (emptyFrom && emptyTo) {
            return what;
        }

        // A missing side defaults to UTF-8, so from "ISO-8859-1" with an empty to converts into
        // UTF-8.
        if (emptyTo) {
            to = "UTF-8";
        }
        if (emptyFrom) {
            from = "UTF-8";
        }
        // Charset names are compared exactly, so "utf-8" and "UTF-8" do not return early here.
        if (from.equals(to)) {
            return what;
        }

        try {
            // Encodes with from and decodes those bytes as to, so characters change wherever the
            // two encodings differ. An unknown charset name is logged and the input is returned
            // unchanged.
            return new String(what.getBytes(from), to);
        } catch (UnsupportedEncodingException e) {
            log.error("Failed to encode: {}", what, e);
        }
        return what;
    }

    /**
     * retrieves the given string and removes null
     * @param text string
     * @return validated string
     */
    public static String getString(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * retrieves the given object's string and removes null
     * @param obj object
     * @return validated string
     */
    public static String getString(Object obj) {
        if (obj == null) {
            return "";
        }
        return String.valueOf(obj);
    }

    /**
     *
     * @param obj object to retrieve as int
     * @return integer
     */
    public static int getInt(Object obj) {
        // Null or unparsable input yields 0. Surrounding whitespace is ignored, so " 42 " gives 42
        // and "4.2" gives 0.
        int value = 0;
        try {
            if (obj != null) {
                value = Integer.parseInt(String.valueOf(obj).trim());
            }
        } catch (NumberFormatException e) {
            log.error("Failed to parse int: {}", obj, e);
        }

        return value;
    }

    /**
     *
     * @param dataMap map object to retrieve data from
     * @param i key index
     * @return validated data to string
     */
    public static String getData(Object[] dataMap, int i) {
        String data = "";
        if (dataMap != null) {
            // A null array yields "". An index outside the array throws
            // ArrayIndexOutOfBoundsException.
            Object object = dataMap[i];
            if (object == null) {
                return data;
            }
            data = object.toString();
        }
        return data;
    }

    /**
     * Parses location string to mappedPaths map of parts splitted by "=".
     *
     * @param location location string
     * @param mappedPaths map of split parts
     */
    public static void parseLocation(String location, Map<String, String> mappedPaths) {
        if (isEmpty(location)) {
            return;
        }

        // Only the first two parts are used. "a=b=c" maps a to b, while "a=" and "a" add nothing
        // because split drops trailing empty parts. An existing key is overwritten.
        String[] parts = location.split("=");
        if (parts.length > 1) {
            mappedPaths.put(parts[0], parts[1]);
        }
    }

    /**
     * Retrieve plugin extra parameters from the given extraParameters
     *
     * @param extraParameters extra parameters object
     * @return extra parameters for the plugin
     */
    public static PluginExtraParameters getParameters(ExtraParameters extraParameters) {
        PluginExtraParameters params = new PluginExtraParameters();
        // Null or empty input returns the object with its constructor defaults, without setting
        // viewPrivate.
        if (extraParameters == null || extraParameters.isEmpty()) {
            return params;
        }

        // Private studies are visible unless the only-public flag is exactly Boolean.TRUE. An
        // absent or non-Boolean value leaves viewPrivate true.
        params.setViewPrivate(!Boolean.TRUE.equals(
                extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_VIEW_ONLY_PUBLIC)));
        // These casts throw ClassCastException when a parameter holds a non-String value.
        params.setUserName((String) extraParameters.getParameter(ExtraParameters.Parameter.USERNAME));
        params.setUserFirstName((String) extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_USER_FIRST_NAME));
        params.setUserLastName((String) extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_USER_LAST_NAME));
        params.setJustCounter(Boolean.TRUE.equals(extraParameters.getParameter(
                ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED)));

        return params;
    }

    /**
     * Validates that dateString object is a valid date String with yyyyMMdd format. Does nothing
     * if the dateString is not of a date object.
     *
     * @param dateString studyDate/seriesDate/createdTime parameter value
     * @return original dateString only if all the checks are passed
     * @throws PacsOnePluginException when error is thrown while validating the date
     */
    public static String validDateString(String dateString) {
        dateString = getString(dateString).trim();
        if (!dateString.isEmpty()) {
            try {
                // Parsing here is only a check. The trimmed string is returned as given, and null
                // becomes "".
                LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd"));
            } catch (Exception e) {
                log.error("Failed to validate date:{} format:yyyyMMdd", dateString);
                throw new PacsOnePluginException("Failed to validate date", e);
            }
        }
        return dateString;
    }

    /**
     * Converts a date string with yyyyMMdd format into a SQL Date object. Does nothing if the given
     * dateString is not of date object.
     *
     * @param dateString studyDate/seriesDate/createdTime parameter value
     * @return Date object only if all the checks are passed
     * @throws PacsOnePluginException when error is thrown while re-formatting the date
     */
    public static Date dateStringToDate(String dateString) {
        dateString = getString(dateString).trim();
        if (!dateString.isEmpty()) {
            try {
                // The default smart resolver clamps an out-of-range day to the end of the month,
                // so "20230231" gives 2023-02-28. A month of 13 or a value like "2023-02-28"
                // throws.
                return Date.valueOf(LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd")));
            } catch (Exception e) {
                log.error("Failed to format date:{} to format:yyyyMMdd", dateString);
                throw new PacsOnePluginException("Failed to re-format date", e);
            }
        }
        // Null or blank input yields null rather than an exception.
        return null;
    }

    /**
     * Converts a SQL date object into a string with the format yyyy-MM-dd.
     *
     * @param date The object reprsenting date
     * @return String representation of a date or original object .toString() if not a Date
     */
    public static String dateToString(Object date) {
        if (date != null) {
            // Only java.sql.Date is reformatted. Any other type, including java.util.Date, and a
            // failed format fall back to toString().
            if (date instanceof Date sqlDate) {
                try {
                    return sqlDate.toLocalDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                } catch (DateTimeException e) {
                    log.error("Failed to apply date format:yyyy-MM-dd", e);
                }
            }

            return date.toString();
        }
        return "";
    }

    /**
     * Combines two item strigns together
     *
     * @param item1 first item
     * @param item2 item to include to first item
     * @return first item including the second one if not included yet
     */
    public static String combineItems(String item1, String item2) {
        if (!isEmpty(item2)) {
            // Inclusion is a substring test, so combineItems("MRI", "MR") returns "MRI" unchanged,
            // while combineItems("CT", "MR") returns "CT, MR". item1 must not be null when item2
            // is non-empty.
            if (!item1.contains(item2)) {
                item1 = item1 + (isEmpty(item1) ? "" : ", ") + item2;
            }
        }

        return item1;
    }

    /**
     * Check if UID have a valid value
     *
     * @param uid UID studyInstanceUID OR seriesInstanceUID
     * @return true if the UID is empty or "-1"
     */
    public static boolean isBadUid(String uid) {
        // Only the exact string "-1" counts, so " -1" is not trimmed and passes as a valid UID.
        return isEmpty(uid) || "-1".equals(uid);
    }

    /**
     * Constructs the person name attribute in the DICOM PERSON NAME format.
     * <p>This method assumes that all components of alphabeticName, ideographicName,
     * phoneticName have all special Person Name characters ("^" and "=")
     * already escaped.</p>
     *
     * @param alphabeticName AlphabeticName of person name attribute
     * @param ideographicName Ideographic Name of person name attribute
     * @param phoneticName Phonetic Name of person name attribute
     * @param dicomPN whether the PN is encoded as in DICOM C-FIND/C-STORE or
     *                WADO-RS results and metadata (that require exclusion of empty
     *                component groups)
     * @return concatenated final Person Name
     */
    public static String combineNameItems(
            String alphabeticName, String ideographicName, String phoneticName, boolean dicomPN) {

        String delimiter = "=";
        if (!dicomPN) {
            delimiter = " ";
            alphabeticName = getCleanPersonNameComponent(alphabeticName);
            ideographicName = getCleanPersonNameComponent(ideographicName);
            phoneticName = getCleanPersonNameComponent(phoneticName);
        }

        StringBuilder value = new StringBuilder();
        // Emptiness is judged on the cleaned value, so a component made only of "^", "=" or spaces
        // is dropped. In DICOM form a component that is kept is appended with its carets
        // unchanged.
        if (isNotEmptyPersonNameComponent(alphabeticName)) {
            value.append(getString(alphabeticName));
        }

        boolean includeDelim = false;
        if (isNotEmptyPersonNameComponent(ideographicName)) {
            value.append(delimiter).append(getString(ideographicName));
            includeDelim = true;
        }

        if (isNotEmptyPersonNameComponent(phoneticName)) {
            // In DICOM form, an absent ideographic group still needs its delimiter so that the
            // phonetic name stays the third group. For example, ("Doe^John", "", "Dou") gives
            // "Doe^John==Dou".
            if (!includeDelim && !" ".equals(delimiter)) {
                value.append(delimiter);
            }
            value.append(delimiter).append(getString(phoneticName));
        }

        if (!dicomPN) {
            // The plain form starts with a space when the alphabetic name is empty, which the trim
            // removes.
            return value.toString().trim();
        }
        return value.toString();
    }

    private static boolean isNotEmptyPersonNameComponent(String name) {
        name = getCleanPersonNameComponent(name);
        return !name.isEmpty();
    }

    public static String getCleanPersonNameComponent(String name) {
        // Each caret or equals sign becomes one space, and inner runs of spaces are not collapsed,
        // so "Doe^^Jr" becomes "Doe  Jr".
        name = getString(name).replaceAll("[\\^=]", " ");
        name = name.trim();
        return name;
    }

    /**
     * Validates and resolves the cache directory path.
     * Expects the following form of {@code pathOfCacheRoot}:
     * {@code rootDirPath}.
     * Accepts formats of rootDirPath supported by both {@link Paths#get(String, String...)}
     * and {@link Paths#get(URI)}.
     * Also checks if the path length does not have the risk to exceed
     * the maximum path length supported by Windows systems (260 characters),
     * considering the possible length of fully qualified path to data and index files
     * (with relPath from tbAeConfig and the layer for the session)
     * and warns accordingly.
     *
     * @param pathOfCacheRoot path of cache directory
     * @param pluginIdForLogs plugin id to include in logs
     * @param sessionRequired whether a session layer is added to the path
     * @return valid {@link Path} object
     */
    public static Path getCacheRoot(String pathOfCacheRoot, String pluginIdForLogs, boolean sessionRequired) {
        // A "file:" value is first parsed as a URI. Any failure there, including a malformed URI,
        // is logged and falls through to the plain path attempt below.
        if (pathOfCacheRoot.startsWith("file:")) {
            try {
                Path pathObj = Paths.get(new URI(pathOfCacheRoot));
                checkRootDirLength(pathObj, sessionRequired);
                return pathObj;
            } catch (Exception e) {
                log.error("Invalid path (attempt #1) in dicomCacheDirectory={} of plugin instance {}",
                        pathOfCacheRoot, pluginIdForLogs, e);
            }
        }
        // Only InvalidPathException is caught here, so other runtime exceptions reach the caller.
        try {
            Path pathObj = Paths.get(pathOfCacheRoot);
            checkRootDirLength(pathObj, sessionRequired);
            return pathObj;
        } catch (InvalidPathException e) {
            log.error("Invalid path (attempt #2) in dicomCacheDirectory={} of plugin instance {}",
                    pathOfCacheRoot, pluginIdForLogs, e);
        }
        // Reached only when every parsing attempt has failed.
        throw new PacsOnePluginException("Incorrect dicomCacheDirectory setting");
    }

    private static void checkRootDirLength(Path rootDir, boolean sessionRequired) {
        String os = System.getProperty("os.name");
        // The length check runs only on Windows and only logs a warning. It never rejects the
        // path.
        if (os.toLowerCase().contains("windows")) {
            // A session layer adds 33 characters to the estimate. For a 40-character root with a
            // session, 40 + 33 + 199 = 272, which exceeds 260, so the warning suggests at most 260
            // - 199 - 33 = 28 characters.
            int sessLength = sessionRequired ? 33 : 0;
            int fullSampleLength = rootDir.toString().length()
                    + sessLength
                    + MAX_REL_PATH_LENGTH;
            if (fullSampleLength > MAX_FULL_PATH_LENGTH) {
                log.warn("dicomCacheDirectory plus longest standard UIDs yields {}"
                        + " character(s), which exceed the limit of {} character(s)"
                        + " under Windows. Consider using no more than {}.",
                        fullSampleLength, MAX_FULL_PATH_LENGTH,
                        MAX_FULL_PATH_LENGTH - MAX_REL_PATH_LENGTH - sessLength);
            }
        }
    }

    private CommonUtil() { // Prevent instantiation
    }
}
