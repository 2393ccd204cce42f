/*
 * Adds a submit endpoint to the base descriptor fields. callSuper makes equals and hashCode
 * include the BaseDescriptor fields as well.
 */
package com.ellerel.medcad.definitions;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class SubmitDescriptor extends BaseDescriptor {

    private String submitEndpoint;

    protected SubmitDescriptor(String name, String actionDisplayName, PluginType type, String submitEndpoint) {
        super(name, actionDisplayName, type);

        this.submitEndpoint = submitEndpoint;
    }
}
