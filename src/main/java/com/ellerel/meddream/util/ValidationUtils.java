/*
 * Validates inbound request values: UIDs, patient and study fields, storage ids, AE titles, dates
 * and codec strings. A failed check throws IllegalArgumentException from Spring's Assert with a
 * short generic message, while isTrue first logs a detailed message naming the bad value. Each
 * validate method skips null input; isValidCodec does not. Only the UID pattern is per-instance,
 * set in the constructor; every other check is static.
 */
package com.ellerel.meddream.util;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class ValidationUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ValidationUtils.class);

    /**
     * The default UID pattern allows digits and dots only and is matched against the whole base
     * UID.
     */
    static final String UID_REGEX_DFL = "[0-9\\.]+";
    static final Pattern UID_VERSION_SUFF_PATTERN = Pattern.compile("\\d{1,10}"); // possible implicit numeric UID suffix
    /**
     * Matches the ':' suffix, which is up to ten digits with an optional leading '-'. This covers
     * the negative hash suffixes that UidUtils creates.
     */
    static final Pattern UID_VIRTUAL_SUFF_PATTERN = Pattern.compile("(|-)\\d{1,10}"); // suffix for frames & grouped
    /**
     * Code-string values may hold upper-case letters, digits, space and underscore.
     */
    static final Pattern CS_VR_PATTERN = Pattern.compile("[0-9 _A-Z]+");
    /**
     * Only the character set is checked, not the order of digits and hyphens.
     */
    static final Pattern DATE_PATTERN = Pattern.compile("[0-9\\-]+");
    private static final Pattern HEX_6_PATTERN = Pattern.compile("^[0-9A-Fa-f]{6}$");

    final Pattern uidPattern;

    /**
     * Constructor.
     *
     * @param uidRegex the regex to validate inbound UID-s, {@link #UID_REGEX_DFL} is used if {@code null} or empty
     */
    public ValidationUtils(String uidRegex) {
        if (StringUtils.isEmpty(uidRegex)) {
            uidRegex = UID_REGEX_DFL;
        }
        uidPattern = Pattern.compile(uidRegex);
    }

    public static void isTrue(boolean expression, String message, String messageToLog) {
        // The detailed message is logged only on failure and only if it is non-empty. Newlines,
        // carriage returns and tabs become '_' so a value cannot split the log line.
        if (!expression && LOG.isErrorEnabled()) {
            if (!StringUtils.isEmpty(messageToLog)) {
                LOG.error(messageToLog.replaceAll("[\n\r\t]", "_"));
            }
        }

        // This line is always reached, so the exception is thrown whether or not logging happened.
        Assert.isTrue(expression, message);
    }


    /**
     * Validate UID, as per implementation-specific policies
     *
     * @param uid the UID to check, may be {@code null}
     */
    public void validateUid(String uid) {
        if (uid != null) {
            //-- step #1 - process possible implicit virtual UID suffix
            String[] uidParts1 = uid.split(":");
            if (uidParts1.length == 2) {
                isTrue(UID_VIRTUAL_SUFF_PATTERN.matcher(uidParts1[1]).matches(), "UID suffix #2 is of invalid format", String.format("UID suffix '%s'" + " does not match pattern '%s'", uidParts1[1], UID_VIRTUAL_SUFF_PATTERN.pattern()));
            } else {
                isTrue(uidParts1.length <= 2, "UID has too many ':' separated groups", String.format("UID '%s' has too many ':' separated groups", uid));
            }
            String uidNextStep = uidParts1[0];

            //-- step #2 - process possible numeric internal suffix
            String[] uidParts2 = uidNextStep.split("!");
            if (uidParts2.length == 2) {
                isTrue(UID_VERSION_SUFF_PATTERN.matcher(uidParts2[1]).matches(), "UID suffix #1 is of invalid format", String.format("UID suffix '%s'" + " does not match pattern '%s'", uidParts2[1], UID_VERSION_SUFF_PATTERN.pattern()));
            } else {
                isTrue(uidParts2.length <= 2, "UID has too many '!' separated groups", String.format("UID '%s' has too many '!' separated groups", uid));
            }
            uidNextStep = uidParts2[0];

            //-- step #3 - base UID checks
            isTrue(uidNextStep.length() < 256, "UID is too long", String.format("UID is too long: '%s'", uidNextStep));
            isTrue(uidPattern.matcher(uidNextStep).matches(), "UID is of invalid format", String.format("UID '%s' does not match pattern '%s'", uidNextStep, uidPattern.pattern()));
        }
    }

    public static void validatePatientId(String patient) {
        if (patient != null) {
            isTrue(patient.indexOf('<') == -1 && patient.indexOf('>') == -1, "Patient id is invalid", "Patient id is invalid: '" + patient + "'");
            // The length check calls Assert directly, so an overlong id fails without the detailed
            // log line.
            Assert.isTrue(patient.length() <= 64, "Patient id is too long '" + patient.length() + "'");
        }
    }

    public static void validateStorageId(Collection<String> validStorageIds, String storageId) {
        if (validStorageIds != null && storageId != null) {
            isTrue(validStorageIds.contains(storageId), "Storage id is not valid", "Storage id '" + storageId + "' is not valid, known storages = " + validStorageIds);

            // An empty accessible list means no role restriction; a non-empty one must also
            // contain storageId.
            List<String> accessibleStorages = RoleUtils.getAccessibleStorages();
            if (!accessibleStorages.isEmpty()) {
                isTrue(accessibleStorages.contains(storageId), "Storage id is not accessible", "Storage id '" + storageId + "' is not accessible, accessible storages = " + accessibleStorages);
            }
        }
    }

    public static void validateCSvr(String paramName, String value) {
        if (value != null) {
            Assert.isTrue(value.length() <= 16, paramName + " is too long '" + value.length() + "'");
            isTrue(CS_VR_PATTERN.matcher(value).matches(), paramName + " value not matches pattern '" + CS_VR_PATTERN.pattern() + "'", paramName + " '" + value + "' not matches pattern '" + CS_VR_PATTERN.pattern() + "'");
        }
    }

    public static void validateAET(String aet) {
        if (aet != null) {
            isTrue(aet.indexOf('<') == -1 && aet.indexOf('>') == -1, "AET is invalid", "AET is invalid: '" + aet + "'");
            Assert.isTrue(aet.length() <= 16, "AET is too long '" + aet.length() + "'");
        }
    }

    public static void validateDate(String date) {
        if (date != null) {
            isTrue(DATE_PATTERN.matcher(date).matches(), "Date not matches pattern '" + DATE_PATTERN.pattern() + "'", "Date '" + date + "' not matches pattern '" + DATE_PATTERN.pattern() + "'");
        }
    }

    public static void validatePatientName(String patientName) {
        if (patientName != null) {
            isTrue(patientName.indexOf('<') == -1 && patientName.indexOf('>') == -1, "Patient name is invalid", "Patient name is invalid: '" + patientName + "'");
            Assert.isTrue(patientName.length() <= 192, "Patient name is too long '" + patientName.length() + "'");
        }
    }

    public static void validateStudyDescription(String studyDescription) {
        if (studyDescription != null) {
            isTrue(studyDescription.indexOf('<') == -1 && studyDescription.indexOf('>') == -1, "Study description is invalid", "Study description is invalid: '" + studyDescription + "'");
            Assert.isTrue(studyDescription.length() <= 64, "Study description is too long '" + studyDescription.length() + "'");
        }
    }

    public static boolean isValidCodec(String codec) {
        Matcher matcher = HEX_6_PATTERN.matcher(codec);
        // With the ^ and $ anchors, find succeeds only when the whole string is exactly six hex
        // digits. A null codec throws NullPointerException.
        return matcher.find();
    }

    public static void validateCodec(String codec) {
        // Null and empty codec strings are accepted without checking.
        if (!StringUtils.isEmpty(codec)) {
            isTrue(isValidCodec(codec), "Video codec parameters are invalid", "Video codec parameter string is invalid: '" + codec + "'");
        }
    }
}
