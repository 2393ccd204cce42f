/*
 * Group whose content is a list of comparison categories, empty by default, with equality and hash
 * code also covering the inherited Group fields. Its Builder creates the group at once, so the
 * fixed creation time from the Group constructor applies.
 */
package com.ellerel.meddream.model.resource.hp.v2.group;

import com.ellerel.meddream.model.resource.hp.v2.category.HPComparisonCategory;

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
public class HPComparisonGroup extends Group {

    @NotNull
    @Valid
    private List<HPComparisonCategory> categories = new LinkedList<>();

    public HPComparisonGroup(String id, String name, String description) {
        super(id, name, description);
    }

    public static class Builder {
        private final HPComparisonGroup group;

        public Builder(String id, String name, String description) {
            group = new HPComparisonGroup(id, name, description);
        }

        public HPComparisonGroup.Builder active(boolean active) {
            group.setActive(active);
            return this;
        }

        /**
         * Returns the same instance on every call, so a later active() call still changes a group
         * already returned.
         */
        public HPComparisonGroup build() {
            return group;
        }
    }
}
