package com.ellerel.medcad.plugin;

import com.ellerel.medcad.MedCadServicesRegister;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle start of the links plugin: registers LinksPlugin under the plugin interfaces it
 * implements.
 */
public class Activator implements BundleActivator {
    private final MedCadServicesRegister register = new MedCadServicesRegister();

    @Override
    public void start(BundleContext context) {
        register.registerServicesForInstance(context, new LinksPlugin());
    }

    @Override
    public void stop(BundleContext context) {
        register.unregisterAllServices();
    }
}
