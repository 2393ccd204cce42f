/*
 * Defines a Spring Batch job that uploads a set of images to the DICOM library and then records an
 * audit export event. createJob wraps a single SendToDLTasklet in a restartable SimpleJob and
 * attaches the completed-jobs remover as a listener. The tasklet rebuilds the upload request from
 * the job parameters, asks SendToDLService for one upload task per image, and runs them on a
 * dedicated thread pool. It waits for every task to finish before building the audit message from
 * the image ids the tasks return. The parameter keys it reads must match the ones
 * JobSendToDLService writes when launching the job.
 */
package com.ellerel.meddream.share.job;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.model.InstanceId;
import com.ellerel.meddream.audit.utils.AuditEventPublisherUtils;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.service.job.AbstractJob;
import com.ellerel.meddream.service.job.CompletedJobsDeferredRemover;
import com.ellerel.meddream.share.service.SendToDLService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.job.SimpleJob;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.util.Assert;

@Component
public class SendToDLJobFactory extends AbstractJob<Object> {
    final SendToDLService sendToDLService;
    final CompletedJobsDeferredRemover completedJobsDeferredRemover;
    final AuditMessageFactory auditMessageFactory;
    final ApplicationEventPublisher applicationEventPublisher;
    final StudyMetadataProviderWrapper studyMetadataProviderWrapper;
    /**
     * Pool the upload tasks are submitted to, so uploads run in parallel while the step thread
     * blocks on their futures.
     */
    private final ThreadPoolTaskExecutor sendToDicomLibraryExecutor;

    public SendToDLJobFactory(final SendToDLService sendToDLService,
                              final CompletedJobsDeferredRemover completedJobsDeferredRemover,
                              final AuditMessageFactory auditMessageFactory,
                              final ApplicationEventPublisher applicationEventPublisher,
                              final StudyMetadataProviderWrapper studyMetadataProviderWrapper,
                              @Qualifier("send-to-dl-executor") ThreadPoolTaskExecutor sendToDicomLibraryExecutor,
                              JobRepository jobRepository,
                              PlatformTransactionManager transactionManager) {
        super(jobRepository, transactionManager);
        this.sendToDLService = sendToDLService;
        this.completedJobsDeferredRemover = completedJobsDeferredRemover;
        this.auditMessageFactory = auditMessageFactory;
        this.applicationEventPublisher = applicationEventPublisher;
        this.studyMetadataProviderWrapper = studyMetadataProviderWrapper;
        this.sendToDicomLibraryExecutor = sendToDicomLibraryExecutor;
    }

    /**
     * The second argument is not read; only the classifier and a new tasklet go into the job.
     */
    public Job createJob(final String resourcesClassifier, final Object dummy) {
        SimpleJob result = createSimpleJob(resourcesClassifier, new SendToDLTasklet());

        // Registered as a listener so finished executions are handed to the deferred remover.
        result.registerJobExecutionListener(completedJobsDeferredRemover);
        // Must stay restartable, because SendToDLJobsRestarter re-launches failed or hung
        // executions of this job.
        result.setRestartable(true);
        return result;
    }

