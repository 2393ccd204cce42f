/*
 * Describes an action-get plugin by name, display name and submit endpoint, and always tags it as
 * PluginType.ACTION_GET.
 */
package com.ellerel.medcad.definitions.actionget;

import com.ellerel.medcad.definitions.PluginType;
import com.ellerel.medcad.definitions.SubmitDescriptor;

public final class ActionGetDescriptor extends SubmitDescriptor {
    public ActionGetDescriptor(String name, String actionDisplayName, String submitEndpoint) {
        super(name, actionDisplayName, PluginType.ACTION_GET, submitEndpoint);
    }
}
