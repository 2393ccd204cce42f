/*
 * Restarts preparation job executions that are either stopped or hung in the running state, if
 * they were created within the last week. restartStoppedAndHungPreparationJobs runs the inherited
 * reviseJobs over the injected preparation job with a new RevisionResult. The reviseLastExecution
 * hook picks which execution to restart, and the inherited restart records its outcome in that
 * result. The result's counts are then logged and returned.
 */
package com.ellerel.meddream.preparation.job;

import com.ellerel.meddream.service.job.JobService;
import com.ellerel.meddream.service.job.JobsReviser;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PreparationJobsManualResumer extends JobsReviser {

  private static final Logger log = LoggerFactory.getLogger(PreparationJobsManualResumer.class);

  private final JobService jobService;
  private final Job preparationJob;

  @Autowired
  public PreparationJobsManualResumer(JobExplorer jobExplorer, JobService jobService,
@Qualifier("preparationJob") Job preparationJob) {
    super(jobExplorer);
    this.jobService = jobService;
    this.preparationJob = preparationJob;
  }


  @Override
  protected String getPurpose() {
    return "restarting stopped/hung instances";
  }

  @Override
  protected void reviseLastExecution(Job job, List<JobExecution> executions, RevisionResult result) {
    String jobName = job.getName();
    // Only the first execution in the list is tested and possibly restarted.
    JobExecution lastExecution = executions.get(0);
    JobInstance instance = lastExecution.getJobInstance();
    // Executions created more than one week before now (local time, like their create time) are
    // never restarted, whatever their status.
    LocalDateTime weekAgo = LocalDateTime.now().minus(1, ChronoUnit.WEEKS);
    // A STOPPED status alone is enough. Because both conditions short-circuit, the hang check runs
    // only when the execution is recent and not STOPPED.
    if(!lastExecution.getCreateTime().isBefore(weekAgo) &&
    (executionHasStatus(lastExecution, BatchStatus.STOPPED) || jobService.hangedInRunningState(lastExecution))) {
      restart(job, jobName, instance, lastExecution, jobService, result);
    }
  }

   public RevisionResult restartStoppedAndHungPreparationJobs() {
    RevisionResult result = new RevisionResult();
     // The only difference from HungPreparationJobsOneShotResumer lies in the STOPPED case of
     // reviseLastExecution.
     reviseJobs(this.preparationJob, result);
    log.info("Stopped or hung preparation jobs: restarted {}, failed to restart {}.", result.getRestartedExecutionsSize(), result.getFailedRestartExecutionsSize());
    return result;
  }


}
