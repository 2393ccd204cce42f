/*
 * Gives a main-toolbar button the same view-type visibility as an action, plus a pinViewType, and
 * reuses the action's static conversions for the legacy quick-menu flag. migrate first settles
 * this button's own fields and then calls migrate on each group, and each group migrates its
 * actions. One call on a button therefore updates the whole tree below it.
 */
package com.ellerel.meddream.model.resource.toolbar;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotNull;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import net.minidev.json.annotate.JsonIgnore;

@EqualsAndHashCode(callSuper=true)
@NoArgsConstructor
public class MainToolbarButton extends ToolbarButton<MainToolbarGroup> {
    
    /**
     * Read from input only, and rewritten by migrate from quickMenuViewType.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public Boolean includeInQuickMenu = false; // required for backward compatibility
    
    @NotNull
    public ViewType supportedViewType;

    @NotNull
    public ViewType quickMenuViewType;
    
    @NotNull
    public ViewType pinViewType;
    
    public MainToolbarButton(ButtonName uniqueName, ViewType supportedViewType, ViewType quickMenuViewType, ViewType pinViewType) {
        super(uniqueName);
        this.supportedViewType = supportedViewType;
        this.quickMenuViewType = quickMenuViewType;
        this.pinViewType = pinViewType;
        this.includeInQuickMenu = MainToolbarAction.getIncludeInQuickMenu(quickMenuViewType);
    }
    
    /**
     * Overridden so chained calls keep the MainToolbarButton type, and the group list is replaced
     * rather than appended to.
     */
    public MainToolbarButton withGroups(MainToolbarGroup... groups) {
        super.withGroups(groups);
        return this;
    }
    
    @JsonIgnore
    public void hide() {
        includeInQuickMenu = false;
        supportedViewType = ViewType.NONE;
        quickMenuViewType = ViewType.NONE;
        pinViewType = ViewType.NONE;
    }
    
    /**
     * pinViewType also counts as visible, so a button that is only pinned is still hidden and sets
     * changed.
     */
    @JsonIgnore
    public void hide(AtomicBoolean changed) {
        if (supportedViewType != ViewType.NONE || quickMenuViewType != ViewType.NONE || pinViewType != ViewType.NONE) {
            hide();
            changed.set(true);
        }
    }
    
    @JsonIgnore
    public void migrate() {
        if (this.quickMenuViewType == null) {
            this.quickMenuViewType = MainToolbarAction.getQuickMenuViewType(this.includeInQuickMenu);
        }
        this.includeInQuickMenu = MainToolbarAction.getIncludeInQuickMenu(this.quickMenuViewType);
        // A null group list is skipped rather than walked.
        if (this.groups != null) {
            this.groups.forEach(MainToolbarGroup::migrate);
        }
    }

}
