/*
 * Lets JAXB and the audit builders create every type of the DICOM audit message model. It also
 * wraps values as named XML elements where the value's class alone does not give the element name.
 * The no-argument create methods each return a fresh, empty instance, which the builders in the
 * utils package then fill through setters. The element-declaration methods pair a value with one
 * of the static QName constants, so JAXB knows which element to write or read. The factory keeps
 * no per-instance state, so any number of instances, such as the one each builder creates per
 * build call, behave the same.
 */
package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _ParticipantObjectIdentification_QNAME = new QName("", "ParticipantObjectIdentification");
    private final static QName _ParticipantObjectQuery_QNAME = new QName("", "ParticipantObjectQuery");
    private final static QName _EventIdentification_QNAME = new QName("", "EventIdentification");
    private final static QName _Encrypted_QNAME = new QName("", "Encrypted");
    private final static QName _ParticipantObjectName_QNAME = new QName("", "ParticipantObjectName");
    private final static QName _Anonymized_QNAME = new QName("", "Anonymized");
    private final static QName _EventOutcomeDescription_QNAME = new QName("", "EventOutcomeDescription");
    private final static QName _ParticipantObjectDescription_QNAME = new QName("", "ParticipantObjectDescription");
    private final static QName _ActiveParticipant_QNAME = new QName("", "ActiveParticipant");
    private final static QName _AuditSourceIdentification_QNAME = new QName("", "AuditSourceIdentification");

    /**
     * JAXB creates the registry by reflection, which needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    /**
     * Each plain create method returns a new, empty object on every call with nothing cached, so
     * callers may mutate the result without affecting other callers.
     */
    public EventIdentificationContents createEventIdentificationContents() {
        return new EventIdentificationContents();
    }

    public MediaIdentifier createMediaIdentifier() {
        return new MediaIdentifier();
    }

    public MediaType createMediaType() {
        return new MediaType();
    }

    public ParticipantObjectIdentificationContents createParticipantObjectIdentificationContents() {
        return new ParticipantObjectIdentificationContents();
    }

    public MPPS createMPPS() {
        return new MPPS();
    }

    public AuditMessage createAuditMessage() {
        return new AuditMessage();
    }

    public ActiveParticipantContents createActiveParticipantContents() {
        return new ActiveParticipantContents();
    }

    public AuditSourceIdentificationContents createAuditSourceIdentificationContents() {
        return new AuditSourceIdentificationContents();
    }

    public Instance createInstance() {
        return new Instance();
    }

    public ParticipantObjectIDTypeCode createParticipantObjectIDTypeCode() {
        return new ParticipantObjectIDTypeCode();
    }

    public RoleIDCode createRoleIDCode() {
        return new RoleIDCode();
    }

    public SOPClass createSOPClass() {
        return new SOPClass();
    }

    public ParticipantObjectDetail createParticipantObjectDetail() {
        return new ParticipantObjectDetail();
    }

    public StudyIDs createStudyIDs() {
        return new StudyIDs();
    }

    public EventTypeCode createEventTypeCode() {
        return new EventTypeCode();
    }

    public Accession createAccession() {
        return new Accession();
    }

    public ParticipantObjectContainsStudy createParticipantObjectContainsStudy() {
        return new ParticipantObjectContainsStudy();
    }

    public AuditSourceTypeCode createAuditSourceTypeCode() {
        return new AuditSourceTypeCode();
    }

    public EventID createEventID() {
        return new EventID();
    }

    public DICOMObjectDescriptionContents createDICOMObjectDescriptionContents() {
        return new DICOMObjectDescriptionContents();
    }

    /**
     * PurposeOfUse is nested inside EventIdentificationContents, so the outer class name is part
     * of the method name to keep it distinct.
     */
    public EventIdentificationContents.PurposeOfUse createEventIdentificationContentsPurposeOfUse() {
        return new EventIdentificationContents.PurposeOfUse();
    }

    /**
     * The constructor arguments are the element name, the declared type and the value; the null
     * scope makes this a global element declaration rather than one local to a containing type.
     */
    @XmlElementDecl(namespace = "", name = "ParticipantObjectIdentification")
    public JAXBElement<ParticipantObjectIdentificationContents> createParticipantObjectIdentification(ParticipantObjectIdentificationContents value) {
        return new JAXBElement<ParticipantObjectIdentificationContents>(_ParticipantObjectIdentification_QNAME, ParticipantObjectIdentificationContents.class, null, value);
    }

    /**
     * JAXB maps a byte[] value to xs:base64Binary by default, so the query bytes travel as base64
     * text inside the element.
     */
    @XmlElementDecl(namespace = "", name = "ParticipantObjectQuery")
    public JAXBElement<byte[]> createParticipantObjectQuery(byte[] value) {
        return new JAXBElement<byte[]>(_ParticipantObjectQuery_QNAME, byte[].class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "EventIdentification")
    public JAXBElement<EventIdentificationContents> createEventIdentification(EventIdentificationContents value) {
        return new JAXBElement<EventIdentificationContents>(_EventIdentification_QNAME, EventIdentificationContents.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Encrypted")
    public JAXBElement<Boolean> createEncrypted(Boolean value) {
        return new JAXBElement<Boolean>(_Encrypted_QNAME, Boolean.class, null, value);
    }

    /**
     * The CollapsedStringAdapter applies on unmarshal: it trims the value and turns each run of
     * whitespace into a single space, so "  Doe   John " is read as "Doe John".
     */
    @XmlElementDecl(namespace = "", name = "ParticipantObjectName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createParticipantObjectName(String value) {
        return new JAXBElement<String>(_ParticipantObjectName_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Anonymized")
    public JAXBElement<Boolean> createAnonymized(Boolean value) {
        return new JAXBElement<Boolean>(_Anonymized_QNAME, Boolean.class, null, value);
    }

    /**
     * No adapter is declared here, so the outcome description keeps its whitespace exactly as
     * given.
     */
    @XmlElementDecl(namespace = "", name = "EventOutcomeDescription")
    public JAXBElement<String> createEventOutcomeDescription(String value) {
        return new JAXBElement<String>(_EventOutcomeDescription_QNAME, String.class, null, value);
    }

    /**
     * The element name ParticipantObjectDescription differs from its value type's name, which is
     * why it needs its own element declaration.
     */
    @XmlElementDecl(namespace = "", name = "ParticipantObjectDescription")
    public JAXBElement<DICOMObjectDescriptionContents> createParticipantObjectDescription(DICOMObjectDescriptionContents value) {
        return new JAXBElement<DICOMObjectDescriptionContents>(_ParticipantObjectDescription_QNAME, DICOMObjectDescriptionContents.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "ActiveParticipant")
    public JAXBElement<ActiveParticipantContents> createActiveParticipant(ActiveParticipantContents value) {
        return new JAXBElement<ActiveParticipantContents>(_ActiveParticipant_QNAME, ActiveParticipantContents.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "AuditSourceIdentification")
    public JAXBElement<AuditSourceIdentificationContents> createAuditSourceIdentification(AuditSourceIdentificationContents value) {
        return new JAXBElement<AuditSourceIdentificationContents>(_AuditSourceIdentification_QNAME, AuditSourceIdentificationContents.class, null, value);
    }
}
