/*
 * Wraps each kind of plugin object in its matching controller and limits the HTTP methods it
 * accepts: the descriptor supplier and PluginSubmitGet handlers take GET, while PluginSubmit and
 * GetForm handlers, which read a request body, take POST.
 */
package com.ellerel.medcad.controllers;

import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.behavior.PluginSubmitGet;

import java.util.List;
import java.util.function.Supplier;

import org.springframework.web.servlet.mvc.AbstractController;

public class ControllerFactory {
    /**
     * Shared by every POST controller made here, to turn the request's measurement data into
     * attribute resources.
     */
    private final DicomAttributeTreeBuilder dicomAttributeTreeBuilder;

    public ControllerFactory(DicomAttributeTreeBuilder dicomAttributeTreeBuilder) {
        this.dicomAttributeTreeBuilder = dicomAttributeTreeBuilder;
    }
    public AbstractController create(Supplier<List<BaseDescriptor>> plugins) {
        AbstractController result = new PluginsController(plugins);
        // AbstractController rejects any request whose method is not in this list.
        result.setSupportedMethods("GET");
        return result;
    }

    public AbstractController create(PluginSubmitGet submitInstanceObj) {
        AbstractController result = new PluginSubmitGetController(submitInstanceObj);
        result.setSupportedMethods("GET");
        return result;
    }

    public AbstractController create(PluginSubmit submitInstanceObj) {
        AbstractController result = new PluginSubmitController(submitInstanceObj, dicomAttributeTreeBuilder);
        result.setSupportedMethods("POST");
        return result;
    }

    public AbstractController create(GetForm getInstanceFormObj) {
        AbstractController result = new GetFormController(getInstanceFormObj, dicomAttributeTreeBuilder);
        result.setSupportedMethods("POST");
        return result;
    }
}
