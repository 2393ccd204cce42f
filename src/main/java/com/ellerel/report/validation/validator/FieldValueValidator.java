/*
 * Checks one string against a FieldValue annotation's required, length and illegal-character
 * settings, which initialize copies into fields before isValid runs. The first failed check
 * replaces the default message with its own.
 */
package com.ellerel.report.validation.validator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class FieldValueValidator implements ConstraintValidator<FieldValue, String> {

	public static final String MUST_NOT_BE_BLANK = "Must not be blank";
	public static final String LENGTH_TOO_LONG = "Must not be longer than %d symbols";
	public static final String ILLEGAL_CHARACTERS = "Field contains illegal characters";

	private int length;
	private boolean required;
	private boolean checkIllegalCharacters;

	@Override
	public void initialize(FieldValue constraintAnnotation) {
		length = constraintAnnotation.length();
		required = constraintAnnotation.required();
		checkIllegalCharacters = constraintAnnotation.checkIllegalCharacters();
	}

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		// Whitespace-only text counts as blank here, yet an optional "   " passes this step and
		// goes on to the later checks.
		if (required) {
			if (value == null || value.trim().isEmpty()) {
				createCustomValidatorContext(context, MUST_NOT_BE_BLANK);
				return false;
			}
		}
		// An absent optional value is valid
		if (value == null) {
			return true;
		}
		// Zero or a negative length turns the limit off. Length counts UTF-16 chars, so length 5
		// rejects "abcdef" with "Must not be longer than 5 symbols".
		if (length > 0) {
			if (value.length() > length) {
				createCustomValidatorContext(context, String.format(LENGTH_TOO_LONG, length));
				return false;
			}
		}
		if (checkIllegalCharacters) {
			if (value.contains("<") || value.contains(">")) {
				createCustomValidatorContext(context, ILLEGAL_CHARACTERS);
				return false;
			}
		}
		return true;
	}

	private void createCustomValidatorContext(ConstraintValidatorContext context, String message) {
		context.disableDefaultConstraintViolation();
		context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
	}

}
