package com.garberex.dicom.validate;

import java.util.regex.Pattern;

/**
 * Validation of String values.
 * <p>
 * <p>About null values:
 * {@code the length, regex and char range validations accept a null value to be valid}.
 * </p>
 */
class StringValidator {

    /**
     * Validate max length of a String value object.
     * Return true if value is null.
     *
     * @param value the String value object to validate
     * @param maxLen maximum length allowed
     * @return true if given String object value is null or if value.length() <= maxLen
     */
    public boolean validateMaxLength(String value, int maxLen) {

        // null values are always valid
        if (value == null) {
            return true;
        }

        // Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
        // as 2.
        return value.length() <= maxLen;
    }

    /**
     * Validate fixed length of a String value object. Return true if value is null.
     *
     * @param value the String value object to validate
     * @param length exactly this length will be validated for
     * @return true if given String object value is null or if length == value.length()
     */
    public boolean validateFixedLength(String value, int length) {

        // null values are always valid
        if (value == null) {
            return true;
        }

        // Same char counting as validateMaxLength, so a length of 0 accepts only "".
        return value.length() == length;
    }

    /**
     * Validate content of a String value object against a regex pattern.
     * Return true if value is null.
     *
     * @param value the String value object to validate
     * @param regexPattern the pattern to validate the value against
     * @return true if given String object value is null or if matchs regexPattern
     */
    public boolean validateRegex(String value, Pattern regexPattern) {

        // null values are always valid
        if (value == null) {
            return true;
        }

        // matches() must cover the whole string, not find a part of it: "[0-9]+" rejects "12a".
        return regexPattern.matcher(value).matches();
    }

    /**
     * Validate content of characters in a String value object against the
     * given CharRange:s.
     * <p>
     * <p>NOTE: For performance reasons it is best to define the range only
     * from low to high characters, e.g. (0x0041, 0x007a, 0x005e, 0x005f),
     * instead of explicitly listing each included character (e.g. 0x0041,
     * 0x0042, 0x0043, 0x0044, 0x0045 ... ).</p>
     * <p>
     * <p>A null {@code value} is considered valid and does not require any
     * {@code charRange}s to validate.</p>
     * <p>
     * <p>An empty (non-null) String is considered valid if at least one
     * range is given.</p>
     * <p>
     * <p><em>Note:</em> This function always fails validation on any non-null
     * String unless charRanges are specified.</p>
     *
     * @param value      the String value object to validate
     * @param charRanges the array of CharRange:s that specify the valid ranges
     * @return true if {@code value} is null or if all its chars are within
     * the ranges specified by some CharRange in {@code charRange}.
     * Return false if {@code value} is non-null but if {@code charRanges} is
     * null or the empty array.
     */
    public boolean validateChars(String value, CharRange[] charRanges) {

        // Undefined values are always valid
        if (value == null) {
            return true;
        }

        // We cannot continue with an undefined list of ranges:
        if (charRanges == null || charRanges.length == 0) {
            // With no ranges even "" fails. With at least one range, "" passes because the loop
            // below never runs.
            return false;
        }

        // Evaluate that each char in value falls within one of the CharRanges,
        // which are combined to define all allowed characters. If not, return
        // false:

        charScan:
        for (int i = 0; i < value.length(); i++) {
            // Ranges compare UTF-16 code units, so a supplementary character is tested as two
            // surrogate halves, each of which must fall in some range.
            char ch = value.charAt(i);

            for (int r = 0; r < charRanges.length; r++) {
                CharRange range = charRanges[r];

                if (range.contains(ch)) {
                    // The ranges act as a union. The cost per char grows with the number of
                    // ranges, hence the advice to use wide ranges.
                    continue charScan;
                }
            }
            // Non-allowed char detected, fail validation.
            return false;
        }

        return true;
    }

    /**
     * Validate the a String value to only include characters that are either non-control characters, or one of the
     * given {@code allowedControlCharacters}.
     *
     * @param value           the String value object to validate, must not be null
     * @param allowedControlCharacters control characters that are allowed to be part of this string
     * @return true if value contains only non-control characters or characters from the {@code allowedControlCharacters}
     */
    public boolean validateNoControlChars(String value, char[] allowedControlCharacters) {

        // A null value or a null allowedControlCharacters array throws NullPointerException.
        charScan:
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);

            // The allowed list is checked first, so a listed control char skips the isISOControl
            // test. Listing a non-control char changes nothing.
            for (int a = 0; a < allowedControlCharacters.length; a++) {
                if (ch == allowedControlCharacters[a]) {
                    continue charScan; // this character is allowed, perform check on next char
                }
            }

            // isISOControl covers U+0000 to U+001F and U+007F to U+009F.
            if (Character.isISOControl(ch)) {
                return false;
            }

        }

        return true; // all characters passes evaluation, return true
    }

    /**
     * Validate a String value to not contain any of the given {@code illegalCharacters}.
     *
     * @param value             the String value object to validate, must not be null
     * @param illegalCharacters invalid characters
     * @return true if value contains none of the characters in {@code illegalCharacters}
     */
    public boolean validateNoIllegalChars(String value, char[] illegalCharacters) {

        // A null value throws NullPointerException. An empty illegalCharacters array accepts every
        // string. The cost is value length times list length.
        for (int s = 0; s < value.length(); s++) {
            char ch = value.charAt(s);

            for (int i = 0; i < illegalCharacters.length; i++) {
                char c = illegalCharacters[i];

                if (ch == c) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A range of character values: {@code char min} and {@code char max}
     * form a inclusive range [{@code min}, {@code max}]. {@code min} and
     * {@code max} may be equal. If {@code min > max}, the range will include
     * no character.
     * <p>
     * <p><em>Note:</em> No validation of arguments for the constructor
     * {@link #CharRange(char, char)} is made.</p>
     */
    public static class CharRange {

        /**
         * Set only in the constructors; the class offers no setters.
         */
        private char min;
        private char max;

        /**
         * @param min the first character in the range
         * @param max the last character in the range
         */
        public CharRange(char min, char max) {
            this.min = min;
            this.max = max;
        }

        /**
         * A single-character CharRange.
         *
         * @param c the character included in the range
         */
        public CharRange(char c) {
            this.min = c;
            this.max = c;
        }

        public char getMin() {
            return min;
        }

        public char getMax() {
            return max;
        }

        /**
         * @param c the character to test
         * @return true if c >= {@code min} && c <= {@code max}
         */
        public boolean contains(char c) {
            // With min > max no char satisfies both tests, so the range is empty.
            return (c >= min && c <= max);
        }
    }
}
