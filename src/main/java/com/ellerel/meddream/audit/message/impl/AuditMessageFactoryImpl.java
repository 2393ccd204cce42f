package com.ellerel.meddream.audit.message.impl;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.audit.configuration.AuditConfiguration;
import com.ellerel.meddream.audit.model.InstanceId;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.audit.model.generated.dicom.SOPClass;
import com.ellerel.meddream.audit.utils.ActiveParticipantContentsBuilder;
import com.ellerel.meddream.audit.utils.AuditMessageBuilder;
import com.ellerel.meddream.audit.utils.AuditSourceIdentificationContentsBuilder;
import com.ellerel.meddream.audit.utils.DICOMObjectDescriptionContentsBuilder;
import com.ellerel.meddream.audit.utils.EventIDBuilder;
import com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder;
import com.ellerel.meddream.audit.utils.EventTypeCodeBuilder;
import com.ellerel.meddream.audit.utils.MediaIdentifierBuilder;
import com.ellerel.meddream.audit.utils.MediaTypeBuilder;
import com.ellerel.meddream.audit.utils.ParticipantObjectIDTypeCodeBuilder;
import com.ellerel.meddream.audit.utils.ParticipantObjectIdentificationContentsBuilder;
import com.ellerel.meddream.audit.utils.RoleIDCodeBuilder;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.model.User;
import com.ellerel.meddream.model.resource.MessageResource;
import com.ellerel.meddream.model.resource.SearchResource;
import com.ellerel.meddream.model.resource.StudyResource;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.trustedmessages.MessageCodes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.system.ApplicationPid;
import org.springframework.security.access.AccessDeniedException;

/**
 * The factory is responsible for creating audit messages based on different action parameters.
 */

public class AuditMessageFactoryImpl extends BaseAuditMessageFactoryImpl {
    private static final Logger log = LoggerFactory.getLogger(AuditMessageFactoryImpl.class);

    /**
     * User name of the source participant in search and export messages, which is distinct from
     * the "MedDream" name used in view, transfer and login messages.
     */
    private static final String PACS_GATEWAY = "PACS Gateway";

    /**
     * Nothing is cached here. isEnabled and the identity requirement are read from the
     * configuration on every call.
     */
    public AuditMessageFactoryImpl(AuditConfiguration auditConfiguration) {
        super(auditConfiguration);
    }

