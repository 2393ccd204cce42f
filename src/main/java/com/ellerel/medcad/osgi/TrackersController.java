/*
 * Keeps one OSGi ServiceTracker per plugin behaviour interface and answers queries from a snapshot
 * of the services tracked at call time. Create must run before open, close or any query to give
 * real results. A missing tracker yields an empty array, so earlier queries return empty results.
 * Descriptors are merged from single- and multi-descriptor services. Submit and form services are
 * indexed into maps keyed by endpoint path.
 */
package com.ellerel.medcad.osgi;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.action.ActionAPI;
import com.ellerel.medcad.definitions.action.ActionDescriptor;
import com.ellerel.medcad.definitions.actionget.ActionGetAPI;
import com.ellerel.medcad.definitions.actionget.ActionGetDescriptor;
import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.GetDescriptors;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.behavior.PluginSubmitGet;
import com.ellerel.medcad.definitions.modal.ModalAPI;
import com.ellerel.medcad.definitions.modal.ModalDescriptor;
import com.ellerel.medcad.services.Services;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TrackersController {

    private static final Logger LOGGER = LoggerFactory.getLogger(TrackersController.class);
    private static final String MODAL_FORM_ENDPOINT = "formGroups";

    private final Services services;
    /**
     * Keyed by the interface each tracker follows; filled only by create.
     */
    private final Map<Class<?>, ServiceTracker<?, ?>> trackers;

    TrackersController(Services services) {
        this.services = services;
        this.trackers = new HashMap<>();
    }

    void create(BundleContext context) {
        addNewTracker(context, PluginSetup.class);
        addNewTracker(context, PluginSubmit.class);
        addNewTracker(context, PluginSubmitGet.class);
        addNewTracker(context, GetForm.class);
        addNewTracker(context, GetDescriptor.class);
        addNewTracker(context, GetDescriptors.class);
    }

    /**
     * The tracker follows services by interface name; with a null customizer it holds the service
     * objects themselves.
     */
    private void addNewTracker(BundleContext context, Class<?> clazz) {
        trackers.put(clazz, new ServiceTracker(context, clazz.getName(), null));
    }

    /**
     * Opening picks up services already registered as well as later ones; map iteration order is
     * unspecified.
     */
    void open() {
        trackers.forEach((key, value) -> {
            value.open();
        });
        LOGGER.info("Open all service trackers");
    }

    void close() {
        trackers.forEach((key, value) -> {
            value.close();
        });
        LOGGER.info("Close all service trackers");
    }

    /**
     * A failing plugin init is logged and does not stop the remaining plugins from initialising.
     */
    void initServices() {
        this.getPluginSetupServices().forEach(item -> {
            try {
                item.init(services);
            } catch (Exception e) {
                LOGGER.error("Plugin {} init failed, with error", item.getClass(), e);
            }
        });
    }

    List<PluginSetup> getPluginSetupServices() {
        Object[] servicesInternal = getServices(trackers.get(PluginSetup.class));
        // Copying into a PluginSetup array converts the untyped tracker snapshot into a typed
        // list.
        return Arrays.asList(Arrays.copyOf(servicesInternal, servicesInternal.length, PluginSetup[].class));
    }

    @SuppressWarnings("rawtypes")
    List<BaseDescriptor> getDescriptors() {
        List<BaseDescriptor> results = getGetDescriptorServices().stream()
                .map(GetDescriptor::getDescriptor)
                .collect(Collectors.toList());

        this.getGetDescriptorsServices().forEach(item -> {
            results.addAll(item.getDescriptors());
        });
        return results;
    }

    private <T extends BaseDescriptor> List<GetDescriptor<T>> getGetDescriptorServices() {
        Object[] servicesInternal = getServices(trackers.get(GetDescriptor.class));
        return Arrays.asList(Arrays.copyOf(servicesInternal, servicesInternal.length, GetDescriptor[].class));
    }

    private <T extends BaseDescriptor> List<GetDescriptors<T>> getGetDescriptorsServices() {
        Object[] servicesInternal = getServices(trackers.get(GetDescriptors.class));
        return Arrays.asList(Arrays.copyOf(servicesInternal, servicesInternal.length, GetDescriptors[].class));
    }

    /**
     * Only ActionAPI and ModalAPI services are indexed, by their submit endpoint. When two share
     * an endpoint, the later one in the unordered snapshot overwrites the earlier.
     */
    Map<String, PluginSubmit> getEndpointActions() {
        Map<String, PluginSubmit> result = new HashMap<>();
        for (Object item : getServices(trackers.get(PluginSubmit.class))) {
            if (item instanceof ActionAPI actionAPI) {
                ActionDescriptor descriptor = actionAPI.getDescriptor();
                result.put(descriptor.getSubmitEndpoint(), (PluginSubmit)item);
            } else if (item instanceof ModalAPI modalAPI) {
                ModalDescriptor descriptor = modalAPI.getDescriptor();
                result.put(descriptor.getSubmitEndpoint(), (PluginSubmit)item);
            }
        }

        return result;
    }

    /**
     * Only ActionGetAPI services are indexed; duplicate endpoints overwrite as in
     * getEndpointActions.
     */
    Map<String, PluginSubmitGet> getEndpointActionsGet() {
        Map<String, PluginSubmitGet> result = new HashMap<>();
        for (Object item : getServices(trackers.get(PluginSubmitGet.class))) {
            if (item instanceof ActionGetAPI actionsGet) {
                ActionGetDescriptor descriptor = actionsGet.getDescriptor();
                result.put(descriptor.getSubmitEndpoint(), (PluginSubmitGet)item);
            }
        }

        return result;
    }

    public Map<String, GetForm> getFormStructureActions() {
        Map<String, GetForm> result = new HashMap<>();
        for (Object item : getServices(trackers.get(GetForm.class))) {
            if (item instanceof ModalAPI modalAPI) {
                ModalDescriptor descriptor = modalAPI.getDescriptor();
                // A modal named "bmi" is keyed as "/bmi/formGroups".
                result.put("/" + descriptor.getName() + "/" + MODAL_FORM_ENDPOINT, (GetForm) item);
            }
        }

        return result;
    }

    /**
     * ServiceTracker.getServices returns null when nothing is tracked, so callers always receive
     * an array they can iterate, possibly empty.
     */
    public Object[] getServices(ServiceTracker<?, ?> tracker) {
        if (tracker != null) {
            Object[] result = tracker.getServices();
            if (result != null) {
                return result;
            }
        }

        return new Object[0];
    }
}
