package com.garberex.dicom.validate;

/**
 * <p>Validation of numeric values.</p>
 *
 */
class NumberValidator {
	
	/**
	 * <p>Validate that a long {@code value} falls within a range defined by {@code min} and {@code max}.</p>
	 *  
	 * @param value the number value to check
	 * @param min the minimum value for the range
	 * @param max the maximum value for the range
	 * @return true if value is within an inclusive range
	 */
	public boolean validateRange(long value, long min, long max) {
		// Both bounds are inclusive, so for 0..65535 the value 65535 passes. If min > max, every
		// value fails.
		return value >= min  && value <= max;
	}
}
