/*
 * Loads plugins through MedcadPluginLoader and publishes each plugin action as a singleton
 * controller bean in the Spring bean factory, named by a path under /plugins. init must run first:
 * it initializes and starts the loader, then registerServices reads the loader's action maps and
 * hands each entry to ControllerFactory, which picks the controller type by the entry's interface.
 * The descriptor list is passed as a supplier and read again on every request, while the action
 * maps are read once, at registration. destroy stops the loader.
 */
package com.ellerel.medcad;

import com.ellerel.medcad.controllers.ControllerFactory;
import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.behavior.PluginSubmitGet;
import com.ellerel.medcad.osgi.MedcadPluginLoader;
import com.ellerel.medcad.services.Services;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class MedcadService {
    /**
     * Prefix of every registered bean name; the bare prefix names the controller that lists
     * descriptors.
     */
    private final static String ROOT_ENDPOINT = "/plugins";
    private final static Logger LOG = LoggerFactory.getLogger(MedcadService.class);
    private final ControllerFactory controllerFactory;

    private final MedcadPluginLoader pluginLoader;

    private final ConfigurableListableBeanFactory beanFactory;

    public MedcadService(ConfigurableListableBeanFactory beanFactory, Services services, DicomAttributeTreeBuilder dicomAttributeTreeBuilder) {
        this(beanFactory, services, dicomAttributeTreeBuilder, null, null);
    }

    public MedcadService(ConfigurableListableBeanFactory beanFactory, Services services, DicomAttributeTreeBuilder dicomAttributeTreeBuilder,
                         Boolean loadById, List<String> ids) {
        this.beanFactory = beanFactory;
        this.pluginLoader = new MedcadPluginLoader(services, loadById, ids);
        this.controllerFactory = new ControllerFactory(dicomAttributeTreeBuilder);
    }

    public void init() {
        try {
            this.pluginLoader.init();
            this.pluginLoader.start();
            // Registration runs only after the loader has started, because the action maps come
            // from it; an exception from init or start skips registration entirely and is only
            // logged, not rethrown.
            registerServices();
        }
        catch (Exception e) {
            LOG.error("Medcad service init fails with error", e);
        }
    }

    public void registerServices() {
        // The cast selects the Supplier overload of create. Endpoint keys are appended to the
        // prefix, e.g. key "/report" gives bean name "/plugins/report"; registerSingleton refuses
        // a name that is already bound, so the same key in two of these maps fails here.
        beanFactory.registerSingleton(ROOT_ENDPOINT, this.controllerFactory.create((Supplier<List<BaseDescriptor>>) this::getAllDescriptors));
        getAllActions().forEach((endpoint, submitInstanceObj) ->
                beanFactory.registerSingleton(ROOT_ENDPOINT + endpoint, this.controllerFactory.create(submitInstanceObj)));
        getEndpointActionsGet().forEach((endpoint, getInstanceGetObj) ->
                beanFactory.registerSingleton(ROOT_ENDPOINT + endpoint, this.controllerFactory.create(getInstanceGetObj)));
        getFormStructureActions().forEach((endpoint, getInstanceFormObj) ->
                beanFactory.registerSingleton(ROOT_ENDPOINT + endpoint, this.controllerFactory.create(getInstanceFormObj)));
    }

    Map<String, PluginSubmit> getAllActions() {
        return this.pluginLoader.getAllActions();
    }

    Map<String, PluginSubmitGet> getEndpointActionsGet() {
        return this.pluginLoader.getEndpointActionsGet();
    }

    Map<String, GetForm> getFormStructureActions() {
        return this.pluginLoader.getFormStructureActions();
    }

    List<BaseDescriptor> getAllDescriptors() {
        return this.pluginLoader.getAllDescriptors();
    }

    public void destroy() {
        this.pluginLoader.stop();
    }
}
