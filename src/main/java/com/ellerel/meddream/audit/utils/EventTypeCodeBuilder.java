package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.EventTypeCode;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;

/**
 * Used to construct EventType code objects
 */
public class EventTypeCodeBuilder {

    // CSD 110120 Application Start
    public static final EventTypeCode ApplicationStart = new EventTypeCodeBuilder("110120", "DCM", "Application Start").build();
    // CSD 110121 Application Stop
    public static final EventTypeCode ApplicationStop = new EventTypeCodeBuilder("110121", "DCM", "Application Stop").build();
    // CSD 110122 Login
    public static final EventTypeCode Login = new EventTypeCodeBuilder("110122", "DCM", "Login").build();
    // CSD 110123 Logout
    public static final EventTypeCode Logout = new EventTypeCodeBuilder("110123", "DCM", "Logout").build();
    // CSD 110124 Attach
    public static final EventTypeCode Attach = new EventTypeCodeBuilder("110124", "DCM", "Attach").build();
    // CSD 110125 Detach
    public static final EventTypeCode Detach = new EventTypeCodeBuilder("110125", "DCM", "Detach").build();
    // CSD 110126 Node Authentication
    public static final EventTypeCode NodeAuthentication = new EventTypeCodeBuilder("110126", "DCM", "Node Authentication").build();
    // CSD 110127 Emergency Override Started
    public static final EventTypeCode EmergencyOverrideStarted = new EventTypeCodeBuilder("110127", "DCM", "Emergency Override Started").build();
    // CSD 110128 Network Configuration
    public static final EventTypeCode NetworkConfiguration = new EventTypeCodeBuilder("110128", "DCM", "Network Configuration").build();
    // CSD 110129 Security Configuration
    public static final EventTypeCode SecurityConfiguration = new EventTypeCodeBuilder("110129", "DCM", "Security Configuration").build();
    // CSD 110130 Hardware Configuration
    public static final EventTypeCode HardwareConfiguration = new EventTypeCodeBuilder("110130", "DCM", "Hardware Configuration").build();
    // CSD 110131 Software Configuration
    public static final EventTypeCode SoftwareConfiguration = new EventTypeCodeBuilder("110131", "DCM", "Software Configuration").build();
    // CSD 110132 Use of Restricted Function
    public static final EventTypeCode UseOfRestrictedFunction = new EventTypeCodeBuilder("110132", "DCM", "Use of Restricted Function").build();
    // CSD 110133 Audit Recording Stopped
    public static final EventTypeCode AuditRecordingStopped = new EventTypeCodeBuilder("110133", "DCM", "Audit Recording Stopped").build();
    // CSD 110134 Audit Recording Started
    public static final EventTypeCode AuditRecordingStarted = new EventTypeCodeBuilder("110134", "DCM", "Audit Recording Started").build();
    // CSD 110135 Object Security Attributes Changed
    public static final EventTypeCode ObjectSecurityAttributesChanged = new EventTypeCodeBuilder("110135", "DCM", "Object Security Attributes Changed").build();
    // CSD 110136 Security Roles Changed
    public static final EventTypeCode SecurityRolesChanged = new EventTypeCodeBuilder("110136", "DCM", "Security Roles Changed").build();
    // CSD 110137 User security Attributes Changed
    public static final EventTypeCode UserSecurityAttributesChanged = new EventTypeCodeBuilder("110137", "DCM", "User security Attributes Changed").build();
    //CSD 110138 Emergency Override Stopped
    public static final EventTypeCode EmergencyOverrideStopped = new EventTypeCodeBuilder("110138", "DCM", "Emergency Override Stopped").build();
    // CSD 110139 Remote Service Operation Started
    public static final EventTypeCode RemoteServiceOperationStarted = new EventTypeCodeBuilder("110139", "DCM", "Remote Service Operation Started").build();
    // CSD 110140 Remote Service Operation Stopped
    public static final EventTypeCode RemoteServiceOperationStopped = new EventTypeCodeBuilder("110140", "DCM", "Remote Service Operation Stopped").build();
    // CSD 110141 Local Service Operation Started
    public static final EventTypeCode LocalServiceOperationStarted = new EventTypeCodeBuilder("110141", "DCM", "Local Service Operation Started").build();
    // CSD 110142 Local Service Operation Stopped
    public static final EventTypeCode LocalServiceOperationStopped = new EventTypeCodeBuilder("110142", "DCM", "Local Service Operation Stopped").build();


