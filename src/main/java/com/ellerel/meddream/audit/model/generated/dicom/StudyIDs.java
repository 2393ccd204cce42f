/*
 * Carries one study identifier as the required UID attribute of an otherwise empty StudyIDs
 * element, with whitespace collapsed when read.
 */
package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "StudyIDs")
public class StudyIDs {

    @XmlAttribute(name = "UID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uid;

    public String getUID() {
        return uid;
    }

    /**
     * Stores the value unchanged; the collapsing adapter changes text only on unmarshal, so a
     * value set here is written as given.
     */
    public void setUID(String uid) {
        this.uid = uid;
    }

}
