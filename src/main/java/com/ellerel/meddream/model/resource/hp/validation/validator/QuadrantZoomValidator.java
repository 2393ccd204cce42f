/*
 * Enforces quadrant zoom rules on a panels layout. At most one panel may enable it, and that panel
 * must not be an overview panel. Its inner layout must be one row by two columns, and every
 * viewport in it must have mprMist disabled. Checks run in that order, and the first failure is
 * reported with the panel's position as row x column.
 */
package com.ellerel.meddream.model.resource.hp.validation.validator;

import com.ellerel.meddream.model.resource.hp.v2.layout.MPRMist;
import com.ellerel.meddream.model.resource.hp.v2.layout.Panel;
import com.ellerel.meddream.model.resource.hp.v2.layout.PanelsLayout;
import com.ellerel.meddream.model.resource.hp.validation.ValidationUtils;
import com.ellerel.meddream.model.resource.hp.validation.constraint.QuadrantZoomConstraint;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.stream.Collectors;

public class QuadrantZoomValidator implements ConstraintValidator<QuadrantZoomConstraint, PanelsLayout> {

    /**
     * Position label with the row first, e.g. row 2, column 3 gives "2x3".
     */
    private static final String ROW_X_COL = "%dx%d";

    @Override
    public boolean isValid(final PanelsLayout panelsLayout, final ConstraintValidatorContext context) {
        final var quadrantZoomEnabledPanels = panelsLayout.getPanels()
                                                          .stream()
                                                          .filter(Panel::isQuadrantZoomEnabled)
                                                          .toList();

        // With no zoom-enabled panel there is nothing to check.
        if (quadrantZoomEnabledPanels.isEmpty()) {
            return true;
        }

        if (quadrantZoomEnabledPanels.size() > 1) {
            // Every enabled panel is listed, e.g. "[1x1, 1x2]".
            final var message = String.format("Only single panel in layout can have quadrant zoom enabled. Invalid panels [%s]."
                                              , quadrantZoomEnabledPanels.stream()
                                                                         .map(quadrantPanel -> String.format(ROW_X_COL,
                                                                                                             quadrantPanel.getRow(),
                                                                                                             quadrantPanel.getColumn()))
                                                                         .collect(Collectors.joining(", ")));
            ValidationUtils.setCustomValidationMessage(context, context.getDefaultConstraintMessageTemplate(), message);
            return false;
        }

        final var panel = quadrantZoomEnabledPanels.get(0);
        // Boolean.TRUE.equals treats a null overview flag as not an overview.
        if (Boolean.TRUE.equals(panel.getIsOverview())) {
            final var message = String.format("Panel can not have enabled both overview and quadrant zoom. Invalid panel [%s].",
                                              String.format(ROW_X_COL, panel.getRow(), panel.getColumn()));
            ValidationUtils.setCustomValidationMessage(context, context.getDefaultConstraintMessageTemplate(), message);
            return false;
        }

        // A 1x2 inner layout passes. A 2x2 layout fails on rows, and a 1x3 layout fails on
        // columns.
        if (panel.getLayout().getRows() > 1 || panel.getLayout().getColumns() != 2) {
            final var message = String.format("Invalid layout of quadrant zoom panel. The only supported layout is 1x2. " +
                                              "Invalid panel [%s].",
                                              String.format(ROW_X_COL, panel.getRow(), panel.getColumn()));
            ValidationUtils.setCustomValidationMessage(context, context.getDefaultConstraintMessageTemplate(), message);
            return false;
        }

        // Comparing with DISABLED.equals means a null mprMist counts as enabled and fails the
        // check.
        var hasMprMistEnabled = panel.getLayout().getViewports().stream()
                                     .anyMatch(viewport -> !MPRMist.DISABLED.equals(viewport.getMprMist()));
        if (hasMprMistEnabled) {
            final var message = String.format("Quadrant zoom panel can contain only viewports with disabled mprMist. " +
                                              "Invalid panel [%s].",
                                              String.format(ROW_X_COL, panel.getRow(), panel.getColumn()));
            ValidationUtils.setCustomValidationMessage(context, context.getDefaultConstraintMessageTemplate(), message);
            return false;
        }

        return true;
    }
}
