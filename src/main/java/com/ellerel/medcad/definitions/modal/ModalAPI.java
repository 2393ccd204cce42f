/*
 * Plugin contract for a modal. It combines setup, submit and form supply, and narrows the
 * descriptor type to ModalDescriptor.
 */
package com.ellerel.medcad.definitions.modal;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;

public interface ModalAPI extends PluginSetup, PluginSubmit, GetDescriptor<ModalDescriptor>, GetForm {
    @Override
    ModalDescriptor getDescriptor();
}
