/*
 * Contract for a plugin that is set up and exposes one LinkMeasurementDescriptor.
 */
package com.ellerel.medcad.definitions.linkmeasurment;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.PluginSetup;

public interface LinkMeasurementAPI extends PluginSetup, GetDescriptor<LinkMeasurementDescriptor> {

    LinkMeasurementDescriptor getDescriptor();

}
