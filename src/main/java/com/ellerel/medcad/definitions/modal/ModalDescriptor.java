/*
 * Describes a MODAL plugin: a submit descriptor with an endpoint, plus the Modal dialog to show.
 */
package com.ellerel.medcad.definitions.modal;

import com.ellerel.medcad.definitions.PluginType;
import com.ellerel.medcad.definitions.SubmitDescriptor;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class ModalDescriptor extends SubmitDescriptor {
    public ModalDescriptor(String name, String actionDisplayName, String submitEndpoint, Modal modal) {
        // The plugin type is fixed to MODAL, so callers supply only the name, display text,
        // endpoint and dialog.
        super(name, actionDisplayName, PluginType.MODAL, submitEndpoint);
        this.modal = modal;
    }

    private Modal modal;
}
