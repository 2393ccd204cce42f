package com.ellerel.meddream.model.resource.hp.validation.constraint;

import com.ellerel.meddream.model.resource.hp.validation.validator.OperationsByInputTypeValidator;
import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Constraint(validatedBy = OperationsByInputTypeValidator.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OperationsByInputType {

    String message() default "Operations are not supported by the input type.";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
