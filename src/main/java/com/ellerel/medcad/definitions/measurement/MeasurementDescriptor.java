/*
 * Describes a measurement plugin as a MEASUREMENT-typed base descriptor plus a source path. The
 * source path can be replaced from a parameter map.
 */
package com.ellerel.medcad.definitions.measurement;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.PluginType;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class MeasurementDescriptor extends BaseDescriptor {
    public MeasurementDescriptor(String name, String actionDisplayName, String sourcePath) {
        super(name, actionDisplayName, PluginType.MEASUREMENT);
        this.sourcePath = sourcePath;
    }

    @Override
    public void updateFromParameters(Map<String, String> parameters) {
        // The sourcePath entry is removed from the caller's map, so the map must be modifiable.
        // The superclass then sees only the remaining parameters.
        var sourcePathParam = parameters.remove("sourcePath");
        if (sourcePathParam != null) {
            setSourcePath(sourcePathParam);
        }

        // This call comes after the removal, so the superclass never receives the sourcePath key.
        super.updateFromParameters(parameters);
    }

    private String sourcePath;
}
