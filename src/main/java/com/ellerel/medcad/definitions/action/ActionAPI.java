package com.ellerel.medcad.definitions.action;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;

/**
 * Interface for performing actions and handling their processing.
 * Plugins should implement arbitrary logic in onSubmit command.
 */
public interface ActionAPI extends PluginSetup, PluginSubmit, GetDescriptor<ActionDescriptor> {

    /**
     * Narrows the inherited descriptor type; ActionDescriptor always builds its descriptor with
     * PluginType.ACTION.
     */
    ActionDescriptor getDescriptor();

}
