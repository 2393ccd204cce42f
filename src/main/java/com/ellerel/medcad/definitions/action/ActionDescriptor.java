/*
 * Describes an action plugin by name, display name and submit endpoint, and always tags it as
 * PluginType.ACTION.
 */
package com.ellerel.medcad.definitions.action;

import com.ellerel.medcad.definitions.PluginType;
import com.ellerel.medcad.definitions.SubmitDescriptor;

public final class ActionDescriptor extends SubmitDescriptor {

    public ActionDescriptor(String name, String actionDisplayName, String submitEndpoint) {
        super(name, actionDisplayName, PluginType.ACTION, submitEndpoint);
    }

}
