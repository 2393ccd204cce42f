/*
 * Describes one SOP class: its UID and instance count are XML attributes, and any number of
 * Instance children go into a lazily created list. Callers add instances through the live list
 * returned by getInstance, because no setter exists for it.
 */
package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"instance"})
@XmlRootElement(name = "SOPClass")
public class SOPClass {

    @XmlElement(name = "Instance")
    protected List<Instance> instance;
    // UID is optional here, unlike the required UID of StudyIDs. As an xs:token, the adapter
    // collapses its whitespace when it is read.
    @XmlAttribute(name = "UID")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uid;
    // BigInteger maps to an unbounded xs:integer. The required flag affects the schema mapping;
    // the setter still accepts null.
    @XmlAttribute(name = "NumberOfInstances", required = true)
    protected BigInteger numberOfInstances;

    // Never returns null: the first call creates an empty ArrayList and later calls return that
    // same list.
    public List<Instance> getInstance() {
        if (instance == null) {
            instance = new ArrayList<>();
        }
        return this.instance;
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public BigInteger getNumberOfInstances() {
        return numberOfInstances;
    }

    public void setNumberOfInstances(BigInteger numberOfInstances) {
        this.numberOfInstances = numberOfInstances;
    }

}
