/*
 * Bundles the plugin service trackers behind the calls MedcadPluginLoader makes directly with the
 * framework's own bundle context. Start creates and opens the trackers, stop closes them, and
 * every query is forwarded to the TrackersController.
 */
package com.ellerel.medcad.osgi;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.behavior.PluginSubmitGet;
import com.ellerel.medcad.services.Services;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private final TrackersController trackersController;

    Activator(Services services) {
        this.trackersController = new TrackersController(services);
    }

    /**
     * Must run before the queries: until the trackers are created here, each query returns an
     * empty list or map.
     */
    public void start(BundleContext context) {
        trackersController.create(context);
        trackersController.open();
    }

    /**
     * Runs init on each PluginSetup service currently tracked, so it only reaches plugins already
     * started.
     */
    void initServices() {
        trackersController.initServices();
    }

    /**
     * The context is not used; closing the trackers stops further service tracking.
     */
    public void stop(BundleContext context) {
        trackersController.close();
    }

    @SuppressWarnings("rawtypes")
    List<BaseDescriptor> getDescriptors() {
        return trackersController.getDescriptors();
    }

    Map<String, PluginSubmit> getEndpointActions() {
        return trackersController.getEndpointActions();
    }

    Map<String, PluginSubmitGet> getEndpointActionsGet() {
        return trackersController.getEndpointActionsGet();
    }

    Map<String, GetForm> getFormStructureActions() {
        return trackersController.getFormStructureActions();
    }
}