    /**
     * This is private, so other builders spell the name out themselves, and
     * ParticipantObjectIDTypeCodeBuilder uses the same text. As a compile-time constant string, it
     * is in place before any constant below is built.
     */
    private static final String IHE_TRANSACTIONS = "IHE Transactions";
    /**
     * Codes in this system are transaction names such as "ITI-8", not the six digit numbers used
     * by the DCM codes above.
     */
    public static final EventTypeCode ITI_8_PatientIdentityFeed = new EventTypeCodeBuilder("ITI-8", IHE_TRANSACTIONS, "Patient Identity Feed").build();
    /**
     * ParticipantObjectIDTypeCodeBuilder.ITI_PIXQuery holds the same three values but as a
     * ParticipantObjectIDTypeCode, so the two cannot stand in for each other.
     */
    public static final EventTypeCode ITI_9_PIXQuery = new EventTypeCodeBuilder("ITI-9", IHE_TRANSACTIONS, "PIX Query").build();
    public static final EventTypeCode ITI_10_PIXUpdateNotification = new EventTypeCodeBuilder("ITI-10", IHE_TRANSACTIONS, "PIX Update Notification").build();
    public static final EventTypeCode ITI_18_RegistryStoredQuery = new EventTypeCodeBuilder("ITI-18", IHE_TRANSACTIONS, "Registry Stored Query").build();
    public static final EventTypeCode ITI_21_PatientDemographicsQuery = new EventTypeCodeBuilder("ITI-21", IHE_TRANSACTIONS, "Patient Demographics Query").build();
    public static final EventTypeCode ITI_22_PatientDemographicsAndVisitQuery = new EventTypeCodeBuilder("ITI-22", IHE_TRANSACTIONS, "Patient Demographics and Visit Query").build();
    public static final EventTypeCode ITI_38_CrossGatewayQuery = new EventTypeCodeBuilder("ITI-38", IHE_TRANSACTIONS, "Cross Gateway Query").build();
    public static final EventTypeCode ITI_39_CrossGatewayRetrieve = new EventTypeCodeBuilder("ITI-39", IHE_TRANSACTIONS, "Cross Gateway Retrieve").build();
    public static final EventTypeCode ITI_41_ProvideAndRegisterDocumentSetB = new EventTypeCodeBuilder("ITI-41", IHE_TRANSACTIONS, "Provide and Register Document Set-b").build();
    public static final EventTypeCode ITI_42_RegisterDocumentSetB = new EventTypeCodeBuilder("ITI-42", IHE_TRANSACTIONS, "Register Document Set-b").build();
    public static final EventTypeCode ITI_43_RetrieveDocumentSet = new EventTypeCodeBuilder("ITI-43", IHE_TRANSACTIONS, "Retrieve Document Set").build();
    /**
     * This has the same original text as ITI_8_PatientIdentityFeed, and only the csdCode tells
     * them apart, so compare codes, not text. The same holds for ITI-9/ITI-45, ITI-10/ITI-46 and
     * ITI-21/ITI-47.
     */
    public static final EventTypeCode ITI_44_PatientIdentityFeed = new EventTypeCodeBuilder("ITI-44", IHE_TRANSACTIONS, "Patient Identity Feed").build();
    public static final EventTypeCode ITI_45_PIXQuery = new EventTypeCodeBuilder("ITI-45", IHE_TRANSACTIONS, "PIX Query").build();
    public static final EventTypeCode ITI_46_PIXUpdateNotification = new EventTypeCodeBuilder("ITI-46", IHE_TRANSACTIONS, "PIX Update Notification").build();
    public static final EventTypeCode ITI_47_PatientDemographicsQuery = new EventTypeCodeBuilder("ITI-47", IHE_TRANSACTIONS, "Patient Demographics Query").build();
    public static final EventTypeCode ITI_51_MultiPatientQuery = new EventTypeCodeBuilder("ITI-51", IHE_TRANSACTIONS, "Multi-Patient Query").build();
    /**
     * Constants are built in declaration order during class initialization. Each one needs only
     * its own constructor arguments, so reordering them changes nothing.
     */
    public static final EventTypeCode ITI_63_XCFFetch = new EventTypeCodeBuilder("ITI-63", IHE_TRANSACTIONS, "XCF Fetch").build();

    /**
     * These are set once in the constructor, so repeated build() calls give equal codes.
     */
    private final String csdCode;
    private final String codeSystemName;
    private final String originalText;
    /**
     * Optional
     */
    private String displayName;
    /**
     * Optional
     */
    private String codeSystem;


    /**
     * Sole constructor
     * @param csdCode This parameter specifies an alphanumeric code that is taken from the "Code Value" field of DICOM CID or the corresponding HL7 defined code set.
     * @param codeSystemName The code system name is a character string associated with the key that must be unique within the set of code systems that the ECG device supports.
     * @param originalText The original text is the text that is the basis of the coding. This attribute shall only be present if a text description existed in the original system of coding.
     */
    public EventTypeCodeBuilder(String csdCode, String codeSystemName, String originalText){
        // Values are not checked, so null or empty strings reach the built code unchanged.
        this.csdCode= csdCode;
        this.codeSystemName = codeSystemName;
        this.originalText = originalText;
    }

    /**
     * Build an EventType code object
     * @return Instance of EventType code
     */
    public EventTypeCode build() {
        // Each call makes a fresh factory and object, so a caller may change what build() returns
        // without affecting this builder or later results.
        ObjectFactory objectFactory = new ObjectFactory();
        EventTypeCode eventTypeCode = objectFactory.createEventTypeCode();
        eventTypeCode.setCsdCode(csdCode);
        eventTypeCode.setCodeSystemName(codeSystemName);
        eventTypeCode.setOriginalText(originalText);
        // The constants in this class are each built once at class initialization and then shared.
        // EventTypeCode has setters, so changing one through them changes it everywhere it is
        // used, including inside every EventIdentificationContents it was added to.
        return eventTypeCode;
    }

}
