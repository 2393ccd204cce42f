/*
 * Registers an object as an OSGi service under each interface from a fixed list that it
 * implements, and remembers the registrations so they can be undone later. Undoing works for one
 * object or for all of them. The default constructor uses the six plugin behaviour interfaces, and
 * the protected one lets a subclass supply its own list. The map of registrations is the state
 * shared by all methods: registerServicesForInstance fills it and the unregister methods empty it.
 * An object must therefore be registered before unregisterServicesForInstance is called for it.
 */
package com.ellerel.medcad;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.GetDescriptors;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.behavior.PluginSubmitGet;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class MedCadServicesRegister {
    /**
     * Keyed by the registered object itself, so lookups depend on its equals and hashCode; a plain
     * HashMap with no synchronization.
     */
    protected Map<Object, List<ServiceRegistration<?>>> instanceRegistrations = new HashMap<>();
    protected final Class[] registerInterfaces;

    public MedCadServicesRegister() {
        this(new Class[]{
                GetDescriptor.class,
                GetDescriptors.class,
                GetForm.class,
                PluginSetup.class,
                PluginSubmit.class,
                PluginSubmitGet.class
        });
    }

    protected MedCadServicesRegister(Class[] classes) {
        this.registerInterfaces = classes;
    }

    public Map<Object, List<ServiceRegistration<?>>> getRegistrations() {
        return instanceRegistrations;
    }

    /**
     * Returns null for an object that was never registered or has already been unregistered.
     */
    public List<ServiceRegistration<?>> getRegistrationsInstanceRegistrations(Object instance) {
        return instanceRegistrations.get(instance);
    }

    public void registerServicesForInstance(BundleContext context, Object instance) {
        registerServicesForInstance(context, instance, new Hashtable<>());
    }

    /**
     * An object implementing none of the interfaces still gets an entry, with an empty list.
     * Registering the same object again replaces its list, and the earlier registrations are then
     * no longer tracked here.
     */
    public void registerServicesForInstance(BundleContext context, Object instance, Dictionary<String, ?> properties) {
        List<ServiceRegistration<?>> registrations = new LinkedList<>();
        Arrays.stream(registerInterfaces).forEach(clazz -> {
            if (clazz.isInstance(instance)) {
                // Each matching interface gets its own registration, all sharing one properties
                // dictionary; an object implementing GetForm and PluginSubmit yields two.
                registrations.add(context.registerService(clazz, instance, properties));
            }
        });

        instanceRegistrations.put(instance, registrations);
    }

    public void unregisterAllServices() {
        instanceRegistrations.forEach((instance, registrations) ->
                registrations.forEach(ServiceRegistration::unregister));
        // Clearing afterwards drops the now-unregistered entries, so a later unregister call does
        // not hit them again.
        instanceRegistrations.clear();
    }

    public void unregisterServicesForInstance(Object instance) {
        // Throws NullPointerException when the object has no entry.
        instanceRegistrations.get(instance).forEach(ServiceRegistration::unregister);
        instanceRegistrations.remove(instance);
    }
}