    /**
     * View Instances
     * Creates audit message for viewing the instances current study contains.
     *
     * @param studyResource  The details about the study selected by a user.
     * @param sessionDetails The details about the user session.
     * @return AuditMessage object, containing all the required details for the 'View Instances' action,
     * or null in case auditing is disabled.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    @Override
    public AuditMessage createInstanceAccessedMessage(StudyStructureResource studyResource, SessionDetails sessionDetails) throws DatatypeConfigurationException {
        // Stays null when auditing is disabled, and callers must handle that.
        AuditMessage auditMessage = null;
        if (auditConfiguration.isEnabled()) {
            // A new ApplicationPid is built per message. Its string form serves as both the audit
            // source id and the application participant id, so the two always match within one
            // message.
            ApplicationPid applicationPid = new ApplicationPid();
            // Read before building so getUserId can refuse the message when the configuration
            // requires a user identity.
            boolean requireUserIdentity = auditConfiguration.getAuditProperties().getRequireUserIdentity();

            // Counts instances per SOP Class UID before they reach getSopClasses. Example:
            // instances with classes A, A, B give {A=2, B=1}. Duplicate UIDs across series fold
            // into one entry, and a study with no instances gives an empty map.
            Map<String, Integer> sopClassUids = new HashMap<>();

            // Precondition: getSeries() and each getInstances() must be non-null, or the loop
            // throws NullPointerException.
            for (StudyStructureResource.Series series : studyResource.getSeries()) {
                for (StudyStructureResource.Instance instance : series.getInstances()) {
                    if (!sopClassUids.containsKey(instance.getSopClassUID())) {
                        sopClassUids.put(instance.getSopClassUID(), 0);
                    }
                    sopClassUids.put(instance.getSopClassUID(), sopClassUids.get(instance.getSopClassUID()) + 1);
                }
            }

            // The returned classes go into the study object's description, so the message lists
            // each class once with its count.
            List<SOPClass> sopClasses = getSopClasses(sopClassUids);

            // Two participant objects are recorded: the study, described by its SOP class counts,
            // and the patient. Both use the patient name from the study resource.
            auditMessage = new AuditMessageBuilder(
                    new EventIdentificationContentsBuilder(
                            EventIDBuilder.DICOMInstancesAccessed,
                            EventIdentificationContentsBuilder.EventActionCode.READ,
                            getDateTime(new Date()),
                            EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS)
                            .build(),
                    new AuditSourceIdentificationContentsBuilder(applicationPid.toString())
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(applicationPid.toString())
                            .withAlternativeUserID(studyResource.getStorageId())
                            .withUserName("MedDream")
                            .withRoleIDCode(RoleIDCodeBuilder.Application)
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(getUserId(sessionDetails, requireUserIdentity), true)
                            .withUserName(getUserName(sessionDetails))
                            .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                            .build())
                    .withParticipantObjectIdentificationContents(new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.StudyInstanceUID)
                            .withParticipantObjectID(studyResource.getStudyInstanceUID())
                            .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.SYSTEM_OBJECT)
                            .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.REPORT)
                            .withParticipantObjectDataLifeCycle(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectDataLifeCycle.ACCESS_USE)
                            .withParticipantObjectName(studyResource.getPatientName())
                            .withParticipantObjectDescription(new DICOMObjectDescriptionContentsBuilder()
                                    .withSOPClass(sopClasses)
                                    .build())
                            .build())
                    .withParticipantObjectIdentificationContents(new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.PatientNumber)
                            .withParticipantObjectID(studyResource.getPatientID())
                            .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.PERSON)
                            .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.PATIENT)
                            .withParticipantObjectDataLifeCycle(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectDataLifeCycle.ACCESS_USE)
                            .withParticipantObjectName(studyResource.getPatientName())
                            .build())
                    .build();
        }
        // Null exactly when auditing is disabled. Otherwise a fully built message is returned, or
        // an exception has propagated.
        return auditMessage;
    }

    /**
     * Produces instance for search and create audit message for this action.
     *
     * @param searchResource Backend structure that contains details about the search.
     * @param currentQuery   The query that was used to search some target.
     * @param sessionDetails The details about the user session.
     * @return a list of the audit messages.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    @Override
    public List<AuditMessage> createSearchMessage(SearchResource searchResource, SearchAPI.Query currentQuery, SessionDetails sessionDetails) throws DatatypeConfigurationException {

        // Unlike the single-message methods, which return null when auditing is disabled, this one
        // returns an empty list. Callers can iterate it without a null check.
        List<AuditMessage> auditMessages = new ArrayList<>();

        if (auditConfiguration.isEnabled()) {
            // Storage ids are deduplicated, so ten studies from one storage yield one SUCCESS
            // message. HashSet iteration order is unspecified, so the order of these messages can
            // vary between calls.
            Set<String> storageIds = new HashSet<>();

            for (StudyResource studyResource : searchResource.getStudies()) {
                storageIds.add(studyResource.getStorageId());
            }

            for (String storageId : storageIds) {
                // The outcome is the only value that differs between the success and failure
                // loops.
                AuditMessage auditMessage = createSearchMessage(storageId, currentQuery, EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS, sessionDetails);
                auditMessages.add(auditMessage);
            }

            // Failure messages are not deduplicated. Two message resources with the same storage
            // id yield two SERIOUS_FAILURE entries, always added after all SUCCESS entries.
            for (MessageResource messageResource : searchResource.getMessages()) {
                AuditMessage auditMessage = createSearchMessage(messageResource.getStorageId(), currentQuery, EventIdentificationContentsBuilder.EventOutcomeIndicator.SERIOUS_FAILURE, sessionDetails);
                auditMessages.add(auditMessage);
            }
        }
        return auditMessages;
    }

    /**
     * Creates audit message for searching and accessing DICOM instances either from
     * local database or from external destinations.
     *
     * @param storageId              The unique identifier of a storage target (source).
     * @param currentQuery           The query that was used to search for the studies.
     * @param outcomeIndicator       The event outcome indicator.
     * @param sessionDetails         The details about the user session.
     * @return AuditMessage object, containing all the required details for the 'Query' action.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    private AuditMessage createSearchMessage(String storageId, SearchAPI.Query currentQuery, EventIdentificationContentsBuilder.EventOutcomeIndicator outcomeIndicator, SessionDetails sessionDetails) throws DatatypeConfigurationException {
        // This overload does not check isEnabled. The public caller only reaches it when auditing
        // is enabled.
        ApplicationPid applicationPid = new ApplicationPid();
        boolean requireUserIdentity = auditConfiguration.getAuditProperties().getRequireUserIdentity();

        // The Query event carries three active participants: the gateway as source, with the
        // storage id as alternative user id; a fixed "Direct DB query" destination bound to the
        // client address; and the requesting user.
        return new AuditMessageBuilder(
                new EventIdentificationContentsBuilder(
                        EventIDBuilder.Query,
                        EventIdentificationContentsBuilder.EventActionCode.EXECUTE,
                        getDateTime(new Date()),
                        outcomeIndicator)
                        .build(),
                new AuditSourceIdentificationContentsBuilder(applicationPid.toString())
                        .build())
                .withActiveParticipantContents(new ActiveParticipantContentsBuilder(applicationPid.toString())
                        .withAlternativeUserID(storageId)
                        .withUserName(PACS_GATEWAY)
                        .withRoleIDCode(RoleIDCodeBuilder.Source)
                        .build())
                .withActiveParticipantContents(new ActiveParticipantContentsBuilder("Direct DB query", true)
                        .withRoleIDCode(RoleIDCodeBuilder.Destination)
                        .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                        .build())
                .withActiveParticipantContents(new ActiveParticipantContentsBuilder(getUserId(sessionDetails, requireUserIdentity), true)
                        .withUserName(getUserName(sessionDetails))
                        .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                        .build())
                .withParticipantObjectIdentificationContents(new ParticipantObjectIdentificationContentsBuilder(
                        new ParticipantObjectIDTypeCodeBuilder(
                                "2",
                                "RFC-3881",
                                "Search Criteria"
                        ).build())
                        .withParticipantObjectID("Query")
                        .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.SYSTEM_OBJECT)
                        .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.REPORT)
                        .withParticipantObjectQuery(queryToString(currentQuery).getBytes(Constants.DEFAULT_CHARSET))
                        .build())
                .build();
    }

    /**
     * Transfer Instances
     * Produces instance for creating audit message for instances transfer action.
     *
     * @param destinationName        The name of the destination.
     * @param aeTitle                The AE Title(s) of the destination.
     * @param instanceDicomTags      The DICOM tags attached to an instance
     * @param sessionDetails         The details about the user session.
     * @param outcomeIndicator       The event outcome indicator.
     * @return AuditMessage object, containing all the required details for the 'Transfer Instances' action,
     * or null in case auditing is disabled.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    @Override
    public AuditMessage createInstancesTransferredMessage(String destinationName, String aeTitle, Map<Integer, String> instanceDicomTags, SessionDetails sessionDetails, EventIdentificationContentsBuilder.EventOutcomeIndicator outcomeIndicator) throws DatatypeConfigurationException {

        // Null is returned when auditing is disabled. The outcome indicator is taken as given, so
        // the caller decides success or failure.
        AuditMessage auditMessage = null;
        if (auditConfiguration.isEnabled()) {
            ApplicationPid applicationPid = new ApplicationPid();
            // Evaluated before building so a missing user identity stops the message when it is
            // required.
            boolean requireUserIdentity = auditConfiguration.getAuditProperties().getRequireUserIdentity();

            // A key missing from instanceDicomTags makes get return null, and that null is handed
            // to the builder. The patient name tag is read twice, once for the study object and
            // once for the patient object.
            auditMessage = new AuditMessageBuilder(
                    new EventIdentificationContentsBuilder(
                            EventIDBuilder.DICOMInstancesTransferred,
                            EventIdentificationContentsBuilder.EventActionCode.READ,
                            getDateTime(new Date()),
                            outcomeIndicator)
                            .build(),
                    new AuditSourceIdentificationContentsBuilder(applicationPid.toString())
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(applicationPid.toString())
                            .withUserName("MedDream")
                            .withRoleIDCode(RoleIDCodeBuilder.Source)
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(destinationName)
                            .withAlternativeUserID("AETITLES=" + aeTitle)
                            .withUserName(destinationName + " target PACS")
                            .withRoleIDCode(RoleIDCodeBuilder.Destination)
                            .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(getUserId(sessionDetails, requireUserIdentity), true)
                            .withUserName(getUserName(sessionDetails))
                            .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                            .build())
                    .withParticipantObjectIdentificationContents(new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.StudyInstanceUID)
                            .withParticipantObjectID(instanceDicomTags.get(Tags.STUDY_INSTANCE_UID.getTag())) // (0020,000D) Study Instance UID
                            .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.SYSTEM_OBJECT)
                            .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.REPORT)
                            .withParticipantObjectDataLifeCycle(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectDataLifeCycle.EXPORT_COPY_TO_TARGET)
                            .withParticipantObjectName(instanceDicomTags.get(Tags.PATIENT_NAME.getTag())) // (0010,0010) Patient Name
                            .withParticipantObjectDescription(new DICOMObjectDescriptionContentsBuilder()
                                    .withAnonymized(false)
                                    .build())
                            .build())
                    .withParticipantObjectIdentificationContents(new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.PatientNumber)
                            .withParticipantObjectID(instanceDicomTags.get(Tags.PATIENT_ID.getTag())) // (0010,0020) Patient ID
                            .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.PERSON)
                            .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.PATIENT)
                            .withParticipantObjectDataLifeCycle(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectDataLifeCycle.EXPORT_COPY_TO_TARGET)
                            .withParticipantObjectName(instanceDicomTags.get(Tags.PATIENT_NAME.getTag()))
                            .build())
                    .build();
        }
        return auditMessage;
    }

    /**
     * Begin Transferring Instances
     * Produces for creating audit message for instances transfer begin action.
     *
     * @param destinationName        The name of the destination.
     * @param aeTitle                The AE Title(s) of the destination.
     * @param instanceDicomTags      The DICOM tags attached to an instance
     * @param sessionDetails         The details about the user session.
     * @param outcomeIndicator       The event outcome indicator.
     * @return Audit Message object, containing all the required details for the 'Begin Transferring Instances' action,
     * or null in case auditing is disabled.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    @Override
    public AuditMessage createBeginTransferringInstancesMessage(String destinationName, String aeTitle, Map<Integer, String> instanceDicomTags, SessionDetails sessionDetails, EventIdentificationContentsBuilder.EventOutcomeIndicator outcomeIndicator) throws DatatypeConfigurationException {
        // Null is returned when auditing is disabled.
        AuditMessage auditMessage = null;
        if (auditConfiguration.isEnabled()) {
            ApplicationPid applicationPid = new ApplicationPid();
            boolean requireUserIdentity = auditConfiguration.getAuditProperties().getRequireUserIdentity();

            // Same structure as the transfer message but with the EXECUTE action. Unlike the
            // transfer message, the destination participant here carries no network access point.
            auditMessage = new AuditMessageBuilder(
                    new EventIdentificationContentsBuilder(
                            EventIDBuilder.BeginTransferringDICOMInstances,
                            EventIdentificationContentsBuilder.EventActionCode.EXECUTE,
                            getDateTime(new Date()),
                            outcomeIndicator)
                            .build(),
                    new AuditSourceIdentificationContentsBuilder(applicationPid.toString()).build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(applicationPid.toString())
                            .withUserName("MedDream")
                            .withRoleIDCode(RoleIDCodeBuilder.Source)
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(destinationName)
                            .withAlternativeUserID("AETITLES=" + aeTitle)
                            .withUserName(destinationName + " target PACS")
                            .withRoleIDCode(RoleIDCodeBuilder.Destination)
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(getUserId(sessionDetails, requireUserIdentity), true)
                            .withUserName(getUserName(sessionDetails))
                            .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                            .build())
                    .withParticipantObjectIdentificationContents(new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.StudyInstanceUID)
                            .withParticipantObjectID(instanceDicomTags.get(Tags.STUDY_INSTANCE_UID.getTag())) // (0020,000D) Study Instance UID
                            .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.SYSTEM_OBJECT)
                            .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.REPORT)
                            .withParticipantObjectDataLifeCycle(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectDataLifeCycle.EXPORT_COPY_TO_TARGET)
                            .withParticipantObjectName(instanceDicomTags.get(Tags.PATIENT_NAME.getTag())) // (0010,0010) Patient Name
                            .withParticipantObjectDescription(new DICOMObjectDescriptionContentsBuilder()
                                    .withAnonymized(false)
                                    .build())
                            .build())
                    .withParticipantObjectIdentificationContents(new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.PatientNumber)
                            .withParticipantObjectID(instanceDicomTags.get(Tags.PATIENT_ID.getTag())) // (0010,0020) Patient ID
                            .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.PERSON)
                            .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.PATIENT)
                            .withParticipantObjectDataLifeCycle(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectDataLifeCycle.EXPORT_COPY_TO_TARGET)
                            .withParticipantObjectName(instanceDicomTags.get(Tags.PATIENT_NAME.getTag()))
                            .build())
                    .build();
        }
        return auditMessage;
    }

    /**
     * Creates login audit message.
     *
     * @param sessionDetails The details about the user session.
     * @return Audit Message object, containing all the required details for login.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    @Override
    public AuditMessage createLoginMessage(SessionDetails sessionDetails) throws DatatypeConfigurationException {
        // The code and text passed here become the event type code of the User Authentication
        // event.
        return creatLoginLogoutMessage(sessionDetails, "110122", "Login");
    }

    /**
     * Creates logout audit message.
     *
     * @param sessionDetails The details about the user session.
     * @return Audit Message object, containing all the required details for logout.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    @Override
    public AuditMessage createLogoutMessage(SessionDetails sessionDetails) throws DatatypeConfigurationException {
        // Same message as login, differing only in the event type code and text.
        return creatLoginLogoutMessage(sessionDetails, "110123", "Logout");
    }

    /**
     * Export (DICOM)
     * Creates audit message, containing the details about exporting DICOM instance(s) to a destination media.
     *
     * @param storageId              The unique identifier of a storage target (source).
     * @param sessionDetails         The details about the user session.
     * @param studyInstanceUid       The Study Instance UID (ID), attached to the study.
     * @param patientId              The Patient Id (ID) attached to the study.
     * @param currentQuery           The current query, that was run to find the studies to export.
     * @param alternativeUserID      The alternative user ID.
     * @return Audit Message object, containing all the required details for the 'Export (DICOM)' action,
     * or null in case auditing is disabled.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    @Override
    public AuditMessage createExportMessage(String storageId, SessionDetails sessionDetails, String studyInstanceUid, String patientId, SearchAPI.Query currentQuery, String alternativeUserID) throws DatatypeConfigurationException {
        // Null is returned when auditing is disabled. The outcome is always SUCCESS here.
        AuditMessage auditMessage = null;
        if (auditConfiguration.isEnabled()) {
            ApplicationPid applicationPid = new ApplicationPid();
            boolean requireUserIdentity = auditConfiguration.getAuditProperties().getRequireUserIdentity();

            // The user appears as the Destination participant, with the caller's alternative user
            // id. The application appears again as DestinationMedia with a DVD media type.
            auditMessage = new AuditMessageBuilder(
                    new EventIdentificationContentsBuilder(
                            EventIDBuilder.Export,
                            EventIdentificationContentsBuilder.EventActionCode.READ,
                            getDateTime(new Date()),
                            EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS)
                            .build(),
                    new AuditSourceIdentificationContentsBuilder(applicationPid.toString())
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(applicationPid.toString())
                            .withAlternativeUserID(storageId)
                            .withUserName(PACS_GATEWAY)
                            .withRoleIDCode(RoleIDCodeBuilder.Source)
                            .build())
                    .withActiveParticipantContents(
                            new ActiveParticipantContentsBuilder(getUserId(sessionDetails, requireUserIdentity), true)
                                    .withRoleIDCode(RoleIDCodeBuilder.Destination)
                                    .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                                    .withAlternativeUserID(alternativeUserID)
                                    .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(applicationPid.toString())
                            .withUserName("MedDream")
                            .withRoleIDCode(RoleIDCodeBuilder.DestinationMedia)
                            .withMediaIdentifier(
                                    new MediaIdentifierBuilder(
                                            MediaTypeBuilder.DVD
                                    ).build()
                            )
                            .build())
                    .withParticipantObjectIdentificationContents(
                            new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.StudyInstanceUID)
                                    .withParticipantObjectID(studyInstanceUid)
                                    .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.SYSTEM_OBJECT)
                                    .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.REPORT)
                                    .withParticipantObjectQuery(queryToString(currentQuery).getBytes(Constants.DEFAULT_CHARSET))
                                    .build())
                    .withParticipantObjectIdentificationContents(
                            new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.PatientNumber)
                                    .withParticipantObjectID(patientId)
                                    .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.PERSON)
                                    .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.PATIENT)
                                    .build())
                    .build();
        }
        return auditMessage;
    }

    /**
     * Export (DICOM)
     * Creates audit message, containing the details about exporting DICOM instance(s) to an email,
     * located on a destination server.
     *
     * @param storageId              The unique identifier of a storage target (source).
     * @param sessionDetails         The details about the user session.
     * @param patientId              The patient Id (ID), attached to the study.
     * @param instances              List of instances chosen by the user.
     * @param mailSendTo             The email of the receiver.
     * @param mailReplyTo            The return email of the receiver.
     * @param anonymized             Whether the DICOM instance has been anonymized or not.
     * @return Audit Message object, containing all the required details for the 'Export (DICOM)' action,
     * or null in case auditing is disabled.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    @Override
    public AuditMessage createExportMessage(String storageId, SessionDetails sessionDetails, String patientId, List<InstanceId> instances, String mailSendTo, String mailReplyTo, boolean anonymized) throws DatatypeConfigurationException {
        // Precondition: instances must not be empty, because the study UID is taken from
        // instances.get(0). An empty list throws IndexOutOfBoundsException, and only when auditing
        // is enabled. Every instance is assumed to belong to that same study; the SOP class counts
        // still cover all of them.
        AuditMessage auditMessage = null;
        if (auditConfiguration.isEnabled()) {
            ApplicationPid applicationPid = new ApplicationPid();
            boolean requireUserIdentity = auditConfiguration.getAuditProperties().getRequireUserIdentity();

            Map<String, Integer> sopClassUids = new HashMap<>();

            // Same per-class counting as for viewed instances, over the instances the user chose.
            // Example: three instances of one class give {thatClass=3}.
            for (InstanceId instanceId : instances) {
                if (!sopClassUids.containsKey(instanceId.getSopClassUid())) {
                    sopClassUids.put(instanceId.getSopClassUid(), 0);
                }
                sopClassUids.put(instanceId.getSopClassUid(), sopClassUids.get(instanceId.getSopClassUid()) + 1);
            }

            List<SOPClass> sopClasses = getSopClasses(sopClassUids);

            // The user is recorded with the Source role, next to the gateway. Concatenation turns
            // a null mailReplyTo into "mailto:null".
            auditMessage = new AuditMessageBuilder(
                    new EventIdentificationContentsBuilder(
                            EventIDBuilder.Export,
                            EventIdentificationContentsBuilder.EventActionCode.READ,
                            getDateTime(new Date()),
                            EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS)
                            .build(),
                    new AuditSourceIdentificationContentsBuilder(applicationPid.toString())
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(applicationPid.toString())
                            .withAlternativeUserID(storageId)
                            .withUserName(PACS_GATEWAY)
                            .withRoleIDCode(RoleIDCodeBuilder.Source)
                            .build())
                    .withActiveParticipantContents(
                            new ActiveParticipantContentsBuilder(getUserId(sessionDetails, requireUserIdentity), true)
                                    .withRoleIDCode(RoleIDCodeBuilder.Source)
                                    .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder("DICOM Library")
                            .withAlternativeUserID("mailto:" + mailReplyTo)
                            .withRoleIDCode(RoleIDCodeBuilder.Destination)
                            .withNetworkAccessPointID("dicomlibrary.com")
                            .build())
                    .withActiveParticipantContents(new ActiveParticipantContentsBuilder(mailSendTo)
                            .withRoleIDCode(RoleIDCodeBuilder.DestinationMedia)
                            .withMediaIdentifier(
                                    new MediaIdentifierBuilder(
                                            MediaTypeBuilder.Email
                                    ).build()
                            )
                            .build())
                    .withParticipantObjectIdentificationContents(
                            new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.StudyInstanceUID)
                                    .withParticipantObjectID(instances.get(0).getStudyUid())
                                    .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.SYSTEM_OBJECT)
                                    .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.REPORT)
                                    .withParticipantObjectDescription(new DICOMObjectDescriptionContentsBuilder()
                                            .withAnonymized(anonymized)
                                            .withSOPClass(sopClasses)
                                            .build())
                                    .build())
                    .withParticipantObjectIdentificationContents(
                            new ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCodeBuilder.PatientNumber)
                                    .withParticipantObjectID(patientId)
                                    .withParticipantObjectTypeCode(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCode.PERSON)
                                    .withParticipantObjectTypeCodeRole(ParticipantObjectIdentificationContentsBuilder.ParticipantObjectTypeCodeRole.PATIENT)
                                    .build())
                    .build();
        }
        return auditMessage;
    }

    /**
     * User Authentication
     * Creates login / logout message.
     *
     * @param sessionDetails The details about the user session.
     * @param csdCode The CSD Code of the event type (110122 - for login, 110123 - for logout)
     * @param originalText The original text of the event type (Login - for login, Logout - for logout)
     * @return Audit Message object, containing all the required details for the 'User Authentication' action,
     * or null in case auditing is disabled.
     * @throws DatatypeConfigurationException The exception, raised in case there was a problem creating an {@link XMLGregorianCalendar}.
     */
    private AuditMessage creatLoginLogoutMessage(SessionDetails sessionDetails, String csdCode, String originalText) throws DatatypeConfigurationException {
        // Null is returned when auditing is disabled, for both login and logout.
        AuditMessage auditMessage = null;
        if (auditConfiguration.isEnabled()) {
            ApplicationPid applicationPid = new ApplicationPid();
            boolean requireUserIdentity = auditConfiguration.getAuditProperties().getRequireUserIdentity();

            // One builder serves both login and logout. Only the event type code and its text
            // differ, and the "DCM" coding scheme is fixed here.
            auditMessage = new AuditMessageBuilder(
                    new EventIdentificationContentsBuilder(
                            EventIDBuilder.UserAuthentication,
                            EventIdentificationContentsBuilder.EventActionCode.EXECUTE,
                            getDateTime(new Date()),
                            EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS)
                            .withEventTypeCode(new EventTypeCodeBuilder(
                                    csdCode,
                                    "DCM",
                                    originalText
                            ).build())
                            .build(),
                    new AuditSourceIdentificationContentsBuilder(applicationPid.toString())
                            .build())
                    .withActiveParticipantContents(
                            new ActiveParticipantContentsBuilder(applicationPid.toString())
                                    .withUserName("MedDream")
                                    .withRoleIDCode(RoleIDCodeBuilder.Application)
                                    .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                                    .build())
                    .withActiveParticipantContents(
                            new ActiveParticipantContentsBuilder(getUserId(sessionDetails, requireUserIdentity), true)
                                    .withUserName(getUserName(sessionDetails))
                                    .withNetworkAccessPointID(sessionDetails.getRemoteAddress())
                                    .build())
                    .build();
        }
        return auditMessage;
    }

