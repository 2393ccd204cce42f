/*
 * Holds one panel-toolbar action's visibility as a panel flag and a three-state main-toolbar
 * setting. hide sets showInPanel to false and showInMainToolbar to NOT_APPLICABLE, and hide with a
 * flag reports whether anything changed.
 */
package com.ellerel.meddream.model.resource.toolbar;

import jakarta.validation.constraints.NotNull;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import net.minidev.json.annotate.JsonIgnore;

@EqualsAndHashCode(callSuper=true)
@NoArgsConstructor
public class PanelToolbarAction extends ToolbarAction {
    
    @NotNull
    public Boolean showInPanel = false;
    
    @NotNull
    public ShowInMainToolbar showInMainToolbar = ShowInMainToolbar.YES;
    
    public PanelToolbarAction(ButtonName uniqueName, Boolean showInPanel, ShowInMainToolbar showInMainToolbar) {
        super(uniqueName);
        this.showInPanel = showInPanel;
        this.showInMainToolbar = showInMainToolbar;
    }
    
    @JsonIgnore
    public void hide() {
        showInPanel = false;
        showInMainToolbar = ShowInMainToolbar.NOT_APPLICABLE;
    }
    
    /**
     * showInPanel is unboxed here, so it must not be null. changed is set only when a visible
     * setting was actually turned off.
     */
    @JsonIgnore
    public void hide(AtomicBoolean changed) {
        if (showInPanel || showInMainToolbar != ShowInMainToolbar.NOT_APPLICABLE) {
            hide();
            changed.set(true);
        }
    }

}
