/*
 * Converts loosely typed values to Integer, Long or Double, and returns the caller's default for
 * null or unparsable input.
 */
package com.ellerel.meddream.util;

public class NumberUtils {

	private NumberUtils() {}
	
	public static Integer toInteger(Object value, Integer defaultValue) {
		if (value != null) {
			if (value instanceof Integer val) {
				return val;
			} else if 	(org.apache.commons.lang3.math.NumberUtils.isCreatable(value.toString())) {
				return org.apache.commons.lang3.math.NumberUtils.createNumber(value.toString()).intValue();
			} 
		}
		
		return defaultValue;
		
	}
	
	public static Long toLong(Object value, Long defaultValue) {
		Long ret = defaultValue;
		
		try {
			if (value != null) {
				// The cast succeeds only for a Long. An Integer or a String raises
				// ClassCastException and is then parsed from its text, keeping the default if that
				// text is not a number.
				ret = (Long)value;
			}
			
		} catch (ClassCastException e) {

			if 	(org.apache.commons.lang3.math.NumberUtils.isCreatable(value.toString())) {
				ret = org.apache.commons.lang3.math.NumberUtils.createNumber(value.toString()).longValue();
			} 
		}
		
		return ret;
	}

	public static Double toDouble(Object value, Double defaultValue) {
		Double ret = defaultValue;
		
		try {
			if (value != null) {
				ret = (Double)value;
			}
			
		} catch (ClassCastException e) {

			if 	(org.apache.commons.lang3.math.NumberUtils.isCreatable(value.toString())) {
				ret = org.apache.commons.lang3.math.NumberUtils.createNumber(value.toString()).doubleValue();
			} 
		}
		
		return ret;
	}

}
