/*
 * Holds a main-toolbar group's visibility as view types, with the legacy quick-menu boolean kept
 * in step through the action's static conversions. Its actions come from the ToolbarGroup base,
 * and migrate cascades into each of them after fixing the group's own fields. hide changes only
 * the group's fields and leaves its actions as they were.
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
public class MainToolbarGroup extends ToolbarGroup<MainToolbarAction> {
    
    /**
     * Read from input only, and migrate converts it to quickMenuViewType when that field is
     * absent.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public Boolean includeInQuickMenu = false; // required for backward compatibility
    
    @NotNull
    public ViewType supportedViewType;

    @NotNull
    public ViewType quickMenuViewType;
    
    public MainToolbarGroup(ToolbarButtonGroupName uniqueName, ViewType supportedViewType, ViewType quickMenuViewType) {
        super(uniqueName);
        this.supportedViewType = supportedViewType;
        this.quickMenuViewType = quickMenuViewType;
        this.includeInQuickMenu = MainToolbarAction.getIncludeInQuickMenu(quickMenuViewType);
    }
    
    /**
     * The group's actions go to the base class, and the flag is derived the same way as in the
     * shorter constructor.
     */
    public MainToolbarGroup(ToolbarButtonGroupName uniqueName, ViewType supportedViewType, ViewType quickMenuViewType, MainToolbarAction ... actions) {
        super(uniqueName, actions);
        this.supportedViewType = supportedViewType;
        this.quickMenuViewType = quickMenuViewType;
        this.includeInQuickMenu = MainToolbarAction.getIncludeInQuickMenu(quickMenuViewType);
    }
    
    @JsonIgnore
    public void hide() {
        includeInQuickMenu = false;
        supportedViewType = ViewType.NONE;
        quickMenuViewType = ViewType.NONE;
    }
    
    /**
     * Only supportedViewType and quickMenuViewType decide whether a change is reported, and
     * changed is never reset to false.
     */
    @JsonIgnore
    public void hide(AtomicBoolean changed) {
        if (supportedViewType != ViewType.NONE || quickMenuViewType != ViewType.NONE) {
            hide();
            changed.set(true);
        }
    }
    
    /**
     * The order matters: the group's own view type is resolved before its actions, and a null
     * action list is skipped.
     */
    @JsonIgnore
    public void migrate() {
        if (this.quickMenuViewType == null) {
            this.quickMenuViewType = MainToolbarAction.getQuickMenuViewType(this.includeInQuickMenu);
        }
        this.includeInQuickMenu = MainToolbarAction.getIncludeInQuickMenu(this.quickMenuViewType);
        if (this.actions != null) {
            this.actions.forEach(MainToolbarAction::migrate);
        }
    }

}
