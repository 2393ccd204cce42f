/*
 * Groups Panel objects into a grid of columns by rows, each defaulting to 1. Validation checks
 * each panel and applies the class-level QuadrantZoomConstraint to the whole layout.
 */
package com.ellerel.meddream.model.resource.hp.v2.layout;

import com.ellerel.meddream.model.resource.hp.validation.constraint.QuadrantZoomConstraint;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@QuadrantZoomConstraint
public class PanelsLayout {
    @NotNull
    @Min(1)
    private Integer columns = 1;

    @NotNull
    @Min(1)
    private Integer rows = 1;

    @NotNull
    @Valid
    private List<Panel> panels = new LinkedList<>();

    public PanelsLayout(Integer columns, Integer rows, List<Panel> panels) {
        this.columns = columns;
        this.rows = rows;
        // Copies the list, so later changes to the caller's list do not alter this layout; a null
        // list throws NullPointerException.
        this.panels = new LinkedList<>(panels);
    }
}
