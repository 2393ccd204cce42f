/*
 * Base toolbar button holding a required name and a list of groups, both compared by equals and
 * hashCode.
 */
package com.ellerel.meddream.model.resource.toolbar;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode
@NoArgsConstructor
public class ToolbarButton<T extends ToolbarGroup> {
    
    @NotNull
    public ButtonName uniqueName;
    
    @Valid
    public List<T> groups = new ArrayList<>();
    
    public ToolbarButton(ButtonName uniqueName) {
        this.uniqueName = uniqueName;
    }
    
    /**
     * Copies the arguments into a new mutable ArrayList, which replaces any groups already set.
     */
    public ToolbarButton<T> withGroups(T ... groups) {
        this.groups = new ArrayList<T>(Arrays.asList(groups));
        return this;
    }

}
