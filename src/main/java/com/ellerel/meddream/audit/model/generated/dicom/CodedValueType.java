package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The attributes of a coded value (csd-code, codeSystemName, originalText) that the code classes share; its
 * attributes are written on each subclass's element. Only the attributes that the builders set are mapped;
 * displayName is never written.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CodedValueType {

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
