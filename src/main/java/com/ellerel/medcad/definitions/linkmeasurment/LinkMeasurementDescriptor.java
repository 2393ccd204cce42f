/*
 * Describes a link-measurement plugin that holds one LinkMeasurement and updates it from a
 * parameter map.
 */
package com.ellerel.medcad.definitions.linkmeasurment;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.PluginType;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class LinkMeasurementDescriptor extends BaseDescriptor {

    private LinkMeasurement linkMeasurement;

    public LinkMeasurementDescriptor(String name, String actionDisplayName, LinkMeasurement linkMeasurement) {
        super(name, actionDisplayName, PluginType.LINK_MEASUREMENT);
        this.linkMeasurement = linkMeasurement;
    }

    /**
     * The measurement link first removes the keys it handles, so the base descriptor gets only the
     * keys that are left.
     */
    public void updateFromParameters(Map<String, String> parameters) {
        linkMeasurement.updateFromParameters(parameters);
        super.updateFromParameters(parameters);
    }

}
