/*
 * A category with no fields beyond those of Category, and it carries the class-level @SinglePanel
 * constraint that is checked when the object is validated. The nested Builder wraps one new
 * instance, passes study conditions and panels layout to the inherited setters, and build()
 * returns that instance.
 */
package com.ellerel.meddream.model.resource.hp.v2.category;

import com.ellerel.meddream.model.resource.hp.v2.condition.Condition;
import com.ellerel.meddream.model.resource.hp.v2.layout.PanelsLayout;
import com.ellerel.meddream.model.resource.hp.validation.constraint.SinglePanel;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
@SinglePanel
public class HPComparisonCategory extends Category {

    public HPComparisonCategory(String id, String name, String description) {
        super(id, name, description);
    }

    public static class Builder {

        private final HPComparisonCategory category;

        public Builder(String id, String name, String description) {
            this.category = new HPComparisonCategory(id, name, description);
        }

        public Builder studyConditions(Condition studyConditions) {
            category.setStudyConditions(studyConditions);
            return this;
        }

        public Builder panelsLayout(PanelsLayout panelsLayout) {
            category.setPanelsLayout(panelsLayout);
            return this;
        }

        /**
         * The same instance is returned each time, not a copy.
         */
        public HPComparisonCategory build() {
            return category;
        }
    }
}
