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

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for EventIdentificationContents complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EventIdentificationContents">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="EventID" type="{}EventID"/>
 *         &lt;element name="EventTypeCode" type="{}EventTypeCode" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="EventOutcomeDescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PurposeOfUse" maxOccurs="unbounded" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;attribute name="csd-code" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *                 &lt;attribute name="codeSystemName" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *                 &lt;attribute name="displayName" type="{http://www.w3.org/2001/XMLSchema}token" />
 *                 &lt;attribute name="originalText" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="EventActionCode" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="EventDateTime" use="required" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="EventOutcomeIndicator" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventIdentificationContents", propOrder = {
    "eventID",
    "eventTypeCode",
    "eventOutcomeDescription",
    "purposeOfUse"
})
public class EventIdentificationContents {

    // propOrder lists only elements. The three attributes are written on the start tag regardless
    // of order. EventID is required by the schema, but a null value still marshals without error
    // and leaves the element out.
    @XmlElement(name = "EventID", required = true)
    protected EventID eventID;
    // Stays null until getEventTypeCode is called. Zero or more codes are allowed, and they are
    // written in list order.
    @XmlElement(name = "EventTypeCode")
    protected List<EventTypeCode> eventTypeCode;
    // Optional free text. Null omits the element.
    @XmlElement(name = "EventOutcomeDescription")
    protected String eventOutcomeDescription;
    // Holds PurposeOfUse entries in list order. An unset or empty list writes nothing.
    @XmlElement(name = "PurposeOfUse")
    protected List<EventIdentificationContents.PurposeOfUse> purposeOfUse;
    // Optional. Whitespace is collapsed when reading XML, and a null value omits the attribute.
    @XmlAttribute(name = "EventActionCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String eventActionCode;
    // Written in the xs:dateTime lexical form of the calendar, including any fraction and offset.
    // A value from getDateTime carries milliseconds and the default zone offset, as in
    // 10:15:30.123+02:00.
    @XmlAttribute(name = "EventDateTime", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar eventDateTime;
    // Required by the schema, but a null value still marshals and simply omits the attribute.
    // Whitespace is collapsed only on read.
    @XmlAttribute(name = "EventOutcomeIndicator", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String eventOutcomeIndicator;

    /**
     * Gets the value of the eventID property.
     * 
     * @return
     *     possible object is
     *     {@link EventID }
     *     
     */
    public EventID getEventID() {
        return eventID;
    }

    /**
     * Sets the value of the eventID property.
     * 
     * @param value
     *     allowed object is
     *     {@link EventID }
     *     
     */
    public void setEventID(EventID value) {
        this.eventID = value;
    }

    /**
     * Gets the value of the eventTypeCode property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the eventTypeCode property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEventTypeCode().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EventTypeCode }
     * 
     * 
     */
    public List<EventTypeCode> getEventTypeCode() {
        // Lazy creation means the getter never returns null. Items added to the returned list are
        // marshaled directly.
        if (eventTypeCode == null) {
            eventTypeCode = new ArrayList<EventTypeCode>();
        }
        return this.eventTypeCode;
    }

    /**
     * Gets the value of the eventOutcomeDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventOutcomeDescription() {
        return eventOutcomeDescription;
    }

    /**
     * Sets the value of the eventOutcomeDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventOutcomeDescription(String value) {
        this.eventOutcomeDescription = value;
    }

    /**
     * Gets the value of the purposeOfUse property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the purposeOfUse property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPurposeOfUse().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EventIdentificationContents.PurposeOfUse }
     * 
     * 
     */
    public List<EventIdentificationContents.PurposeOfUse> getPurposeOfUse() {
        // Same lazy pattern as getEventTypeCode. Callers add entries through the returned list,
        // since there is no setter.
        if (purposeOfUse == null) {
            purposeOfUse = new ArrayList<EventIdentificationContents.PurposeOfUse>();
        }
        return this.purposeOfUse;
    }

    /**
     * Gets the value of the eventActionCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventActionCode() {
        return eventActionCode;
    }

    /**
     * Sets the value of the eventActionCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventActionCode(String value) {
        this.eventActionCode = value;
    }

    /**
     * Gets the value of the eventDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEventDateTime() {
        return eventDateTime;
    }

    /**
     * Sets the value of the eventDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEventDateTime(XMLGregorianCalendar value) {
        this.eventDateTime = value;
    }

    /**
     * Gets the value of the eventOutcomeIndicator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventOutcomeIndicator() {
        return eventOutcomeIndicator;
    }

    /**
     * Sets the value of the eventOutcomeIndicator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventOutcomeIndicator(String value) {
        this.eventOutcomeIndicator = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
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
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class PurposeOfUse {

        /**
         * PurposeOfUse has no root element, so it is marshaled only inside
         * EventIdentificationContents. csd-code, codeSystemName and originalText are required,
         * displayName is optional, and all four collapse whitespace on read.
         */
        @XmlAttribute(name = "csd-code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String csdCode;
        @XmlAttribute(name = "codeSystemName", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String codeSystemName;
        @XmlAttribute(name = "displayName")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String displayName;
        @XmlAttribute(name = "originalText", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String originalText;

        /**
         * Gets the value of the csdCode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCsdCode() {
            return csdCode;
        }

        /**
         * Sets the value of the csdCode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCsdCode(String value) {
            this.csdCode = value;
        }

        /**
         * Gets the value of the codeSystemName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCodeSystemName() {
            return codeSystemName;
        }

        /**
         * Sets the value of the codeSystemName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCodeSystemName(String value) {
            this.codeSystemName = value;
        }

        /**
         * Gets the value of the displayName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Sets the value of the displayName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDisplayName(String value) {
            this.displayName = value;
        }

        /**
         * Gets the value of the originalText property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOriginalText() {
            return originalText;
        }

        /**
         * Sets the value of the originalText property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOriginalText(String value) {
            this.originalText = value;
        }

    }

}
