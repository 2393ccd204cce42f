/*
 * Main-toolbar state for panel items, where hide uses NOT_APPLICABLE.
 */
package com.ellerel.meddream.model.resource.toolbar;

public enum ShowInMainToolbar {
    
    YES, NO, NOT_APPLICABLE;

}
