/*
 * Group that adds a device set, a group-level condition, a category list, a skip flag and a
 * quick-save modality to the inherited fields. Its Builder creates the group at once and each
 * method changes it in place, so build() returns that same object. The collections start empty and
 * the condition starts as a new Condition, so a group built without calling any setter still has
 * these containers.
 */
package com.ellerel.meddream.model.resource.hp.v2.group;

import com.ellerel.meddream.model.resource.hp.DeviceType;
import com.ellerel.meddream.model.resource.hp.v2.category.HPCategory;
import com.ellerel.meddream.model.resource.hp.v2.condition.Condition;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class HPGroup extends Group {

    @NotNull
    private Set<DeviceType> devices = new LinkedHashSet<>();
    @NotNull
    @Valid
    private Condition groupConditions = new Condition();
    @NotNull
    @Valid
    private List<HPCategory> categories = new LinkedList<>();
    private boolean skipIfOtherGroupHasApplicableHp = false;
    /**
     * Has no default and stays null unless a setter assigns it; the Builder has no method for it.
     */
    private String quickSaveModality;

    public HPGroup(String id, String name, String description) {
        super(id, name, description);
    }

    public static class Builder {
        private final HPGroup hpGroup;

        public Builder(String id, String name, String description) {
            hpGroup = new HPGroup(id, name, description);
        }

        public Builder active(boolean active) {
            hpGroup.setActive(active);
            return this;
        }

        /**
         * Replaces the fixed instant that the Group constructor assigned.
         */
        public Builder creationDateTime(Date creationDateTime) {
            hpGroup.setCreationDateTime(creationDateTime);
            return this;
        }

        public Builder skipIfOtherGroupHasApplicableHp(boolean skipIfOtherGroupHasApplicableHp) {
            hpGroup.skipIfOtherGroupHasApplicableHp = skipIfOtherGroupHasApplicableHp;
            return this;
        }

        public Builder devices(Set<DeviceType> devices) {
            // Adds to the existing set instead of replacing it, so repeated calls accumulate
            // devices and duplicates collapse.
            hpGroup.devices.addAll(devices);
            return this;
        }

        public Builder groupConditions(Condition groupConditions) {
            // Unlike devices and categories, this replaces the default Condition outright.
            hpGroup.groupConditions = groupConditions;
            return this;
        }

        public Builder categories(List<HPCategory> categories) {
            hpGroup.getCategories().addAll(categories);
            return this;
        }

        public HPGroup build() {
            return hpGroup;
        }
    }
}
