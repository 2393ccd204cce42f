/*
 * Exists only when the Dicom Library feature is configured, under the same condition as the share
 * controller. It enables scheduling so that failed send jobs are retried through
 * SendToDLJobsRestarter.
 */
package com.ellerel.meddream.share.configuration;

import com.ellerel.meddream.share.ShareControllerCondition;
import com.ellerel.meddream.share.job.SendToDLJobsRestarter;

import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@Conditional(ShareControllerCondition.class)
@EnableScheduling
public class ShareScheduleConfiguration {
    final SendToDLJobsRestarter sendToDLJobsRestarter;

    public ShareScheduleConfiguration(SendToDLJobsRestarter sendToDLJobsRestarter) {
        this.sendToDLJobsRestarter = sendToDLJobsRestarter;
    }

    /**
     * Periodically tries to restart failed sendToDL jobs.
     */
    @Scheduled(initialDelayString = "#{${com.ellerel.dicom.library.upload.resumeFailedAfterRestartSeconds} * 1000}", fixedDelay = 1000 * 60 * 2)
    public void restartFailedSendToDLJobsPeriodically() {
        // The first run waits resumeFailedAfterRestartSeconds multiplied by 1000 into
        // milliseconds, so 30 gives 30000. Later runs start 120000 ms, two minutes, after the
        // previous run ends. The expression gives that property no default, so it must be set.
        sendToDLJobsRestarter.restartFailedSendToDLJobs();
    }
}
