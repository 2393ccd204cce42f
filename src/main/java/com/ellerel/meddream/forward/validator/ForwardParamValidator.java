package com.ellerel.meddream.forward.validator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks the destination AE titles and the study UIDs and storage IDs of a forward request.
 */
@Documented
@Constraint(validatedBy = ForwardParamValidatorImpl.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ForwardParamValidator {

    String message() default "Invalid forward parameters";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
