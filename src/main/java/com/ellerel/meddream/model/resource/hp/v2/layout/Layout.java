/*
 * Describes a display layout as a grid of columns by rows, where each Viewport is placed at a
 * column and row cell and carries its own series and instance conditions, scaling, flip, rotation,
 * windowing and MPR settings. Bean Validation annotations set minimum values and cascade checks
 * into viewports, conditions and nested settings, so these checks apply only when a validator is
 * run on the Layout. A viewport is made either with the public no-argument constructor and
 * setters, or with Viewport.Builder, which starts from a column and row or from a copy of an
 * existing viewport.
 */
package com.ellerel.meddream.model.resource.hp.v2.layout;

import com.ellerel.meddream.model.resource.hp.Alignment;
import com.ellerel.meddream.model.resource.hp.ScaleType;
import com.ellerel.meddream.model.resource.hp.v2.condition.Condition;
import com.ellerel.meddream.model.resource.hp.validation.constraint.ViewportRules;

import jakarta.validation.Valid;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@NoArgsConstructor
public class Layout {
    /**
     * Must be at least 1 when validated, so the primitive default of 0 left by the no-argument
     * constructor fails the check until a value is set; rows below follows the same rule.
     */
    @NotNull
    @Min(1L)
    private int columns;
    @NotNull
    @Min(1L)
    private int rows;
    @NotNull
    @Valid
    private List<Viewport> viewports = new LinkedList<>();

    public Layout(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public Layout(int columns, int rows, List<Viewport> viewports) {
        this.columns = columns;
        this.rows = rows;
        // Copies the given list, so later changes to the caller's list do not alter this layout;
        // passing a null list throws NullPointerException here.
        this.viewports = new LinkedList<>(viewports);
    }

    /**
     * Holds the settings for one grid cell; Lombok adds getters, setters and field-based equals
     * and hashCode but no toString.
     */
    @ViewportRules
    @Getter
    @Setter
    @EqualsAndHashCode
    @NoArgsConstructor
    public static class Viewport {
        /**
         * Defaults to a 1 by 1 overview grid, and both of its values must be at least 1 when
         * validated.
         */
        @Valid
        private OverviewLayout overviewLayout = new OverviewLayout(1,1);
        private boolean adjustLayout = true;
        @NotNull
        private MPRMist mprMist = MPRMist.DISABLED;
        @Valid
        private StudyConditionProperties priorStudy;
        @Valid
        private StudyConditionProperties otherStudy;
        /**
         * The public no-argument constructor leaves column and row at 0, which fails the minimum
         * of 1 until they are set.
         */
        @NotNull
        @Min(1)
        private int column;
        @NotNull
        @Min(1)
        private int row;
        @NotNull
        @Valid
        private Condition seriesConditions = new Condition();
        @NotNull
        @Valid
        private Condition petSeriesConditions = new Condition();
        @NotNull
        @Valid
        private Condition instanceConditions = new Condition();
        @NotNull
        @Valid
        private Condition koInstance = new Condition();
        @Valid
        private Condition autoApplyPR = new Condition();
        /**
         * Null by default; when it is set, both windowCenter and windowWidth must be non-null to
         * validate.
         */
        @Valid
        private Windowing windowing;
        private ScaleType scale = ScaleType.FIT_TO_SCREEN;
        private boolean flipVertically = false;
        private boolean flipHorizontally = false;
        private Alignment alignment;
        private Integer rotation = 0;
        /**
         * Must be non-null and at least 0.02 when validated; a value of 0.01 fails, while the
         * default of 1 passes.
         */
        @NotNull
        @DecimalMin("0.02")
        private Double customScaleValue = 1d;
        private MprSeriesInViewerType mprSeriesInViewer = MprSeriesInViewerType.NO;

        /**
         * Private, so outside code sets column and row together through the Builder.
         */
        private Viewport(int column, int row){
            this.column = column;
            this.row = row;
        }

        /**
         * Sets the alignment in place and returns this same viewport, so calls can be chained.
         */
        public Viewport withAlignment(Alignment alignment){
            this.alignment = alignment;
            return this;
        }

        @EqualsAndHashCode
        static class Windowing {
            @NotNull
            public Double windowCenter;
            @NotNull
            public Double windowWidth;
        }

        @Data
        @NoArgsConstructor
        public static class OverviewLayout{
            @NotNull
            @Min(1)
            private Integer column;
            @NotNull
            @Min(1)
            private Integer row;

            public OverviewLayout(Integer column, Integer row){
                this.column = column;
                this.row = row;
            }
        }

        public static class Builder {
            private Viewport viewport;
            public Builder(int column, int row) {
                viewport = new Viewport(column, row);
            }
            /**
             * Makes a shallow copy: plain values are copied, but objects such as the conditions,
             * OverviewLayout, Windowing and study properties are shared with the source, so a
             * change to one of them through either viewport shows in both.
             */
            public Builder(Viewport viewport) {
                this.viewport = new Viewport();
                this.viewport.overviewLayout = viewport.getOverviewLayout();
                this.viewport.adjustLayout = viewport.adjustLayout;
                this.viewport.mprMist = viewport.mprMist;
                this.viewport.priorStudy = viewport.priorStudy;
                this.viewport.otherStudy = viewport.otherStudy;
                this.viewport.column = viewport.column;
                this.viewport.row = viewport.row;
                this.viewport.seriesConditions = viewport.seriesConditions;
                this.viewport.petSeriesConditions = viewport.petSeriesConditions;
                this.viewport.instanceConditions = viewport.instanceConditions;
                this.viewport.koInstance = viewport.koInstance;
                this.viewport.autoApplyPR = viewport.autoApplyPR;
                this.viewport.windowing = viewport.windowing;
                this.viewport.scale = viewport.scale;
                this.viewport.flipVertically = viewport.flipVertically;
                this.viewport.flipHorizontally = viewport.flipHorizontally;
                this.viewport.alignment = viewport.alignment;
                this.viewport.rotation = viewport.rotation;
                this.viewport.customScaleValue = viewport.customScaleValue;
                this.viewport.mprSeriesInViewer = viewport.mprSeriesInViewer;
            }
            /**
             * These setters do no range checks; a column or row below 1 is only caught when the
             * viewport is validated.
             */
            public Builder column(int column) { viewport.column = column; return this; }
            public Builder row(int row) { viewport.row = row; return this; }
            public Builder seriesConditions(Condition seriesConditions) { viewport.seriesConditions = seriesConditions; return this; }
            public Builder instanceConditions(Condition instanceConditions) { viewport.instanceConditions = instanceConditions; return this; }
            public Builder align(Alignment alignment) { viewport.alignment = alignment; return this; }
            public Builder mprMist(MPRMist mprMist) {viewport.mprMist = mprMist; return this; }
            /**
             * Returns the builder's own instance rather than a copy, so repeated calls return the
             * same object and setters called on the builder after build() still change it.
             */
            public Viewport build() { return viewport; }
        }
    }
}
