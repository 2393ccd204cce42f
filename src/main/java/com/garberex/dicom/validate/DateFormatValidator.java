package com.garberex.dicom.validate;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>Validation of date and time formats against a set of {@link java.text.DateFormat} instances.</p> 
 */
class DateFormatValidator {

	/**
	 * <p>Validate {@code dateString} against given date and time {@code possibleFormats}. true is returned
	 * if {@code dateString} is considered valid for at least one of the {@code possibleFormats}.
	 * Validation passes only if a date can be parsed from {@code dateString} and if formatting that
	 * date according to the format results in exactly the same string as {@code dateString}. In addition,
	 * the parsed date may not exceed 9999 (the max value for the year of date) to be considered valid.</p>
	 * 
	 * <p>This method also considers null and the empty string to be valid.</p>
	 * 
	 * @param dateString the string value to validate against the given formats
	 * @param possibleFormats date and time formats to use for the pattern-validation
	 * @return true if there is format = possibleFormats[i] for which format.format(format.parse(dateString))
	 * 	equals dateString, or if dateString == null or dateString == ""
	 */
	public boolean validate(String dateString, DateFormat[] possibleFormats) {

		// null and the empty string are considered valid always:
		if (dateString == null || "".equals(dateString)) {
			// An absent value is accepted before any format is tried, so even an empty
			// possibleFormats array gives true for null or "".
			return true;
		};

		// trying all the DateFormat:s in order, first match returns true:
		validation:
		for (int i = 0; i < possibleFormats.length; i++) {

			// Formats are tried in array order. A null array throws NullPointerException, but only
			// for a non-empty value.
			DateFormat format = possibleFormats[i];

			try {
				// this will throw ParseException if dateString does not match the format:
				Date date = (Date) format.parse(dateString);

				// make sure the format of the date can be re-parsed to an identical String:
				String reformattedDateString = format.format(date);
				// The round trip rejects partial or lenient parses. Parse may stop before trailing
				// text, and a lenient format may roll month 13 into the next year; either way the
				// reformatted string differs.
				if (!reformattedDateString.equals(dateString)) {
					continue validation;
				};

				// make sure that the maximum value for year ('9999') is not exceeded:
				Calendar calendar = new GregorianCalendar();
				// The year is read from a new GregorianCalendar in the default time zone, not from
				// the format's own calendar.
				calendar.setTime(date);
				if (calendar.get(Calendar.YEAR) >= 10000) {
					continue validation;
				}

				// Format matches!
				return true;
			} catch (ParseException e) {
				// dateString does not match this particular format...
			}
		};

		// There is no matching format!
		return false;
	}
}
