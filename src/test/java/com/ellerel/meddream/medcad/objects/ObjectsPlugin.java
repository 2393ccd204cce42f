package com.ellerel.meddream.medcad.objects;

import com.ellerel.medcad.MedCadServicesRegister;
import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.modal.FormGroup;
import com.ellerel.medcad.definitions.modal.FormGroupsBuilder;
import com.ellerel.medcad.definitions.modal.Modal;
import com.ellerel.medcad.definitions.modal.ModalAPI;
import com.ellerel.medcad.definitions.modal.ModalDescriptor;
import com.ellerel.medcad.definitions.modal.TextInput;
import com.ellerel.medcad.definitions.responses.PluginResponse;
import com.ellerel.medcad.services.Services;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle start and plugin of a test bundle: the modal "objects", whose form shows the key object selection and
 * presentation state objects of the asked series and the storages, as the program's services give them.
 */
public class ObjectsPlugin implements BundleActivator, ModalAPI {
    private final MedCadServicesRegister register = new MedCadServicesRegister();
    private Services services;

    @Override
    public void start(BundleContext context) {
        register.registerServicesForInstance(context, this);
    }

    @Override
    public void stop(BundleContext context) {
        register.unregisterAllServices();
    }

    @Override
    public void init(Services services) {
        this.services = services;
    }

    @Override
    public ModalDescriptor getDescriptor() {
        return new ModalDescriptor("objects", "Objects", "/objects/submit", new Modal("Objects", "Close", "Send"));
    }

    @Override
    public List<FormGroup> getForm(SubmitInformation info) {
        return new FormGroupsBuilder()
                .add("ko", new TextInput(String.valueOf(services.getStudy().getKoObjects(info.getStudyUid(), info.getSeriesUid()))))
                .add("pr", new TextInput(String.valueOf(services.getStudy().getPrObjects(info.getStudyUid(), info.getSeriesUid()))))
                .add("storages", new TextInput(String.valueOf(services.getStorage().getStorages()))).build();
    }

    @Override
    public List<PluginResponse> onSubmit(SubmitInformation info) {
        return List.of();
    }
}
