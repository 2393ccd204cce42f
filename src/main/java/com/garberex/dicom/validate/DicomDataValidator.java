package com.garberex.dicom.validate;

import com.garberex.dicom.ATValue;
import com.garberex.dicom.ByteArray;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.charset.DicomCharset;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Checks single values against the rules of their value representation (DICOM PS3.5 6.2): the
 * Java type the toolkit holds them in, length, characters, format and range.
 * <p>
 * With only the default repertoire as character set, text may hold only ISO 646 characters.
 */
public class DicomDataValidator {

    private static final DicomDataValidator DEFAULT = new DicomDataValidator(new DicomCharset[]{DicomCharset.DEFAULT});

    private static final char ESC = 0x1B;

    /** control characters allowed in LT, ST and UT */
    private static final char[] TEXT_CONTROLS = {'\r', '\n', '\f', '\t', ESC};

    /** control characters allowed in the other character strings */
    private static final char[] STRING_CONTROLS = {ESC};

    private static final char[] NONE = {};

    private static final StringValidator.CharRange[] CS_CHARS = {
        new StringValidator.CharRange('A', 'Z'), new StringValidator.CharRange('0', '9'),
        new StringValidator.CharRange(' '), new StringValidator.CharRange('_')};

    private static final StringValidator.CharRange[] UI_CHARS = {
        new StringValidator.CharRange('0', '9'), new StringValidator.CharRange('.')};

    private static final StringValidator.CharRange[] ISO_646 = {
        new StringValidator.CharRange((char) 0, (char) 0x7F)};

    private static final Pattern AS = Pattern.compile("\\d{3}[DWMY]");
    private static final Pattern DS = Pattern.compile(" *[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)? *");
    private static final Pattern IS = Pattern.compile(" *[+-]?\\d+ *");
    private static final Pattern DT = Pattern.compile("\\d{4}((0[1-9]|1[0-2])((0[1-9]|[12]\\d|3[01])(([01]\\d|2[0-3])([0-5]\\d(([0-5]\\d|60)(\\.\\d{1,6})?)?)?)?)?)?([+-]\\d{4})? *");
    private static final Pattern TM = Pattern.compile("([01]\\d|2[0-3])([0-5]\\d(([0-5]\\d|60)(\\.\\d{1,6})?)?)? *");
    private static final Pattern UI = Pattern.compile("(0|[1-9]\\d*)(\\.(0|[1-9]\\d*))*");

    private final DicomCharset[] dicomCharsets;

    private final StringValidator strings = new StringValidator();

    private final NumberValidator numbers = new NumberValidator();

    private final JavaTypeValidator types = new JavaTypeValidator();

    private final DateFormatValidator dates = new DateFormatValidator();

    DicomDataValidator(DicomCharset[] dicomCharsets) {
        this.dicomCharsets = dicomCharsets;
    }

    /**
     * @return the validator for text in the default repertoire
     */
    public static DicomDataValidator getDefault() {
        return DEFAULT;
    }

    /**
     * Validates a binary value.
     *
     * @return the value
     * @throws DicomException naming the failed rule if the value breaks one
     */
    public ByteArray validateOrThrow(int vr, ByteArray value) throws DicomException {
        ValidationResult result = validateType(vr, value);
        if (!result.isSuccess()) {
            throw new DicomException(result.toString());
        }
        return value;
    }

    /**
     * Validates one value held in the Java type the toolkit uses for the VR type code.
     */
    public ValidationResult validateType(int vr, Object value) {
        if (value == null) {
            return ValidationResult.SUCCESS;
        }
        if (!types.validateType(value, javaType(vr))) {
            return ValidationResult.WRONG_JAVA_TYPE;
        }
        switch (vr) {
            case 1:
                return range(((Long) value), 0L, 0xFFFFFFFFL);
            case 3:
            case 21:
                return range(((Integer) value), 0L, 0xFFFFL);
            case 19:
                return range(((Integer) value), Integer.MIN_VALUE, Integer.MAX_VALUE);
            case 23:
                return range(((Short) value), Short.MIN_VALUE, Short.MAX_VALUE);
            case 36:
                return ((BigInteger) value).signum() < 0 || ((BigInteger) value).bitLength() > 64
                        ? ValidationResult.OUT_OF_RANGE : ValidationResult.SUCCESS;
            case 35:
                return ((BigInteger) value).bitLength() > 63 ? ValidationResult.OUT_OF_RANGE : ValidationResult.SUCCESS;
            case 24:
                return ((ByteArray) value).length() % 2 == 0 ? ValidationResult.SUCCESS : ValidationResult.WRONG_LENGTH;
            case 30:
                return ((ByteArray) value).length() % 4 == 0 ? ValidationResult.SUCCESS : ValidationResult.WRONG_LENGTH;
            case 34:
                return ((ByteArray) value).length() % 8 == 0 ? ValidationResult.SUCCESS : ValidationResult.WRONG_LENGTH;
            default:
                break;
        }
        if (value instanceof String) {
            return validateString(vr, (String) value);
        }
        return ValidationResult.SUCCESS;
    }

    private ValidationResult range(long value, long min, long max) {
        return numbers.validateRange(value, min, max) ? ValidationResult.SUCCESS : ValidationResult.OUT_OF_RANGE;
    }

