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
 * <p>Java class for ActiveParticipantContents complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ActiveParticipantContents">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}RoleIDCode" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}MediaIdentifier" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="UserID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="AlternativeUserID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="UserName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="UserIsRequestor" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="NetworkAccessPointID" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="NetworkAccessPointTypeCode" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActiveParticipantContents", propOrder = {
    "roleIDCode",
    "mediaIdentifier"
})
public class ActiveParticipantContents {

    @XmlElement(name = "RoleIDCode")
    protected List<RoleIDCode> roleIDCode;
    @XmlElement(name = "MediaIdentifier")
    protected MediaIdentifier mediaIdentifier;
    @XmlAttribute(name = "UserID", required = true)
    protected String userID;
    @XmlAttribute(name = "AlternativeUserID")
    protected String alternativeUserID;
    @XmlAttribute(name = "UserName")
    protected String userName;
    @XmlAttribute(name = "UserIsRequestor", required = true)
    protected boolean userIsRequestor;
    @XmlAttribute(name = "NetworkAccessPointID")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String networkAccessPointID;
    @XmlAttribute(name = "NetworkAccessPointTypeCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String networkAccessPointTypeCode;

    /**
     * Returns the live list, created on first access; there is no setter.
     */
    public List<RoleIDCode> getRoleIDCode() {
        if (roleIDCode == null) {
            roleIDCode = new ArrayList<RoleIDCode>();
        }
        return this.roleIDCode;
    }

    public void setMediaIdentifier(MediaIdentifier value) {
        this.mediaIdentifier = value;
    }

    public void setUserID(String value) {
        this.userID = value;
    }

    public void setAlternativeUserID(String value) {
        this.alternativeUserID = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public void setUserIsRequestor(boolean value) {
        this.userIsRequestor = value;
    }

    public void setNetworkAccessPointID(String value) {
        this.networkAccessPointID = value;
    }

    public void setNetworkAccessPointTypeCode(String value) {
        this.networkAccessPointTypeCode = value;
    }

}
