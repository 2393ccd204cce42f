package com.ellerel.report.validation.validator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A text field: required unless told otherwise, at most {@link #length()} characters (0 = no limit)
 * and, unless turned off, without the characters of HTML markup. Checked by {@link FieldValueValidator}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = FieldValueValidator.class)
public @interface FieldValue {

    String message() default "Invalid value";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    int length() default 0;

    boolean required() default true;

    boolean checkIllegalCharacters() default true;
}
