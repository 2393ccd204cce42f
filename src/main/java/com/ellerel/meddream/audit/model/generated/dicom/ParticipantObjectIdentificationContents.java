package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ParticipantObjectIdentificationContents complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ParticipantObjectIdentificationContents">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ParticipantObjectIDTypeCode" type="{}ParticipantObjectIDTypeCode"/>
 *         &lt;choice minOccurs="0">
 *           &lt;element ref="{}ParticipantObjectName"/>
 *           &lt;element ref="{}ParticipantObjectQuery"/>
 *         &lt;/choice>
 *         &lt;element ref="{}ParticipantObjectDetail" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ParticipantObjectDescription" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ParticipantObjectID" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="ParticipantObjectTypeCode" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="ParticipantObjectTypeCodeRole" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="ParticipantObjectDataLifeCycle" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="ParticipantObjectSensitivity" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParticipantObjectIdentificationContents", propOrder = {
    "participantObjectIDTypeCode",
    "participantObjectName",
    "participantObjectQuery",
    "participantObjectDetail",
    "participantObjectDescription"
})
public class ParticipantObjectIdentificationContents {

    @XmlElement(name = "ParticipantObjectIDTypeCode", required = true)
    protected ParticipantObjectIDTypeCode participantObjectIDTypeCode;
    // The schema allows the name or the query; null omits the element.
    @XmlElement(name = "ParticipantObjectName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String participantObjectName;
    // byte[] maps to base64Binary, so the query is written as Base64 text.
    @XmlElement(name = "ParticipantObjectQuery")
    protected byte[] participantObjectQuery;
    @XmlElement(name = "ParticipantObjectDetail")
    protected List<ParticipantObjectDetail> participantObjectDetail;
    @XmlElement(name = "ParticipantObjectDescription")
    protected List<DICOMObjectDescriptionContents> participantObjectDescription;
    @XmlAttribute(name = "ParticipantObjectID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String participantObjectID;
    @XmlAttribute(name = "ParticipantObjectTypeCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String participantObjectTypeCode;
    @XmlAttribute(name = "ParticipantObjectTypeCodeRole")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String participantObjectTypeCodeRole;
    @XmlAttribute(name = "ParticipantObjectDataLifeCycle")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String participantObjectDataLifeCycle;
    @XmlAttribute(name = "ParticipantObjectSensitivity")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String participantObjectSensitivity;

    public void setParticipantObjectIDTypeCode(ParticipantObjectIDTypeCode value) {
        this.participantObjectIDTypeCode = value;
    }

    public void setParticipantObjectName(String value) {
        this.participantObjectName = value;
    }

    public void setParticipantObjectQuery(byte[] value) {
        this.participantObjectQuery = value;
    }

    /**
     * Returns the live list, created on first access; there is no setter.
     */
    public List<ParticipantObjectDetail> getParticipantObjectDetail() {
        if (participantObjectDetail == null) {
            participantObjectDetail = new ArrayList<ParticipantObjectDetail>();
        }
        return this.participantObjectDetail;
    }

    /**
     * Returns the live list, created on first access; there is no setter.
     */
    public List<DICOMObjectDescriptionContents> getParticipantObjectDescription() {
        if (participantObjectDescription == null) {
            participantObjectDescription = new ArrayList<DICOMObjectDescriptionContents>();
        }
        return this.participantObjectDescription;
    }

    public void setParticipantObjectID(String value) {
        this.participantObjectID = value;
    }

    public void setParticipantObjectTypeCode(String value) {
        this.participantObjectTypeCode = value;
    }

    public void setParticipantObjectTypeCodeRole(String value) {
        this.participantObjectTypeCodeRole = value;
    }

    public void setParticipantObjectDataLifeCycle(String value) {
        this.participantObjectDataLifeCycle = value;
    }

    public void setParticipantObjectSensitivity(String value) {
        this.participantObjectSensitivity = value;
    }

}