    /**
     * Converts the query filters into "tag=value" pairs (E.g. (1048592, "X") into "1048592=X")
     * and returns a string containing all pairs, separated by ", ".
     *
     * @param currentQuery The query that was executed to search for a certain study.
     * @return string containing all the pairs form the query.
     */
    private String queryToString(SearchAPI.Query currentQuery) {
        // Precondition: currentQuery and every filter value must be non-null, or toString throws
        // NullPointerException. Empty filters give "". Pair order follows the filter map's
        // iteration order. Example: filters {1048592="X", 1048608="42"} give "1048592=X,
        // 1048608=42".
        List<String> buffer = new ArrayList<>();
        for (Map.Entry<Integer, Object> entry : currentQuery.getFilters().entrySet()) {
            buffer.add(entry.getKey().toString() + "=" + entry.getValue().toString());
        }
        // Joins with ", " only between pairs, so one filter gives no separator.
        return buffer.stream()
                .map(Object::toString)
                .collect(Collectors.joining(", "));
    }

    /**
     * Gets user name from the session.
     *
     * @param sessionDetails The details about the user session.
     * @return The user name, or null if no user is stored in the session.
     */
    private String getUserName(SessionDetails sessionDetails) {
        // Returns null when no user is in the session. The name is never required, even when the
        // user id is.
        User user = (User) sessionDetails.getAdditionalInfo().get("user");
        return user == null ? null : user.getName();
    }

