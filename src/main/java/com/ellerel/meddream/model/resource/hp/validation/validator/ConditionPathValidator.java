/*
 * Rejects a condition whose path set contains any invalid path, reporting every offending path in
 * one message.
 */
package com.ellerel.meddream.model.resource.hp.validation.validator;

import com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.Condition;
import com.ellerel.meddream.model.resource.hp.validation.ValidationUtils;
import com.ellerel.meddream.model.resource.hp.validation.constraint.ConditionPath;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;

public class ConditionPathValidator implements ConstraintValidator<ConditionPath, Condition> {

    @Override
    public boolean isValid(Condition value, ConstraintValidatorContext context) {
        // All invalid paths are collected before reporting, so a set with two bad entries gives a
        // message ending in both, e.g. "[attribute.abc, ]".
        List<String> invalidPaths = ValidationUtils.validatePaths(value.getPath());
        if (!invalidPaths.isEmpty()) {
            ValidationUtils.setCustomValidationMessage(context,
                                                       context.getDefaultConstraintMessageTemplate(),
                                                       invalidPaths.toString());
            return false;
        }
        return true;
    }

}
