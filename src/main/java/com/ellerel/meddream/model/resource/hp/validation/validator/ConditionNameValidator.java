/*
 * Checks a condition's name with the shared field-name rule and reports a failed name in brackets
 * after the default message.
 */
package com.ellerel.meddream.model.resource.hp.validation.validator;

import com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.Condition;
import com.ellerel.meddream.model.resource.hp.validation.ValidationUtils;
import com.ellerel.meddream.model.resource.hp.validation.constraint.ConditionName;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class ConditionNameValidator implements ConstraintValidator<ConditionName, Condition> {

    @Override
    public boolean isValid(Condition value, ConstraintValidatorContext context) {
        if (!ValidationUtils.isFieldNameValid(value.getName())) {
            // The name is escaped as it is appended, so a value such as "study" (no dot) yields
            // the default message followed by "[study]".
            ValidationUtils.setCustomValidationMessage(context,
                                                       context.getDefaultConstraintMessageTemplate(),
                                                       String.format("[%s]", value.getName()));
            return false;
        }
        return true;
    }

}
