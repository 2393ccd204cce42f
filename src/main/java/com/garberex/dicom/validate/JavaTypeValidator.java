package com.garberex.dicom.validate;

/**
 * <p>Validation of java types. This Validator only uses
 * {@link java.lang.Class#isAssignableFrom(java.lang.Class c)} to check if the type
 * of a value is a subtype of some type.</p>
 *
 */
class JavaTypeValidator {

    /**
     * Validate that type of value is {@link java.lang.Class#isAssignableFrom(java.lang.Class c)} type.
     * Return true if value is null.
     *
     * @param value the value to check
     * @param type the type to validate against
     * @return true if value is null or value's type is equal to type or value's type is a sub type of type
     */
    public boolean validateType(Object value, Class type) {
        // Single-type form of the array overload, with the same null rule.
        return validateType(value, new Class[] {type});
    }

    /**
     * Validate that type of value is {@link java.lang.Class#isAssignableFrom(java.lang.Class c)} one of possibleTypes.
     * Return true if value is null.
     *
     * @param value the value to check
     * @param possibleTypes the types to loop through and validate against
     * @return true if value is null or value's type is one of possibleTypes or value's type is a sub type of one of the possibleTypes
     */
    public boolean validateType(Object value, Class[] possibleTypes) {

        // null is always valid
        if (value == null) {
            return true;
        }

        // Uses the runtime class, so a subclass passes for its supertype. An Integer does not pass
        // for Long, because wrapper types are unrelated classes.
        Class valueType = value.getClass();
        // Any one match is enough. An empty possibleTypes array rejects every non-null value.
        for (int i = 0; i < possibleTypes.length; i++) {
            Class possibleType = possibleTypes[i];

            if (possibleType.isAssignableFrom(valueType)) { // value is an instance of possibleType or value is a subclass of possibleType
                return true;
            }
        }

        return false;
    }
}