    public class SendToDLTasklet implements Tasklet {
        @Override
        public RepeatStatus execute(final StepContribution contribution, final ChunkContext chunkContext) {
            try {
                // All inputs come from the job parameters, so a restarted execution gets exactly
                // the values of the first launch.
                final JobParameters stepExecutionParameters = chunkContext.getStepContext().getStepExecution().getJobParameters();
                final String mailSendTo = stepExecutionParameters.getString("mailSendTo");
                final String mailReplyTo = stepExecutionParameters.getString("mailReplyTo");
                // "images" holds the JSON array written by JobSendToDLService; a malformed or
                // missing value makes readValue throw, and the step fails through the generic
                // catch below.
                final Set<SendToDLService.ImageInstanceId> images = new ObjectMapper().readValue(stepExecutionParameters.getString("images"),
                        new TypeReference<Set<SendToDLService.ImageInstanceId>>() {
                        });
                final String session = stepExecutionParameters.getString("sessionId");
                final String language = stepExecutionParameters.getString("language");

                SendToDLService.ImagesToSend imagesToSend = new SendToDLService.ImagesToSend(images, mailSendTo, mailReplyTo, session, language);

                imagesToSend.setSubject(stepExecutionParameters.getString("subject"));
                imagesToSend.setMessage(stepExecutionParameters.getString("message"));
                // Integer.parseInt throws NumberFormatException when the parameter is absent or
                // not numeric, which is also wrapped into UncheckedException.
                imagesToSend.setAnonymizeLevel(Integer.parseInt(stepExecutionParameters.getString("anonymizeLevel")));

                // Each task yields the ImageInstanceId of the image it uploaded; these ids later
                // drive the audit lookup.
                final List<Callable<SendToDLService.ImageInstanceId>> tasks = sendToDLService.createUploadTasks(imagesToSend);
                final List<Future<SendToDLService.ImageInstanceId>> futures = new ArrayList<>(tasks.size());
                // Every task is submitted before any is awaited, so all uploads can run
                // concurrently on the executor.
                for (Callable<SendToDLService.ImageInstanceId> task : tasks) {
                    futures.add(sendToDicomLibraryExecutor.submit(task));
                }

                // Blocks until every upload has finished; a failed task surfaces as
                // ExecutionException, which marks the step as failed.
                for (Future<SendToDLService.ImageInstanceId> future : futures) {
                    future.get();
                }

                // Runs only after all futures completed normally, so the get calls inside
                // sendAtnaMessage return at once.
                sendAtnaMessage(stepExecutionParameters, futures);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the checked exception into an
                // unchecked one.
                Thread.currentThread().interrupt();
                throw new UncheckedException("Failed to send file to dicom library", e);
            } catch (Exception e) {
                throw new UncheckedException("Failed to send file to dicom library", e);
            }
            return RepeatStatus.FINISHED;
        }

        /**
         * Publishes one export audit event listing every uploaded instance, found by matching the
         * returned ids against the cached study structure.
         */
        private void sendAtnaMessage(final JobParameters stepExecutionParameters,
                                     final List<Future<SendToDLService.ImageInstanceId>> futures) throws Exception {
            SessionDetails sessionDetails = new ObjectMapper().readValue(stepExecutionParameters.getString("sessionDetails"), SessionDetails.class);
            // The first image decides which study and storage are loaded; with zero upload tasks
            // futures.get(0) throws IndexOutOfBoundsException and the step fails.
            final SendToDLService.ImageInstanceId sampleImageId = futures.get(0).get();
            final StudyStructureResource studyStructureResource = studyMetadataProviderWrapper.getCachedStudyMetadataNoAcl(new StudyId(sampleImageId.getStudyUid(), sampleImageId.getStorageId()));
            // Fails with IllegalArgumentException when the study is not in the metadata cache.
            Assert.notNull(studyStructureResource, "Study structure not found");

            // Flattens the study into one InstanceId per instance across all series, carrying
            // study, series, SOP instance and SOP class UIDs.
            final List<InstanceId> instanceIds = studyStructureResource.getSeries()
                    .stream()
                    .flatMap(series -> series.getInstances().stream()
                            .map(instance -> new InstanceId(studyStructureResource.getStudyInstanceUID(),
                                    series.getSeriesInstanceUID(),
                                    instance.getSopInstanceUID(),
                                    instance.getSopClassUID())))
                    .toList();
            List<InstanceId> instanceIdsForAudit = new ArrayList<>();
            for (Future<SendToDLService.ImageInstanceId> imageInstanceIdFuture : futures) {
                SendToDLService.ImageInstanceId imageInstanceId = imageInstanceIdFuture.get();
                // Each uploaded image must match an instance on study, series and instance UID, in
                // future order; one miss aborts the audit with "Instance not found in study".
                instanceIdsForAudit.add(instanceIds.stream()
                        .filter(i -> i.getStudyUid().equals(imageInstanceId.getStudyUid())
                                && i.getSeriesUid().equals(imageInstanceId.getSeriesUid())
                                && i.getInstanceUid().equals(imageInstanceId.getInstanceUid()))
                        .findFirst()
                        .orElseThrow(() -> new RuntimeException("Instance not found in study")));
            }

            // The export is flagged as anonymized only when anonymizeLevel equals 1; for example,
            // level 2 produces false.
            AuditEventPublisherUtils.publishAuditEvent(applicationEventPublisher, this,
                    auditMessageFactory.createExportMessage(sampleImageId.getStorageId(),
                            sessionDetails, studyStructureResource.getPatientID(),
                            instanceIdsForAudit, stepExecutionParameters.getString("mailSendTo"),
                            stepExecutionParameters.getString("mailReplyTo"),
                            Integer.parseInt(stepExecutionParameters.getString("anonymizeLevel")) == 1));
        }
    }
}
