/*
 * Describes one panel placed at a column and row, with an overview flag, quadrant zoom and
 * comparison-study options, and a nested Layout. Validation requires a column and row of at least
 * 1 and a non-null layout, and checks that layout's own constraints. Lombok generates the
 * accessors, equals/hashCode and the no-arg constructor.
 */
package com.ellerel.meddream.model.resource.hp.v2.layout;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Panel {

    @NotNull
    private Boolean isOverview = false;

    private boolean quadrantZoomEnabled = false;
    private boolean comparisonStudyProtocolEnabled = false;
    private String comparisonStudyProtocolGroup;
    private StudyConditionProperties priorStudy;
    private StudyConditionProperties otherStudy;

    @NotNull
    @Min(1)
    private int column;

    @NotNull
    @Min(1)
    private int row;

    @NotNull
    @Valid
    private Layout layout;

    public Panel(Boolean isOverview, int column, int row, Layout layout) {
        this(isOverview, false, column, row, layout);
    }

    /**
     * The comparison-study fields stay false or null here; passing a null quadrantZoomEnabled
     * throws NullPointerException when it is unboxed.
     */
    public Panel(Boolean isOverview, Boolean quadrantZoomEnabled, int column, int row, Layout layout) {
        this.column = column;
        this.row = row;
        this.isOverview = isOverview;
        this.quadrantZoomEnabled = quadrantZoomEnabled;
        this.layout = layout;
    }

}
