/*
 * Kinds of plugin a descriptor can declare; BaseDescriptor stores one per descriptor.
 */
package com.ellerel.medcad.definitions;

public enum PluginType
{
    ACTION,
    LINK,
    ACTION_GET,
    MEASUREMENT,
    MODAL,
    LINK_MEASUREMENT,
    IFRAME
}
