/*
 * Runs an archive export on the export task executor, then audits it. The caller's authentication
 * is installed on the worker thread. The task parameters are split into a DICOM-only copy and a
 * non-DICOM-only copy, and both builders are handed to an ArchiveBuilder. After a successful
 * build, one export audit event is published per study. Failures are not rethrown: they are logged
 * under a random reference and stored as an ERROR message in the task message cache under the task
 * id. The security context is cleared afterwards whatever the outcome.
 */
package com.ellerel.meddream.export.archive;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.HisActionHolder;
import com.ellerel.meddream.api.StudyStructureFilter;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.utils.AuditEventPublisherUtils;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.export.archive.model.ArchiveTaskParameters;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.export.ExportStudy;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.CommonUtil;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class ArchiveTask {
    private static final Logger log = LoggerFactory.getLogger(ArchiveTask.class);
    private final GatewayWrapper gatewayWrapper;
    private final StudyStructureFilter studyStructureFilter;
    private final CacheStorage cacheStorage;
    private final AuditMessageFactory auditMessageFactory;
    private final StudyMetadataProviderWrapper studyMetadataProviderWrapper;
    private final ApplicationEventPublisher publisher;
    private final SystemSettingsService systemSettingsService;

    public ArchiveTask(
            GatewayWrapper gatewayWrapper,
            StudyStructureFilter studyStructureFilter,
            CacheStorage cacheStorage,
            AuditMessageFactory auditMessageFactory,
            StudyMetadataProviderWrapper studyMetadataProviderWrapper,
            ApplicationEventPublisher publisher,
            SystemSettingsService systemSettingsService)
    {
        this.gatewayWrapper = gatewayWrapper;
        this.studyStructureFilter = studyStructureFilter;
        this.cacheStorage = cacheStorage;
        this.auditMessageFactory = auditMessageFactory;
        this.studyMetadataProviderWrapper = studyMetadataProviderWrapper;
        this.publisher = publisher;
        this.systemSettingsService = systemSettingsService;
    }


    /**
     * The audit runs only after build returns normally, so a failed or terminated build publishes
     * no audit event. Any exception from building or auditing ends in the catch block below, and
     * the caller of this void async method never sees it.
     */
    @Async("export-task-executor")
    public void execute(ArchiveTaskParameters archiveTaskParameters, Authentication currentUser) {
        try{
            // Under Spring's default thread-local strategy, the async worker thread does not
            // inherit the caller's security context, so it is set here for everything the builders
            // and audit call.
            SecurityContextHolder.getContext().setAuthentication(currentUser);
            ArchiveBuilder archiveBuilder = archiveBuilder(archiveTaskParameters);
            archiveBuilder.build();
            sendAuditMessage(archiveTaskParameters, currentUser);
        }catch (Exception e){
            // The random reference ties the full stack trace in the log to the cached user
            // message, which carries only the reference and not the exception text.
            String logRef = UUID.randomUUID().toString();
            log.error("LogRef: {}. ArchiveTask failed. Reason: {}", logRef, e.getMessage(), e);
            PreparationMessage msg = new PreparationMessage(PreparationMessage.Status.ERROR, String.format("Archiving has failed. Reason reference: %s", logRef));
            cacheStorage.addToTaskMessageCache(archiveTaskParameters.getTaskId(), msg);
        }finally {
            // Clearing in finally keeps this task's authentication from staying on the executor
            // thread after the task ends.
            SecurityContextHolder.clearContext();
        }
    }

    /**
     * Publishes an export audit message for one study: it loads the study metadata to get the
     * patient ID, builds a query as deep as the action, and passes the sanitized storage id with
     * the session details.
     */
    private void sendAuditMessage(ArchiveTaskParameters archiveTaskParameters, Authentication currentUser) throws Exception {
        String studyUid = archiveTaskParameters.getStudyUid();
        String storageId = CommonUtil.sanitizeString(archiveTaskParameters.getStorageId());
        // Without a single study UID each entry of the studies list is audited on its own; an
        // empty list throws here and execute reports the task as failed.
        if (studyUid == null) {
            Assert.notEmpty(archiveTaskParameters.getStudiesList(), "No study to audit");
            for (var study : archiveTaskParameters.getStudiesList()) {
                // The studies list is nulled so that an entry whose UID is null fails the
                // assertion above on recursion instead of looping over the same list again; each
                // entry's storage id is sanitized by that recursive call.
                ArchiveTaskParameters single = new ArchiveTaskParameters(archiveTaskParameters);
                single.setStudyUid(study.getUid());
                single.setStorageId(study.getStorageId());
                single.setStudiesList(null);
                sendAuditMessage(single, currentUser);
            }
            return;
        }

        StudyStructureResource studyStructureResource = studyMetadataProviderWrapper
                .getStudyMetadata(new StudyId(studyUid, storageId));

        // A missing structure throws IllegalArgumentException, which execute records as a failed
        // task even though the archive was already built.
        Assert.notNull(studyStructureResource, "Study structure not found");

        SearchAPI.Query query = new SearchAPI.Query();
        // The query narrows with the action: EXPORT_STUDIES filters by study UID only,
        // EXPORT_SERIES adds the series UID, and any other action, including null, also adds the
        // image SOP instance UID.
        if (ArchiveTaskParameters.Action.EXPORT_STUDIES == archiveTaskParameters.getAction()) {
            query.addFilter(Tags.STUDY_INSTANCE_UID, studyUid);
        } else if (ArchiveTaskParameters.Action.EXPORT_SERIES == archiveTaskParameters.getAction()) {
            query.addFilter(Tags.STUDY_INSTANCE_UID, studyUid);
            query.addFilter(Tags.SERIES_INSTANCE_UID, archiveTaskParameters.getSeriesUid());
        } else { // IMAGE
            query.addFilter(Tags.STUDY_INSTANCE_UID, studyUid);
            query.addFilter(Tags.SERIES_INSTANCE_UID, archiveTaskParameters.getSeriesUid());
            query.addFilter(Tags.SOP_INSTANCE_UID, archiveTaskParameters.getImageUid());
        }

        String alternativeUserID = null;
        // Only for JSON-token HIS integration is the serialized token request passed as an
        // alternative user id; in every other case it stays null.
        if (currentUser instanceof HisActionHolder hisActionHolder && hisActionHolder.getHisAction().isJsonTokenIntegration()){
            alternativeUserID = hisActionHolder.getHisAction().getJsonTokenRequestAsString();
        }

        AuditEventPublisherUtils.publishAuditEvent(publisher, this,
                auditMessageFactory.createExportMessage(
                        storageId,
                        AuthenticationTokenUtils.getSessionDetails(currentUser),
                        studyUid,
                        studyStructureResource.getPatientID(),
                        query,
                        alternativeUserID)
        );
    }

    /**
     * Each sub-builder gets its own filtered parameters, while the ArchiveBuilder gets the
     * unfiltered ones; all three share the same cache storage.
     */
    ArchiveBuilder archiveBuilder(ArchiveTaskParameters archiveTaskParameters) {
        StudyArchiveBuilder studyArchiveBuilder = new StudyArchiveBuilder(gatewayWrapper, studyStructureFilter, cacheStorage,
                removeNonDicomItems(archiveTaskParameters), systemSettingsService);
        NonDicomArchiveBuilder nonDicomArchiveBuilder = new NonDicomArchiveBuilder(gatewayWrapper, cacheStorage,
                removeStudies(archiveTaskParameters), systemSettingsService);
        return new ArchiveBuilder(cacheStorage, archiveTaskParameters, studyArchiveBuilder, nonDicomArchiveBuilder);
    }

    /**
     * Produces the parameters for the DICOM builder. The single-item fields are cleared when their
     * storage is non-DICOM, and only list entries on other storages are kept. For example, entries
     * on DICOM storage A and non-DICOM storage B leave only A here and only B in removeStudies. A
     * null storage id leaves the single-item fields untouched.
     */
    ArchiveTaskParameters removeNonDicomItems(ArchiveTaskParameters archiveTaskParameters){
        ArchiveTaskParameters ret = new ArchiveTaskParameters(archiveTaskParameters);

        if(archiveTaskParameters.getStorageId() != null && gatewayWrapper.isNonDicomStorage(archiveTaskParameters.getStorageId())){
            ret.setStudyUid(null);
            ret.setSeriesUid(null);
            ret.setImageUid(null);
            ret.setStorageId(null);
        }

        if(archiveTaskParameters.getStudiesList() != null){
            ret.setStudiesList(archiveTaskParameters.getStudiesList().stream()
                    .filter(i -> !gatewayWrapper.isNonDicomStorage(i.getStorageId()))
                    .toList());
        }

        return ret;
    }

    /**
     * Mirror of removeNonDicomItems for the non-DICOM builder: it clears the single-item fields
     * when their storage is not non-DICOM and keeps only list entries on non-DICOM storages.
     */
    ArchiveTaskParameters removeStudies(ArchiveTaskParameters archiveTaskParameters){
        ArchiveTaskParameters ret = new ArchiveTaskParameters(archiveTaskParameters);

        if(archiveTaskParameters.getStorageId() != null && !gatewayWrapper.isNonDicomStorage(archiveTaskParameters.getStorageId())){
            ret.setStudyUid(null);
            ret.setSeriesUid(null);
            ret.setImageUid(null);
            ret.setStorageId(null);
        }

        if(archiveTaskParameters.getStudiesList() != null){
            ret.setStudiesList(archiveTaskParameters.getStudiesList().stream()
                    .filter(i -> gatewayWrapper.isNonDicomStorage(i.getStorageId()))
                    .toList());
        }

        return ret;
    }
}
