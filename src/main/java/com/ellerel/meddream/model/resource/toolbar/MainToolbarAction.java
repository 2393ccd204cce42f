/*
 * Keeps one main-toolbar action's visibility as view types, with a legacy quick-menu boolean held
 * in step. The constructor and migrate derive the boolean from quickMenuViewType, and hide moves
 * every field to its hidden value.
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
public class MainToolbarAction extends ToolbarAction {
    
    /**
     * Jackson reads this flag from input but leaves it out of output, and migrate turns it into
     * quickMenuViewType when that is missing.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public Boolean includeInQuickMenu = false; // required for backward compatibility
    
    @NotNull
    public ViewType supportedViewType;

    @NotNull
    public ViewType quickMenuViewType;
    
    public MainToolbarAction(ButtonName uniqueName, ViewType supportedViewType, ViewType quickMenuViewType) {
        super(uniqueName);
        this.supportedViewType = supportedViewType;
        this.quickMenuViewType = quickMenuViewType;
        this.includeInQuickMenu = getIncludeInQuickMenu(quickMenuViewType);
    }
    
    @JsonIgnore
    public void hide() {
        includeInQuickMenu = false;
        supportedViewType = ViewType.NONE;
        quickMenuViewType = ViewType.NONE;
    }
    
    /**
     * Sets changed only when something was still visible and never clears it, so one flag can
     * gather results over many calls.
     */
    @JsonIgnore
    public void hide(AtomicBoolean changed) {
        if (supportedViewType != ViewType.NONE || quickMenuViewType != ViewType.NONE) {
            hide();
            changed.set(true);
        }
    }
    
    /**
     * Example: input with includeInQuickMenu true and no quickMenuViewType gets ALL and then true,
     * while a stored NONE forces the flag to false.
     */
    @JsonIgnore
    public void migrate() {
        if (this.quickMenuViewType == null) {
            this.quickMenuViewType = getQuickMenuViewType(this.includeInQuickMenu);
        }
        this.includeInQuickMenu = getIncludeInQuickMenu(this.quickMenuViewType);
    }
    
    public static ViewType getQuickMenuViewType(Boolean includeInQuickMenu) {
        return Boolean.TRUE.equals(includeInQuickMenu) ? ViewType.ALL : ViewType.NONE;
    }
    
    /**
     * Any value other than NONE, null included, gives true.
     */
    public static Boolean getIncludeInQuickMenu(ViewType quickMenuViewType) {
        return quickMenuViewType == ViewType.NONE ? Boolean.valueOf(false) : Boolean.valueOf(true);
    }

}
