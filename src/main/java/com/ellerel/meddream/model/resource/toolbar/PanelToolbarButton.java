/*
 * Describes a panel-toolbar button with an alignment, a panel flag and a main-toolbar setting,
 * holding PanelToolbarGroup entries from the ToolbarButton base. hide turns off both visibility
 * settings and leaves the alignment and groups unchanged. withGroups is overridden only so chained
 * calls return this subtype.
 */
package com.ellerel.meddream.model.resource.toolbar;

import jakarta.validation.constraints.NotNull;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import net.minidev.json.annotate.JsonIgnore;

@EqualsAndHashCode(callSuper=true)
@NoArgsConstructor
public class PanelToolbarButton extends ToolbarButton<PanelToolbarGroup> {
    
    @NotNull
    public Boolean showInPanel = false;
    
    /**
     * Has no default, so buttons built with the no-argument constructor start with it null until
     * it is set.
     */
    @NotNull
    public PanelButtonAlignment buttonAlignment;
    
    @NotNull
    public ShowInMainToolbar showInMainToolbar = ShowInMainToolbar.YES;
    
    public PanelToolbarButton(ButtonName uniqueName, PanelButtonAlignment buttonAlignment, Boolean showInPanel, ShowInMainToolbar showInMainToolbar) {
        super(uniqueName);
        this.buttonAlignment = buttonAlignment;
        this.showInPanel = showInPanel;
        this.showInMainToolbar = showInMainToolbar;
    }
    
    public PanelToolbarButton withGroups(PanelToolbarGroup ... groups) {
        super.withGroups(groups);
        return this;
    }
    
    @JsonIgnore
    public void hide() {
        showInPanel = false;
        showInMainToolbar = ShowInMainToolbar.NOT_APPLICABLE;
    }
    
    /**
     * showInPanel is unboxed, so null throws, and changed stays untouched when the button is
     * already hidden.
     */
    @JsonIgnore
    public void hide(AtomicBoolean changed) {
        if (showInPanel || showInMainToolbar != ShowInMainToolbar.NOT_APPLICABLE) {
            hide();
            changed.set(true);
        }
    }

}
