/*
 * Names a group of panel-toolbar actions, with the name and actions held by the ToolbarGroup base.
 * Unlike the main-toolbar group, it has no visibility fields, hide or migrate.
 */
package com.ellerel.meddream.model.resource.toolbar;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper=true)
@NoArgsConstructor
public class PanelToolbarGroup extends ToolbarGroup<PanelToolbarAction> {
    
    public PanelToolbarGroup(ToolbarButtonGroupName uniqueName) {
        super(uniqueName);
    }
    
    public PanelToolbarGroup(ToolbarButtonGroupName uniqueName, PanelToolbarAction... actions) {
        super(uniqueName, actions);
    }
    
}
