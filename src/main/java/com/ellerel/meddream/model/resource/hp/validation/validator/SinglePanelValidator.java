/*
 * Requires a category's panels layout to be a single 1x1 grid holding at most one panel. A null
 * category or null layout passes.
 */
package com.ellerel.meddream.model.resource.hp.validation.validator;

import com.ellerel.meddream.model.resource.hp.v2.category.Category;
import com.ellerel.meddream.model.resource.hp.validation.ValidationUtils;
import com.ellerel.meddream.model.resource.hp.validation.constraint.SinglePanel;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class SinglePanelValidator implements ConstraintValidator<SinglePanel, Category> {

    @Override
    public boolean isValid(Category category, ConstraintValidatorContext context) {
        if (category != null && category.getPanelsLayout() != null) {
            var columns = category.getPanelsLayout().getColumns();
            var rows = category.getPanelsLayout().getRows();
            // Either dimension other than 1 fails. For example 2 columns and 1 row give "Columns:
            // [2]. Rows: [1].".
            if (columns != 1 || rows != 1) {
                ValidationUtils.setCustomValidationMessage(context,
                                                           context.getDefaultConstraintMessageTemplate(),
                                                           String.format("Columns: [%s]. Rows: [%s].", columns, rows));
                return false;
            }
            var panels = category.getPanelsLayout().getPanels();
            // A null list, an empty list or one panel passes; two or more panels fail with the
            // count in the message.
            if (panels != null && panels.size() > 1) {
                ValidationUtils.setCustomValidationMessage(context,
                                                           context.getDefaultConstraintMessageTemplate(),
                                                           String.format("Panels count: [%s].",
                                                                         category.getPanelsLayout().getPanels().size()));
                return false;
            }
        }
        return true;
    }
}
