/*
 * Turns Jakarta Bean Validation results into plain message strings, and checks that text stays
 * within a byte limit. One shared validator is built once in the static block and serves both
 * validate overloads. Each overload renders every violation as its message followed by its
 * property path, while validateContentSize signals failure by throwing.
 */
package com.ellerel.report.validation;

import com.ellerel.report.util.CommonUtil;

import jakarta.validation.Configuration;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.unit.DataSize;

public final class ValidationUtil {

	private static final Logger LOG = LoggerFactory.getLogger(ValidationUtil.class);

	public static final String VALIDATION_MESSAGE_FORMAT = "%s. Field: [%s]";
	public static final String INVALID_CONTENT_SIZE_MESSAGE = "Content size, including any inline pictures, is larger than the configured limit %s.";

	/**
	 * Built with ParameterMessageInterpolator, so message parameters are substituted without
	 * Expression Language evaluation.
	 */
	private static final Validator validator;

	static {
		Configuration<?> validationConfig = Validation.byDefaultProvider().configure();
		validationConfig.messageInterpolator(new ParameterMessageInterpolator());
		validator = validationConfig.buildValidatorFactory().getValidator();
	}

	private ValidationUtil() {
	}

	public static <T> List<String> validate(T value) {
		Set<ConstraintViolation<T>> constraints = validator.validate(value);
		// With message "Must not be blank" and path "title" this yields "Must not be blank. Field:
		// [title]". The list follows the violation set's iteration order.
		return constraints.stream().map(
				cv -> String.format(VALIDATION_MESSAGE_FORMAT, cv.getMessage(), cv.getPropertyPath())).toList();
	}

	public static <T> List<String> validate(Collection<T> collection) {
		List<String> messages = new ArrayList<>();
		// Messages of all elements go into one flat list. Each path is relative to its own
		// element, so a message does not say which element failed.
		collection.forEach(value -> {
			Set<ConstraintViolation<T>> constraints = validator.validate(value);
			messages.addAll(constraints.stream().map(
					cv -> String.format(VALIDATION_MESSAGE_FORMAT, cv.getMessage(), cv.getPropertyPath())).toList());
		});
		return messages;
	}

	public static void validateContentSize(String content, DataSize maxSize) {
		// Size is counted in UTF-8 bytes, not characters, so "é" counts as 2. The check is strict:
		// with a 1 KB limit, 1024 bytes pass and 1025 throw.
		int contentSize = CommonUtil.calculateContentSize(content);
		LOG.debug("Validating content size. Content size: {} B", contentSize);
		if (contentSize > maxSize.toBytes()) {
			LOG.error("Content size is larger than the configured limit. ({} > {}).", contentSize, maxSize.toBytes());
			throw new IllegalArgumentException(
					String.format(INVALID_CONTENT_SIZE_MESSAGE, maxSize.toBytes()));
		}
	}

}
