/*
 * Declares builders for the audit messages the application records: instance access, searches,
 * instance transfers, logins and logouts, application start and stop, and exports. Each method
 * takes the event's details and, for user actions, the SessionDetails, and returns a generated
 * AuditMessage. Each declares DatatypeConfigurationException, which arises when event times are
 * turned into XML calendar values. In BaseAuditMessageFactoryImpl the start and stop builders
 * return null while auditing is disabled, so callers must check the result.
 */
package com.ellerel.meddream.audit.message;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.meddream.audit.model.InstanceId;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.model.resource.SearchResource;
import com.ellerel.meddream.model.resource.StudyStructureResource;

import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

public interface AuditMessageFactory {

    AuditMessage createInstanceAccessedMessage(StudyStructureResource studyStructureResource,
        SessionDetails sessionDetails) throws DatatypeConfigurationException;

    /**
     * Unlike the other builders, this one returns a list, so one search can yield several
     * messages.
     */
    List<AuditMessage> createSearchMessage(SearchResource searchResource, SearchAPI.Query query,
        SessionDetails sessionDetails) throws DatatypeConfigurationException;

    /**
     * Shares its parameters with createBeginTransferringInstancesMessage. The caller chooses the
     * outcome rather than it being fixed, so a failed transfer can be recorded too.
     */
    AuditMessage createInstancesTransferredMessage(String destinationName, String aeTitle,
        Map<Integer, String> instanceDicomTags, SessionDetails sessionDetails,
        EventIdentificationContentsBuilder.EventOutcomeIndicator outcomeIndicator)
        throws DatatypeConfigurationException;

    AuditMessage createBeginTransferringInstancesMessage(String destinationName, String aeTitle,
        Map<Integer, String> instanceDicomTags, SessionDetails sessionDetails,
        EventIdentificationContentsBuilder.EventOutcomeIndicator outcomeIndicator)
        throws DatatypeConfigurationException;

    AuditMessage createLoginMessage(SessionDetails sessionDetails) throws DatatypeConfigurationException;

    AuditMessage createLogoutMessage(SessionDetails sessionDetails) throws DatatypeConfigurationException;

    AuditMessage createApplicationStartMessage() throws DatatypeConfigurationException;

    AuditMessage createApplicationStopMessage() throws DatatypeConfigurationException;

    /**
     * This export overload takes a study UID, a patient id, the current query and an alternative
     * user id.
     */
    public AuditMessage createExportMessage(String storageId, SessionDetails sessionDetails, String studyInstanceUid,
        String patientId, SearchAPI.Query currentQuery, String alternativeUserID) throws DatatypeConfigurationException;

    /**
     * An overload of createExportMessage that names the patient, the instances sent and the mail
     * addresses instead of a study, a patient query and an alternative user id.
     */
    AuditMessage createExportMessage(String storageId, SessionDetails sessionDetails, String patientId,
        List<InstanceId> instances, String mailSendTo, String mailReplyTo, boolean anonymized) throws DatatypeConfigurationException;

}
