package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EventTypeCode complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="EventTypeCode">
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
 * The attributes are those of {@link CodedValueType}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventTypeCode")
public class EventTypeCode extends CodedValueType {
}
