package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.audit.model.generated.dicom.ParticipantObjectIDTypeCode;

/**
 * Used to construct instances of ParticipantObjectIDTypeCode objects
 */
public class ParticipantObjectIDTypeCodeBuilder {

    /**
     * System generated Patient unique number
     */
    public static final ParticipantObjectIDTypeCode PatientNumber = new ParticipantObjectIDTypeCodeBuilder("2", "RFC-3881", "Patient Number").build();
    /**
     * Uniform resource identifier for a digital data structure that the ParticipantObjectID references
     */
    public static final ParticipantObjectIDTypeCode URI = new ParticipantObjectIDTypeCodeBuilder("12", "RFC-3881", "URI").build();
    /**
     * The study UID in the format defined by DICOM on the StudyInstanceUID
     */
    public static final ParticipantObjectIDTypeCode StudyInstanceUID = new ParticipantObjectIDTypeCodeBuilder("110180", "DCM" , "Study Instance UID").build();
    /**
     * Value identifying the SOP class in the format of DICOM Unique Identifier (UID)
     */
    public static final ParticipantObjectIDTypeCode SOPClassUID = new ParticipantObjectIDTypeCodeBuilder("110181", "DCM", "SOP Class UID").build();
    /**
     * The network node identification assigned by HL7 or DICOM to an Application Entity or Play.
     */
    public static final ParticipantObjectIDTypeCode NodeID = new ParticipantObjectIDTypeCodeBuilder("110182", "DCM", "Node ID").build();
    /**
     * Uniquely identifies a Query Parameter. This is a non-OID root, representing a domain name as described in DRG-1
     */
    public static final ParticipantObjectIDTypeCode ITI_PIXQuery = new ParticipantObjectIDTypeCodeBuilder("ITI-9", "IHE Transactions", "PIX Query").build();
    /**
     * A logical name for a device
     */
    public static final ParticipantObjectIDTypeCode DeviceName = new ParticipantObjectIDTypeCodeBuilder("113877", "DCM", "Device Name").build();

    /**
     * These are fixed at construction. The constants use three systems: short numbers such as "2"
     * and "12" under "RFC-3881", six digit values under "DCM", and "ITI-9" under "IHE
     * Transactions".
     */
    private final String csdCode;
    /**
     * "IHE Transactions" is spelled out above because IHE_TRANSACTIONS in EventTypeCodeBuilder is
     * private. The text must stay identical for both builders to name the same code system.
     */
    private final String codeSystemName;
    private final String originalText;
    /**
     * Optional
     */
    private String displayName;

    /**
     * Sole constructor
     * @param csdCode csdCode This parameter specifies an alphanumeric code that is taken from the "Code Value" field of DICOM CID or the corresponding HL7 defined code set.
     * @param codeSystemName The code system name is a character string associated with the key that must be unique within the set of code systems that the ECG device supports.
     * @param originalText The original text is the text that is the basis of the coding. This attribute shall only be present if a text description existed in the original system of coding.
     */
    public ParticipantObjectIDTypeCodeBuilder(String csdCode, String codeSystemName, String originalText){
        // No checks are made, so null or empty values reach the built code as given.
        this.csdCode= csdCode;
        this.codeSystemName = codeSystemName;
        this.originalText = originalText;
    }

    /**
     * Build instance of type ParticipantObjectIDTypeCode
     * @return Instance of ParticipantObjectIDTypeCode
     */
    public ParticipantObjectIDTypeCode build() {
        // Each call makes a new object, but the public constants are each built once at class
        // initialization and shared. Changing one through its setters affects every message that
        // uses it.
        ObjectFactory objectFactory = new ObjectFactory();
        ParticipantObjectIDTypeCode participantObjectIDTypeCode = objectFactory.createParticipantObjectIDTypeCode();
        participantObjectIDTypeCode.setCsdCode(csdCode);
        participantObjectIDTypeCode.setCodeSystemName(codeSystemName);
        participantObjectIDTypeCode.setOriginalText(originalText);
        return participantObjectIDTypeCode;
    }
}
