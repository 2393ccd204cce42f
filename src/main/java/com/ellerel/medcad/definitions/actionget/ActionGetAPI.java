/*
 * Contract for a plugin that is set up, describes itself with an ActionGetDescriptor and handles a
 * submission that takes no input.
 */
package com.ellerel.medcad.definitions.actionget;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmitGet;

public interface ActionGetAPI extends PluginSetup, PluginSubmitGet, GetDescriptor<ActionGetDescriptor> {

    ActionGetDescriptor getDescriptor();

}
