package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.EventID;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;

/**
 * Used to construct EventID objects
 */
public class EventIDBuilder {

    /**
     * Audit source identified client application
     * <p>
     * CSD 110100 Application Activity
     */
    public static final EventID ApplicationActivity = new EventIDBuilder("110100", "DCM", "Application Activity").build();

    /**
     * CSD 110101 Audit Log Used
     */
    public static final EventID AuditLogUsed = new EventIDBuilder("110101", "DCM", "Audit Log Used").build();

    /**
     * CSD 110102 Begin Transferring DICOM Instances Query/Retrieve launched
     */
    public static final EventID BeginTransferringDICOMInstances = new EventIDBuilder("110102", "DCM", "Begin Transferring DICOM Instances").build();

    /**
     * CSD 110103 DICOM Instances Accessed
     * <p>
     * Source Audit Message from CLIENT
     */
    public static final EventID DICOMInstancesAccessed = new EventIDBuilder("110103", "DCM", "DICOM Instances Accessed").build();

    /**
     * CSD 110104 DICOM Instances Transferred
     * <p>
     * Source Audit Message from SERVER
     */
    public static final EventID DICOMInstancesTransferred = new EventIDBuilder("110104", "DCM", "DICOM Instances Transferred").build();

    /**
     * CSD 110105 DICOM Study Deleted
     */
    public static final EventID DICOMStudyDeleted = new EventIDBuilder("110105", "DCM", "DICOM Study Deleted").build();

    /**
     * CSD 110106 Export
     */
    public static final EventID Export = new EventIDBuilder("110106", "DCM", "Export").build();

    /**
     * CSD 110107 Import
     */
    public static final EventID Import = new EventIDBuilder("110107", "DCM", "Import").build();

    /**
     * CSD 110108 Network Entry
     */
    public static final EventID NetworkEntry = new EventIDBuilder("110108", "DCM", "Network Entry").build();

    /**
     * CSD 110109 Order Record
     */
    public static final EventID OrderRecord = new EventIDBuilder("110109", "DCM", "Order Record").build();

    /**
     * CSD 110110 Patient Record
     */
    public static final EventID PatientRecord = new EventIDBuilder("110110", "DCM", "Patient Record").build();

    /**
     * CSD 110111 Procedure Record
     */
    public static final EventID ProcedureRecord = new EventIDBuilder("110111", "DCM", "Procedure Record").build();

    /**
     * CSD 110112 Query
     */
    public static final EventID Query = new EventIDBuilder("110112", "DCM", "Query").build();

    /**
     * CSD 110113 Security Alert
     */
    public static final EventID SecurityAlert = new EventIDBuilder("110113", "DCM", "Security Alert").build();

    /**
     * CSD 110114 User Authentication
     * <p>
     * Method of authentication is defined in the event type code
     */
    public static final EventID UserAuthentication = new EventIDBuilder("110114", "DCM", "User Authentication").build();

    /**
     * CSD IHE0001 Health Services Provision Event
     */
    public static final EventID HealthServicesProvisionEvent = new EventIDBuilder("IHE0001", "IHE", "Health Services Provision Event").build();

    /**
     * CSD IHE0002 Medication Event
     */
    public static final EventID MedicationEvent = new EventIDBuilder("IHE0002", "IHE", "Medication Event").build();

    /**
     * CSD IHE0003 Patient Care Resource Assignment
     */
    public static final EventID PatientCareResourceAssignment = new EventIDBuilder("IHE0003", "IHE", "Patient Care Resource Assignment").build();

    /**
     * CSD IHE0004 Patient Care Episode
     */
    public static final EventID PatientCareEpisode = new EventIDBuilder("IHE0004", "IHE", "Patient Care Episode").build();

    /**
     * CSD IHE0005 Patient Care Protocol
     */
    public static final EventID PatientCareProtocol = new EventIDBuilder("IHE0005", "IHE", "Patient Care Protocol").build();

    /**
     * The three values are fixed at construction, so build() can be called any number of times and
     * gives equal but separate EventID objects. Codes in system "DCM" are six digit numbers such
     * as 110100, and those in system "IHE" look like IHE0001.
     */
    private final String csdCode;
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
    public EventIDBuilder(String csdCode, String codeSystemName, String originalText){
        // No checks are made here: null or empty values are stored as given and reach the built
        // EventID unchanged.
        this.csdCode = csdCode;
        this.codeSystemName = codeSystemName;
        this.originalText = originalText;
    }

    /**
     * Build instance of type EventID
     * @return Instance of type EventID
     */
    public EventID build() {
        // A fresh factory per call keeps build() from sharing any state between calls.
        ObjectFactory objectFactory = new ObjectFactory();
        EventID eventID = objectFactory.createEventID();
        eventID.setCsdCode(csdCode);
        eventID.setCodeSystemName(codeSystemName);
        eventID.setOriginalText(originalText);
        // Each call returns a new object. The public constants above are each built once, when
        // this class is initialized, and are then shared by every caller. EventID has setters, so
        // changing a constant through them changes it for every audit message that uses it.
        return eventID;
    }

}