    /**
     * Retrieves <b>userId</b> from the session.
     * When no user is stored in the session and requireUserIdentity is false, the default value for the userId is returned.
     * If requireUserIdentity is set and either the user or its id is missing, an error is logged and an exception is thrown.
     *
     * @param sessionDetails The details about the user session.
     * @param requireUserIdentity stores the preference on whether the user identity is required.
     * @return the user id from the session, or the default value when no user is present.
     */
    String getUserId(SessionDetails sessionDetails, boolean requireUserIdentity) {
        // Throws ClassCastException if the "user" entry holds something other than a User. A
        // missing entry is treated like no user at all.
        User user = (User) sessionDetails.getAdditionalInfo().get("user");
        // With no user and identity not required, the fixed placeholder "login@domain" is
        // returned, so the participant always has an id.
        if (user == null) {
            if (requireUserIdentity) {
                log.error("Configuration requires User ID but a User object is not present in the session");
                // The AccessDeniedException propagates out of every factory method that calls
                // getUserId, so no audit message is produced for that action. In
                // createSearchMessage it aborts the whole list after some entries may already have
                // been built.
                throw new AccessDeniedException(MessageCodes.ACCESS_DENIED.getMessage());
            } else {
                return "login@domain";
            }
        }
        // Reached only with a non-null user.
        String userId = user.getId();
        // Only a null id is rejected. An empty string passes. With identity not required, a
        // present user with a null id returns null, not the placeholder.
        if (requireUserIdentity && userId == null) {
            log.error("Configuration requires User ID but null was stored in the session");
            throw new AccessDeniedException(MessageCodes.ACCESS_DENIED.getMessage());
        }
        return userId;
    }
}
