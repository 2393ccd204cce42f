/*
 * A validated model for a category that adds prior-study handling to the base Category: flags for
 * opening all priors, expanding them and opening a new comparison, a cap on how many priors to
 * open, and separate condition lists for prior and other studies. Every field starts at a non-null
 * default, so the @NotNull checks pass on a fresh instance. @Valid extends validation into each
 * Condition in the lists. The nested Builder creates the instance from id, name and description,
 * writes the fields directly, and build() returns that same object.
 */
package com.ellerel.meddream.model.resource.hp.v2.category;

import com.ellerel.meddream.model.resource.hp.v2.condition.Condition;
import com.ellerel.meddream.model.resource.hp.v2.layout.PanelsLayout;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class HPCategory extends Category {

    @NotNull
    private Boolean openAllPriors = false;

    /**
     * Defaults to 0, and nothing here limits its range.
     */
    @NotNull
    private Integer openMaxPriors = 0;

    /**
     * Expand all priors
     */
    @NotNull
    private Boolean expandAllPriors = false;

    /**
     * Open new comparison
     */
    @NotNull
    private Boolean openNewComparison = false;

    @Valid
    @NotNull
    private List<Condition> priorStudyConditions = new ArrayList<>();

    @Valid
    @NotNull
    private List<Condition> otherStudyConditions = new ArrayList<>();

    public HPCategory(String id, String name, String description) {
        super(id, name, description);
    }

    public static class Builder {

        private final HPCategory category;

        public Builder(String id, String name, String description) {
            this.category = new HPCategory(id, name, description);
        }

        public Builder openAllPriors(Boolean openAllPriors) {
            category.openAllPriors = openAllPriors;
            return this;
        }

        public Builder openMaxPriors(Integer openMaxPriors) {
            category.openMaxPriors = openMaxPriors;
            return this;
        }

        public Builder expandAllPriors(Boolean expandAllPriors) {
            category.expandAllPriors = expandAllPriors;
            return this;
        }

        public Builder openNewComparison(Boolean openNewComparison) {
            category.openNewComparison = openNewComparison;
            return this;
        }

        public Builder studyConditions(Condition studyConditions) {
            category.setStudyConditions(studyConditions);
            return this;
        }

        public Builder priorStudyConditions(List<Condition> priorStudyConditions) {
            // The list is copied, so later changes to the caller's list do not reach the category.
            // A null argument throws NullPointerException from the ArrayList constructor.
            category.priorStudyConditions = new ArrayList<>(priorStudyConditions);
            return this;
        }

        public Builder otherStudyConditions(List<Condition> otherStudyConditions) {
            category.otherStudyConditions = new ArrayList<>(otherStudyConditions);
            return this;
        }

        public Builder panelsLayout(PanelsLayout panelsLayout) {
            category.setPanelsLayout(panelsLayout);
            return this;
        }

        /**
         * Returns the same instance on every call, so builder calls made after build() still
         * change a category already handed out.
         */
        public HPCategory build() {
            return category;
        }
    }
}
