package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ParticipantObjectIDTypeCode complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ParticipantObjectIDTypeCode">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="csd-code" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="codeSystemName" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="displayName" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="originalText" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 * Only the attributes that the builders set are mapped; displayName is never written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParticipantObjectIDTypeCode")
public class ParticipantObjectIDTypeCode {

    @XmlAttribute(name = "csd-code", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String csdCode;
    @XmlAttribute(name = "codeSystemName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String codeSystemName;
    @XmlAttribute(name = "originalText", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String originalText;

    public void setCsdCode(String value) {
        this.csdCode = value;
    }

    public void setCodeSystemName(String value) {
        this.codeSystemName = value;
    }

    public void setOriginalText(String value) {
        this.originalText = value;
    }

}
