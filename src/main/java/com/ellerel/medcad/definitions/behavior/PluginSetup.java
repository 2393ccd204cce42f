package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.services.Services;

public interface PluginSetup {

    /**
     * Called once after every selected plugin bundle has started, with the services of the host.
     */
    void init(Services services);

}
