/*
 * Allows a viewport to enable mprMist only when its overview layout is the default; any other
 * overview layout requires mprMist disabled.
 */
package com.ellerel.meddream.model.resource.hp.validation.validator;

import com.ellerel.meddream.model.resource.hp.v2.layout.Layout.Viewport;
import com.ellerel.meddream.model.resource.hp.v2.layout.MPRMist;
import com.ellerel.meddream.model.resource.hp.validation.ValidationUtils;
import com.ellerel.meddream.model.resource.hp.validation.constraint.ViewportRules;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class ViewportRulesValidator implements ConstraintValidator<ViewportRules, Viewport> {

    @Override
    public boolean isValid(Viewport value, ConstraintValidatorContext context) {
        // The reference comparison means a null mprMist also fails when the overview layout is not
        // the default.
        if ((!isOverviewLayoutDefault(value)) && value.getMprMist() != MPRMist.DISABLED) {
            ValidationUtils.setCustomValidationMessage(context,
                                                       context.getDefaultConstraintMessageTemplate(),
                                                       String.format("Unsupported viewport fields combination. multiSeriesLayout: [%s]  mprMist: [%s].",
                                                                     value.getOverviewLayout(),
                                                                     value.getMprMist()));
            return false;
        }
        return true;
    }

    /**
     * A missing overview layout, or one of exactly 1 column and 1 row, counts as the default; 1x2
     * does not.
     */
    private boolean isOverviewLayoutDefault(Viewport value) {
        return value.getOverviewLayout() == null ||
                (value.getOverviewLayout().getColumn() == 1 && value.getOverviewLayout().getRow() == 1);
    }
}
