/*
 * Base for toolbar actions, carrying only the required button name, which Lombok's equals and
 * hashCode compare.
 */
package com.ellerel.meddream.model.resource.toolbar;

import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode
@NoArgsConstructor
public class ToolbarAction {
    
    @NotNull
    public ButtonName uniqueName;
    
    public ToolbarAction(ButtonName uniqueName) {
        this.uniqueName = uniqueName;
    }
    
}
