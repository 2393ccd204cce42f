/*
 * Marks a measurement plugin that exposes its metadata as a MeasurementDescriptor.
 */
package com.ellerel.medcad.definitions.measurement;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;

public interface MeasurementAPI extends GetDescriptor<MeasurementDescriptor> {
    @Override
    MeasurementDescriptor getDescriptor();
}
