package com.ellerel.medcad.osgi.testplugin;

import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.medcad.MedCadServicesRegister;
import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.actionget.ActionGetAPI;
import com.ellerel.medcad.definitions.actionget.ActionGetDescriptor;
import com.ellerel.medcad.definitions.links.SearchParam;
import com.ellerel.medcad.definitions.measurement.MeasurementAPI;
import com.ellerel.medcad.definitions.measurement.MeasurementDescriptor;
import com.ellerel.medcad.definitions.modal.FileInput;
import com.ellerel.medcad.definitions.modal.FormGroup;
import com.ellerel.medcad.definitions.modal.FormGroupsBuilder;
import com.ellerel.medcad.definitions.modal.Modal;
import com.ellerel.medcad.definitions.modal.ModalAPI;
import com.ellerel.medcad.definitions.modal.ModalDescriptor;
import com.ellerel.medcad.definitions.modal.TextInput;
import com.ellerel.medcad.definitions.responses.Message;
import com.ellerel.medcad.definitions.responses.PluginResponse;
import com.ellerel.medcad.definitions.responses.PluginResponsesBuilder;
import com.ellerel.medcad.services.Services;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle start of the test plugins: a modal "echo" (form and submit), an action "ping" (GET
 * submit) and a measurement "ruler" (a frontend script).
 */
public class DemoPlugins implements BundleActivator {
    private final MedCadServicesRegister register = new MedCadServicesRegister();

    @Override
    public void start(BundleContext context) {
        register.registerServicesForInstance(context, new Echo());
        register.registerServicesForInstance(context, new Ping());
        register.registerServicesForInstance(context, new Ruler());
    }

    @Override
    public void stop(BundleContext context) {
        register.unregisterAllServices();
    }

    /** Form: the study UID and the VR and value of the patient's name; submit: a link with the typed UID and the uploaded text. */
    public static class Echo implements ModalAPI {
        @Override
        public void init(Services services) {
        }

        @Override
        public ModalDescriptor getDescriptor() {
            return new ModalDescriptor("echo", "Echo", "/echo/submit", new Modal("Echo", "Close", "Send"));
        }

        @Override
        public List<FormGroup> getForm(SubmitInformation info) {
            DicomAttributeResource name = info.getMeasurementAttributes().get("00100010");
            return new FormGroupsBuilder().add("study", new TextInput(info.getStudyUid()))
                    .add("name", new TextInput(name.getVr() + ":" + name.getValue())).build();
        }

        @Override
        public List<PluginResponse> onSubmit(SubmitInformation info) {
            String uid = ((TextInput) info.getFormGroups().get(0).getInput()).getValue();
            try {
                String text = Files.readString(((FileInput) info.getFormGroups().get(1).getInput()).getFilePath("scan.txt").toPath());
                return new PluginResponsesBuilder().addOpenLinkResponse("http://127.0.0.1/view",
                        List.of(new SearchParam("StudyInstanceUID", uid, ""), new SearchParam("text", text, ""))).build();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static class Ping implements ActionGetAPI {
        @Override
        public void init(Services services) {
        }

        @Override
        public ActionGetDescriptor getDescriptor() {
            return new ActionGetDescriptor("ping", "Ping", "/ping");
        }

        @Override
        public List<PluginResponse> onSubmit() {
            return new PluginResponsesBuilder().addMessageResponse(Message.MessageType.INFO, "pong").build();
        }
    }

    public static class Ruler implements MeasurementAPI {
        private final MeasurementDescriptor descriptor = new MeasurementDescriptor("ruler", "Ruler", "main.js");

        @Override
        public MeasurementDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
