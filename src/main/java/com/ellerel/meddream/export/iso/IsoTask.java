/*
 * Runs one ISO export on the export task executor, away from the request thread. execute installs
 * the requester's authentication on the worker thread, creates a fresh IsoBuilder from the shared
 * services and the task parameters, and runs it. Failures are not rethrown: they are logged with a
 * random reference and turned into an error message cached under the task id, where the task's
 * status can be read. The security context is cleared afterwards in every case, so a reused worker
 * thread does not keep the user.
 */
package com.ellerel.meddream.export.iso;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.StudyReportService;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.export.configuration.ExportProperties;
import com.ellerel.meddream.export.ihepdi.IhePdiContentService;
import com.ellerel.meddream.export.iso.model.IsoTaskParameters;
import com.ellerel.meddream.model.PreparationMessage;

import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.info.BuildProperties;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class IsoTask {

    private final StudyMetadataProviderWrapper studyMetadataProvider;
    private final GatewayWrapper gatewayWrapper;
    private final CacheStorage cacheStorage;
    private final StudyReportService studyReportService;
    private final ExportProperties exportProperties;
    private final BuildProperties buildProperties;
    private final IhePdiContentService ihePdiService;

    public IsoTask(StudyMetadataProviderWrapper studyMetadataProvider,
                   GatewayWrapper gatewayWrapper,
                   CacheStorage cacheStorage,
                   StudyReportService studyReportService,
                   ExportProperties exportProperties,
                   BuildProperties buildProperties,
                   IhePdiContentService ihePdiContentService) {

        this.studyMetadataProvider = studyMetadataProvider;
        this.gatewayWrapper = gatewayWrapper;
        this.cacheStorage = cacheStorage;
        this.studyReportService = studyReportService;
        this.exportProperties = exportProperties;
        this.buildProperties = buildProperties;
        this.ihePdiService = ihePdiContentService;
    }

    @Async("export-task-executor")
    public void execute(IsoTaskParameters isoTaskParameters, Authentication currentUser) {
        try {
            // Set before the builder is created and run, so any code in it that reads the security
            // context sees the requester.
            SecurityContextHolder.getContext().setAuthentication(currentUser);
            IsoBuilder isoBuilder = isoBuilder(isoTaskParameters);
            isoBuilder.build();
        } catch (Exception e) {
            // The random reference ties the message shown to the user to the full log entry,
            // keeping the exception text itself out of the cached message.
            String logRef = UUID.randomUUID().toString();
            log.error("LogRef: {}. An error occurred while running ISO task {}, error message [{}]",
                    logRef, isoTaskParameters.getTaskId(), e.getMessage(), e);
            PreparationMessage msg = new PreparationMessage(
                    PreparationMessage.Status.ERROR,
                    String.format("Building ISO image has failed. Reason reference: %s", logRef));
            cacheStorage.addToTaskMessageCache(isoTaskParameters.getTaskId(), msg);
        } finally {
            // Runs on success and failure alike; executor threads are reused, so without this the
            // authentication would carry over into the next task on this thread.
            SecurityContextHolder.clearContext();
        }
    }

    /**
     * A new builder object for every call, given the task parameters together with the shared
     * services.
     */
    IsoBuilder isoBuilder(IsoTaskParameters isoTaskParameters) {
        return new IsoBuilder(studyMetadataProvider, gatewayWrapper, cacheStorage,
                isoTaskParameters, studyReportService, exportProperties, buildProperties, ihePdiService);
    }
}
