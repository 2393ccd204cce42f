/*
 * Restarts SendToDL job executions that failed or hung in the running state, within a one-week
 * window and a restart limit. restartFailedSendToDLJobs starts a revision pass through the
 * inherited reviseJobs on the injected job and logs how many restarts succeeded and failed. For
 * each job instance the base class calls reviseLastExecution, which decides whether the last
 * execution is restarted through the inherited restart helper.
 */
package com.ellerel.meddream.share.job;

import com.ellerel.meddream.service.job.JobService;
import com.ellerel.meddream.service.job.JobsReviser;

import jakarta.annotation.PostConstruct;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SendToDLJobsRestarter extends JobsReviser {
    private final JobService jobService;
    private final Job sendToDLJob;

    /**
     * The value from the property replaces the field default of 1 when the bean is created.
     */
    @Value("${spring.batch.job.maxFailedJobRestarts}")
    private int maxFailedJobRestarts = 1;

    public SendToDLJobsRestarter(JobExplorer jobExplorer,
                              JobService jobService,
                              @Qualifier("sendToDLJob") Job sendToDLJob) {
        super(jobExplorer);
        this.jobService = jobService;
        this.sendToDLJob = sendToDLJob;
    }

    @Override
    protected String getPurpose() {
        return "restarting failed/hung SendToDL jobs";
    }

    @Override
    protected void reviseLastExecution(Job job, List<JobExecution> sortedJobExecutions, RevisionResult revisionResult) {
        String jobName = job.getName();

        // Element 0 is treated as the most recent execution of the instance.
        JobExecution lastJobExecution = sortedJobExecutions.get(0);
        JobInstance jobInstance = lastJobExecution.getJobInstance();

        // Executions created more than a week before now (UTC) are left alone; for example, one
        // created eight days ago returns at once.
        LocalDateTime recent = LocalDateTime.now(ZoneOffset.UTC).minus(1, ChronoUnit.WEEKS);
        if (lastJobExecution.getCreateTime().isBefore(recent))
            return;

        // Restart candidates are executions with FAILED status or ones JobService reports as stuck
        // in the running state.
        if (executionHasStatus(lastJobExecution, BatchStatus.FAILED) || jobService.hangedInRunningState(lastJobExecution)) {
            // The number of executions already made caps restarts; with maxFailedJobRestarts = 1,
            // an instance with one failed execution is restarted, but after that retry fails too,
            // two executions exist and it is only logged.
            if (sortedJobExecutions.size() <= maxFailedJobRestarts) {
                restart(job, jobName, jobInstance, lastJobExecution, jobService, revisionResult);
            } else {
                log.debug("Execution id={} (job '{}', instance id={}) with status={} has been restarted maximum times ({}) " +
                                "and will not restart.",
                        lastJobExecution.getId(), jobName, jobInstance.getId(), lastJobExecution.getStatus(),
                        maxFailedJobRestarts);
            }
        }
    }

    @PostConstruct
    public void init() {
        // Records and logs the time the bean was initialised.
        Date jvmStartTime = new Date();
        log.debug("Will restart running jobs started before {} (if applicable).", jvmStartTime);
    }

    /**
     * Each call uses a fresh RevisionResult, so the logged counts cover only this pass.
     */
    public void restartFailedSendToDLJobs() {
        RevisionResult revisionResult = new RevisionResult();
        reviseJobs(sendToDLJob, revisionResult);
        log.info("Failed or hung SendToDL jobs: restarted {}, failed to restart {}.",
                revisionResult.getRestartedExecutionsSize(), revisionResult.getFailedRestartExecutionsSize());

    }

    public int getMaxFailedJobRestarts() {
        return maxFailedJobRestarts;
    }
}
