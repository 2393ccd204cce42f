package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for DICOMObjectDescriptionContents complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DICOMObjectDescriptionContents">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="MPPS" type="{}MPPS" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Accession" type="{}Accession" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="SOPClass" type="{}SOPClass" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="ParticipantObjectContainsStudy" type="{}ParticipantObjectContainsStudy" minOccurs="0"/>
 *         &lt;element name="Encrypted" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Anonymized" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DICOMObjectDescriptionContents", propOrder = {
    "mpps",
    "accession",
    "sopClass",
    "participantObjectContainsStudy",
    "encrypted",
    "anonymized"
})
public class DICOMObjectDescriptionContents {

    // propOrder fixes the element order to the schema sequence, whatever the field order. Every
    // mapped field must appear in propOrder. The three lists stay null until their getters run,
    // and an unset or empty list writes no elements.
    @XmlElement(name = "MPPS")
    protected List<MPPS> mpps;
    @XmlElement(name = "Accession")
    protected List<Accession> accession;
    @XmlElement(name = "SOPClass")
    protected List<SOPClass> sopClass;
    // Optional, and at most one is allowed. Null omits the element.
    @XmlElement(name = "ParticipantObjectContainsStudy")
    protected ParticipantObjectContainsStudy participantObjectContainsStudy;
    // Encrypted and Anonymized use Boolean rather than boolean so that null can omit the element.
    // False writes the element with the value false. isEncrypted and isAnonymized return the
    // wrapper, so unboxing a null result throws NullPointerException.
    @XmlElement(name = "Encrypted")
    protected Boolean encrypted;
    @XmlElement(name = "Anonymized")
    protected Boolean anonymized;

    /**
     * Gets the value of the mpps property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mpps property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMPPS().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MPPS }
     * 
     * 
     */
    public List<MPPS> getMPPS() {
        if (mpps == null) {
            mpps = new ArrayList<MPPS>();
        }
        return this.mpps;
    }

    /**
     * Gets the value of the accession property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the accession property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAccession().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Accession }
     * 
     * 
     */
    public List<Accession> getAccession() {
        if (accession == null) {
            accession = new ArrayList<Accession>();
        }
        return this.accession;
    }

    /**
     * Gets the value of the sopClass property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sopClass property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSOPClass().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SOPClass }
     * 
     * 
     */
    public List<SOPClass> getSOPClass() {
        // Created lazily like the other lists. Entries keep their insertion order when marshaled.
        if (sopClass == null) {
            sopClass = new ArrayList<SOPClass>();
        }
        return this.sopClass;
    }

    /**
     * Gets the value of the participantObjectContainsStudy property.
     * 
     * @return
     *     possible object is
     *     {@link ParticipantObjectContainsStudy }
     *     
     */
    public ParticipantObjectContainsStudy getParticipantObjectContainsStudy() {
        return participantObjectContainsStudy;
    }

    /**
     * Sets the value of the participantObjectContainsStudy property.
     * 
     * @param value
     *     allowed object is
     *     {@link ParticipantObjectContainsStudy }
     *     
     */
    public void setParticipantObjectContainsStudy(ParticipantObjectContainsStudy value) {
        this.participantObjectContainsStudy = value;
    }

    /**
     * Gets the value of the encrypted property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Sets the value of the encrypted property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEncrypted(Boolean value) {
        this.encrypted = value;
    }

    /**
     * Gets the value of the anonymized property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAnonymized() {
        return anonymized;
    }

    /**
     * Sets the value of the anonymized property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAnonymized(Boolean value) {
        this.anonymized = value;
    }

}
