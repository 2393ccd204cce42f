/*
 * Contract for a plugin that is set up and exposes a list of link descriptors.
 */
package com.ellerel.medcad.definitions.links;

import com.ellerel.medcad.definitions.behavior.GetDescriptors;
import com.ellerel.medcad.definitions.behavior.PluginSetup;

import java.util.List;

public interface LinksAPI extends PluginSetup, GetDescriptors<LinkDescriptor> {

    List<LinkDescriptor> getDescriptors();

}
