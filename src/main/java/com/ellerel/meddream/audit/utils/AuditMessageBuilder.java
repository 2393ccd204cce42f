/*
 * Assembles one AuditMessage. The event identification and audit source are fixed in the
 * constructor, while active participants and participant objects accumulate through chained
 * with-methods. build creates a new message through ObjectFactory and copies every collected part
 * into it, keeping the order in which parts were added.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.ActiveParticipantContents;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.audit.model.generated.dicom.AuditSourceIdentificationContents;
import com.ellerel.meddream.audit.model.generated.dicom.EventIdentificationContents;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.audit.model.generated.dicom.ParticipantObjectIdentificationContents;

import java.util.ArrayList;
import java.util.List;

public class AuditMessageBuilder {

    /**
     * The two constructor parts are stored as given, null included, and are set on every built
     * message.
     */
    private final EventIdentificationContents eventIdentificationContents;
    private final List<ActiveParticipantContents> activeParticipantContentsList;
    private final List<ParticipantObjectIdentificationContents> participantObjectIdentificationContentsList;
    private final AuditSourceIdentificationContents auditSourceIdentification;

    public AuditMessageBuilder(EventIdentificationContents eventIdentificationContents, AuditSourceIdentificationContents auditSourceIdentification) {
        this.eventIdentificationContents = eventIdentificationContents;
        this.activeParticipantContentsList = new ArrayList<>();
        this.participantObjectIdentificationContentsList = new ArrayList<>();
        this.auditSourceIdentification = auditSourceIdentification;
    }

    /**
     * Appends in call order with no null or duplicate check, so the same participant added twice
     * appears twice.
     */
    public AuditMessageBuilder withActiveParticipantContents(ActiveParticipantContents activeParticipantContents) {
        this.activeParticipantContentsList.add(activeParticipantContents);
        return this;
    }

    /**
     * Participant objects are kept in call order just like active participants.
     */
    public AuditMessageBuilder withParticipantObjectIdentificationContents(ParticipantObjectIdentificationContents participantObjectIdentificationContents) {
        this.participantObjectIdentificationContentsList.add(participantObjectIdentificationContents);
        return this;
    }

    /**
     * Every call returns a new AuditMessage that holds the same part objects by reference, so
     * changing a part after build also changes each message already built from it.
     */
    public AuditMessage build() {
        ObjectFactory objectFactory = new ObjectFactory();
        AuditMessage auditMessage = objectFactory.createAuditMessage();
        auditMessage.setEventIdentification(eventIdentificationContents);

        for (ActiveParticipantContents activeParticipantContents : activeParticipantContentsList) {
            auditMessage.getActiveParticipant().add(activeParticipantContents);
        }

        // Parts are copied one at a time into the message's own list, so later additions to this
        // builder do not reach messages built earlier.
        for (ParticipantObjectIdentificationContents participantObjectIdentificationContents : participantObjectIdentificationContentsList) {
            auditMessage.getParticipantObjectIdentification().add(participantObjectIdentificationContents);
        }

        auditMessage.setAuditSourceIdentification(auditSourceIdentification);
        return auditMessage;
    }
}