    private static Class[] javaType(int vr) {
        switch (vr) {
            case 1:
                return new Class[]{Long.class};
            case 3:
            case 19:
            case 21:
                return new Class[]{Integer.class};
            case 5:
                return new Class[]{ATValue.class};
            case 8:
            case 22:
            case 24:
            case 30:
            case 34:
            case 0:
                return new Class[]{ByteArray.class};
            case 10:
                return new Class[]{DicomObject.class};
            case 20:
                return new Class[]{Double.class};
            case 23:
                return new Class[]{Short.class};
            case 26:
                return new Class[]{Float.class};
            case 29:
                return new Class[]{float[].class};
            case 31:
                return new Class[]{double[].class};
            case 35:
            case 36:
                return new Class[]{BigInteger.class};
            default:
                return new Class[]{String.class};
        }
    }

    private ValidationResult validateString(int vr, String s) {
        switch (vr) {
            case 4: // AE
                return text(s, 16, STRING_CONTROLS, true);
            case 17: // AS
                if (!strings.validateFixedLength(s, 4)) {
                    return ValidationResult.WRONG_LENGTH;
                }
                return pattern(s, AS);
            case 9: // CS
                if (!strings.validateMaxLength(s, 16)) {
                    return ValidationResult.WRONG_LENGTH;
                }
                return strings.validateChars(s, CS_CHARS) ? ValidationResult.SUCCESS : ValidationResult.ILLEGAL_CHAR;
            case 11: // DA
                if (!strings.validateMaxLength(s, 8)) {
                    return ValidationResult.WRONG_LENGTH;
                }
                return dates.validate(s, new DateFormat[]{strictFormat("yyyyMMdd")})
                        ? ValidationResult.SUCCESS : ValidationResult.ILLEGAL_PATTERN;
            case 16: // DS
                if (!strings.validateMaxLength(s, 16)) {
                    return ValidationResult.WRONG_LENGTH;
                }
                return s.isEmpty() ? ValidationResult.SUCCESS : pattern(s, DS);
            case 28: // DT
                if (!strings.validateMaxLength(s, 26)) {
                    return ValidationResult.WRONG_LENGTH;
                }
                return s.isEmpty() ? ValidationResult.SUCCESS : pattern(s, DT);
            case 15: // IS
                if (!strings.validateMaxLength(s, 12)) {
                    return ValidationResult.WRONG_LENGTH;
                }
                if (s.isEmpty()) {
                    return ValidationResult.SUCCESS;
                }
                if (!strings.validateRegex(s, IS)) {
                    return ValidationResult.ILLEGAL_PATTERN;
                }
                return range(Long.parseLong(s.trim().replace("+", "")), Integer.MIN_VALUE, Integer.MAX_VALUE);
            case 6: // LO
                return text(s, 64, STRING_CONTROLS, true);
            case 13: // LT
                return text(s, 10240, TEXT_CONTROLS, false);
            case 14: // PN
                for (String group : s.split("=", -1)) {
                    if (!strings.validateMaxLength(group, 64)) {
                        return ValidationResult.WRONG_LENGTH;
                    }
                }
                return text(s, Integer.MAX_VALUE, STRING_CONTROLS, true);
            case 7: // SH
                return text(s, 16, STRING_CONTROLS, true);
            case 18: // ST
                return text(s, 1024, TEXT_CONTROLS, false);
            case 12: // TM
                if (!strings.validateMaxLength(s, 16)) {
                    return ValidationResult.WRONG_LENGTH;
                }
                return s.isEmpty() ? ValidationResult.SUCCESS : pattern(s, TM);
            case 32: // UC
                return text(s, Integer.MAX_VALUE, STRING_CONTROLS, true);
            case 2: // UI
                if (!strings.validateMaxLength(s, 64)) {
                    return ValidationResult.WRONG_LENGTH;
                }
                if (!strings.validateChars(s, UI_CHARS)) {
                    return ValidationResult.ILLEGAL_CHAR;
                }
                return s.isEmpty() ? ValidationResult.SUCCESS : pattern(s, UI);
            case 33: // UR
                return strings.validateNoIllegalChars(s, new char[]{'\\'}) && strings.validateNoControlChars(s, NONE)
                        ? ValidationResult.SUCCESS : ValidationResult.ILLEGAL_CHAR;
            case 27: // UT
                return text(s, Integer.MAX_VALUE, TEXT_CONTROLS, false);
            default:
                return ValidationResult.SUCCESS;
        }
    }

    /**
     * Length, control characters, backslash (in multi-valued strings) and, with the default
     * repertoire only, non ISO 646 characters.
     */
    private ValidationResult text(String s, int maxLen, char[] allowedControls, boolean noBackslash) {
        if (!strings.validateMaxLength(s, maxLen)) {
            return ValidationResult.WRONG_LENGTH;
        }
        if (!strings.validateNoControlChars(s, allowedControls)) {
            return ValidationResult.ILLEGAL_CHAR;
        }
        if (noBackslash && !strings.validateNoIllegalChars(s, new char[]{'\\'})) {
            return ValidationResult.ILLEGAL_CHAR;
        }
        if (defaultRepertoireOnly() && !strings.validateChars(s, ISO_646)) {
            return ValidationResult.ILLEGAL_CHAR;
        }
        return ValidationResult.SUCCESS;
    }

    private boolean defaultRepertoireOnly() {
        return dicomCharsets.length == 1 && dicomCharsets[0] == DicomCharset.DEFAULT;
    }

    private ValidationResult pattern(String s, Pattern p) {
        return strings.validateRegex(s, p) ? ValidationResult.SUCCESS : ValidationResult.ILLEGAL_PATTERN;
    }

    private static DateFormat strictFormat(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        return f;
    }
}
