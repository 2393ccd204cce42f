/*
 * Ways a link can open; only CONFIGURED_VIEWPORT_IFRAME lets Link.updateLayout change the layout.
 */
package com.ellerel.medcad.definitions.links;

public enum OpenType {
    NEW_WINDOW,
    SAME_WINDOW,
    ACTIVE_VIEWPORT_IFRAME,
    BOX_IFRAME,
    MODAL_IFRAME,
    HIDDEN_IFRAME,
    CONFIGURED_VIEWPORT_IFRAME
}
