package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}EventIdentification"/>
 *         &lt;element ref="{}ActiveParticipant" maxOccurs="unbounded"/>
 *         &lt;element ref="{}AuditSourceIdentification"/>
 *         &lt;element ref="{}ParticipantObjectIdentification" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "eventIdentification",
    "activeParticipant",
    "auditSourceIdentification",
    "participantObjectIdentification"
})
@XmlRootElement(name = "AuditMessage")
public class AuditMessage {

    @XmlElement(name = "EventIdentification", required = true)
    protected EventIdentificationContents eventIdentification;
    @XmlElement(name = "ActiveParticipant", required = true)
    protected List<ActiveParticipantContents> activeParticipant;
    @XmlElement(name = "AuditSourceIdentification", required = true)
    protected AuditSourceIdentificationContents auditSourceIdentification;
    @XmlElement(name = "ParticipantObjectIdentification")
    protected List<ParticipantObjectIdentificationContents> participantObjectIdentification;

    public void setEventIdentification(EventIdentificationContents value) {
        this.eventIdentification = value;
    }

    /**
     * Returns the live list, created on first access; there is no setter.
     */
    public List<ActiveParticipantContents> getActiveParticipant() {
        if (activeParticipant == null) {
            activeParticipant = new ArrayList<ActiveParticipantContents>();
        }
        return this.activeParticipant;
    }

    public void setAuditSourceIdentification(AuditSourceIdentificationContents value) {
        this.auditSourceIdentification = value;
    }

    /**
     * Returns the live list, created on first access; there is no setter.
     */
    public List<ParticipantObjectIdentificationContents> getParticipantObjectIdentification() {
        if (participantObjectIdentification == null) {
            participantObjectIdentification = new ArrayList<ParticipantObjectIdentificationContents>();
        }
        return this.participantObjectIdentification;
    }

}
