/*
 * Requires a condition's operation set to be non-empty and every operation in it to be allowed for
 * the condition's input type.
 */
package com.ellerel.meddream.model.resource.hp.validation.validator;

import com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.Condition;
import com.ellerel.meddream.model.resource.hp.validation.ValidationUtils;
import com.ellerel.meddream.model.resource.hp.validation.constraint.OperationsByInputType;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class OperationsByInputTypeValidator implements ConstraintValidator<OperationsByInputType, Condition> {

    @Override
    public boolean isValid(Condition value, ConstraintValidatorContext context) {
        // The empty case is rejected explicitly because the containsAll check used below would
        // accept an empty set.
        if (value.getOperations().isEmpty()) {
            ValidationUtils.setCustomValidationMessage(context, "Operations must not be empty.");
            return false;
        }
        // A false result here sets no custom message, so the constraint's default message is
        // reported.
        return ValidationUtils.isOperationsValidByInputType(value.getInputType(), value.getOperations());
    }
}
