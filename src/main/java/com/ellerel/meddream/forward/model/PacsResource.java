/*
 * Builds a view of one configured forward PACS, taking its title from the store SCP AE title and
 * copying its description and sender.
 */
package com.ellerel.meddream.forward.model;

import com.ellerel.meddream.model.resource.SystemFileSettingsResource;

import lombok.Getter;

@Getter
public class PacsResource {
    String title;
    String description;
    String sender;

    public PacsResource(SystemFileSettingsResource.ForwardPacs forwardPacs) {
        this.title = forwardPacs.getStoreScpAet();
        this.description = forwardPacs.getDescription();
        this.sender = forwardPacs.getSender();
    }
}
