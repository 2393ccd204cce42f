/*
 * Runs Jakarta Bean Validation on the two study service response types. Any constraint violation
 * is logged in detail and then a plugin exception is thrown with only a generic message. On
 * success, the elapsed time in milliseconds is logged at debug level. The two overloads differ
 * only in the response type they accept and the type label in the error log.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.util;

import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.DefaultStructureResponse;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.TelepaxxStudyResponse;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.ValidatorFactory;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationUtil {
  
  private static final Logger LOG = LoggerFactory.getLogger(ValidationUtil.class);
  
  private ValidationUtil() {
    super();
  }
  
  public static final String STUDY_SERVICE_RESPONSE_VALIDATION_FAILED_MSG ="Study service response failed data validation.";
  public static final String STUDY_SERVICE_RESPONSE_VALIDATION_SUCCESS_MSG = "The study service response data was successfully validated. Duration: {} ms";

  public static void validate(DefaultStructureResponse dr) {
    Instant start = Instant.now();
    // A new validator factory is built for each call and is closed by try-with-resources when the
    // block exits, including when the exception is thrown.
    try (ValidatorFactory factory = Validation.buildDefaultValidatorFactory()) {
      Set<ConstraintViolation<DefaultStructureResponse>> violations = factory.getValidator().validate(dr); 
      // Each violation is rendered as the quoted property path followed by its message, then the
      // list's toString joins them, giving for example "['name' msg, 'id' msg2]". Set iteration
      // order is not fixed.
      String violationsMsg = violations.stream()
          .map(violation -> "'" + String.valueOf(violation.getPropertyPath()) + "' " + violation.getMessage())
          .toList().toString();
      if (!violations.isEmpty()) {
        LOG.error("Study service response failed data validation. Type: DEFAULT. Violations: {}", violationsMsg);
        // The violation details appear only in the log. Callers receive the fixed message
        // constant.
        throw new AmazonS3PluginException(STUDY_SERVICE_RESPONSE_VALIDATION_FAILED_MSG);
      }
    }
    // Reached only when there were no violations, because the failure path throws.
    LOG.debug(STUDY_SERVICE_RESPONSE_VALIDATION_SUCCESS_MSG, temporal(start));
  }
  
  public static void validate(TelepaxxStudyResponse dr) {
    Instant start = Instant.now();
    try (ValidatorFactory factory = Validation.buildDefaultValidatorFactory()) {
      // Same steps as the default overload, applied to the other response type.
      Set<ConstraintViolation<TelepaxxStudyResponse>> violations = factory.getValidator().validate(dr);
      String violationsMsg = violations.stream()
          .map(violation -> "'" + String.valueOf(violation.getPropertyPath()) + "' " + violation.getMessage())
          .toList().toString();
      if (!violations.isEmpty()) {
        LOG.error("Study service response failed data validation. Type: TELEPAXX. Violations: {}", violationsMsg);
        throw new AmazonS3PluginException(STUDY_SERVICE_RESPONSE_VALIDATION_FAILED_MSG);
      }
    }
    LOG.debug(STUDY_SERVICE_RESPONSE_VALIDATION_SUCCESS_MSG, temporal(start));
  }
  
  private static long temporal(Instant start) {
    // Elapsed whole milliseconds since start, with any fraction truncated.
    return ChronoUnit.MILLIS.between(start, Instant.now());
  }
}
