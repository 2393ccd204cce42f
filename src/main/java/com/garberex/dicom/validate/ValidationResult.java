/*
 * Fixed set of named validation outcomes: SUCCESS is the only one whose success flag is true, and
 * toString gives the name, e.g. ILLEGAL_CHAR prints as ILLEGAL_CHAR.
 */
package com.garberex.dicom.validate;

/**
 * A result of some validation.
 *
 */
public class ValidationResult {
    private final boolean success;
    private final String name;

    public static ValidationResult SUCCESS = new ValidationResult(true, "SUCCESS");
    public static ValidationResult WRONG_JAVA_TYPE = new ValidationResult(false, "WRONG_JAVA_TYPE");
    public static ValidationResult WRONG_LENGTH = new ValidationResult(false, "WRONG_LENGTH");
    public static ValidationResult ILLEGAL_CHAR = new ValidationResult(false, "ILLEGAL_CHAR");
    public static ValidationResult ILLEGAL_PATTERN = new ValidationResult(false, "ILLEGAL_PATTERN");
    public static ValidationResult OUT_OF_RANGE = new ValidationResult(false, "OUT_OF_RANGE");

    /**
     * Private, so the six constants are the only instances and can be compared with ==.
     */
    private ValidationResult(boolean success, String name) {
        this.success = success;
        this.name = name;
    }

    /**
     * @return true if success false otherwise
     */
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return name;
    }
}
