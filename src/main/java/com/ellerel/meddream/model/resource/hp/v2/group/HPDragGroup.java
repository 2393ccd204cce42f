/*
 * Group holding a list of drag categories, empty by default, with equality that includes the
 * inherited Group fields. The nested Builder wraps one instance created up front and lets only the
 * active flag be set before build().
 */
package com.ellerel.meddream.model.resource.hp.v2.group;

import com.ellerel.meddream.model.resource.hp.v2.category.HPDragCategory;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
public class HPDragGroup extends Group {

    @NotNull
    @Valid
    private List<HPDragCategory> categories = new LinkedList<>();

    public HPDragGroup(String id, String name, String description) {
        super(id, name, description);
    }

    public static class Builder {
        private final HPDragGroup group;

        public Builder(String id, String name, String description) {
            group = new HPDragGroup(id, name, description);
        }

        public HPDragGroup.Builder active(boolean active) {
            group.setActive(active);
            return this;
        }

        /**
         * No copy is made, so repeated calls hand back the same mutable group.
         */
        public HPDragGroup build() {
            return group;
        }
    }
}
