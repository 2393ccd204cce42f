/*
 * Defines the Spring Batch job that prepares one DICOM instance for the content cache, the
 * parameters that identify it, and the retry handling for failed runs. createJobParameters writes
 * the study, series, instance and storage ids plus optional flags under the private key constants.
 * The step's AddFilesToDicomCacheTasklet reads them back by the same keys, caches structures, and
 * then, unless the run is structure-only, caches the DICOM file through its abstract base. After a
 * failed run, FailedPreparationJobReschedule schedules a Quartz RestartPrepareFilesJob, and
 * RestartAttemptIncrementer counts attempts in restartedTimes.
 */
package com.ellerel.meddream.preparation.job;

import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.model.SavedInstanceId;
import com.ellerel.meddream.content.service.ContentCache;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.preparation.service.RestartPrepareFilesJob;
import com.ellerel.meddream.service.job.CompletedJobsDeferredRemover;
import com.ellerel.meddream.util.Asserts;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobInterruptedException;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersIncrementer;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;

@Service
public class PreparationJobFactory {
  private static final Logger log = LoggerFactory.getLogger(PreparationJobFactory.class);
  public static final String LOG_FILENAME_PARAM = "logFileName";
  public static final String PREPARATION_ALGORITHM_VERSION_PARAM = "preparationAlgorithmVersion";
  public static final String DISABLE_RESCHEDULING_PARAM = "disableRescheduling";
  /**
   * Stored as an identifying parameter, so runs with a different algorithm version belong to
   * different job instances.
   */
  public static final Long CURRENT_PREPARATION_ALGORITHM_VERSION = 1L;
  public static final String PREPARATION_JOB = "Preparation";
  private static final String STUDY_UID_PARAM = "studyUid";
  private static final String SERIES_UID_PARAM = "seriesUid";
  private static final String INSTANCE_UID_PARAM = "instanceUid";
  private static final String STORAGE_ID_PARAM = "storageId";
  private static final String DICOM_FILE_PARAM = "dicomFile";
  private static final String REFRESH_STUDY_STRUCTURE_ONLY_PARAM = "refreshStudyStructureOnly";

  private final SchedulerFactoryBean schedulerFactoryBean;
  private final JobRepository jobRepository;
  private final PlatformTransactionManager transactionManager;
  private final CompletedJobsDeferredRemover completedJobsDeferredRemover;
  private final CachePreparationProperties cachePreparationProperties;
  private final ContentCache contentCache;

  /**
   * Injected from configuration after construction, replacing the initializer; the setter can
   * change it afterwards. It is multiplied by the attempt number to give the restart delay.
   */
  @Value("${com.ellerel.preparation.failedJobRestartIntervalSeconds}")
  private long failedJobRestartIntervalSeconds = 1;

  @Value("${com.ellerel.preparation.maxRetriesOnFail}")
  private long maxRetriesOnFail;

  public PreparationJobFactory(SchedulerFactoryBean schedulerFactoryBean,
       JobRepository jobRepository,
       PlatformTransactionManager transactionManager,
       CompletedJobsDeferredRemover completedJobsDeferredRemover,
       CachePreparationProperties cachePreparationProperties,
       ContentCache contentCache) {
    this.schedulerFactoryBean = schedulerFactoryBean;
    this.jobRepository = jobRepository;
    this.transactionManager = transactionManager;
    this.completedJobsDeferredRemover = completedJobsDeferredRemover;
    this.cachePreparationProperties = cachePreparationProperties;
    this.contentCache = contentCache;
  }

  public Job createPreparationJob() {
      StepBuilder stepBuilder = new StepBuilder("preparationStep", this.jobRepository);
      JobBuilder jobBuilder = new JobBuilder(PREPARATION_JOB, this.jobRepository);
      return jobBuilder
              .incrementer(new RestartAttemptIncrementer())
              .listener(new FailedPreparationJobReschedule())
              .listener(this.completedJobsDeferredRemover)
              .flow(stepBuilder.allowStartIfComplete(true)
                      .tasklet(new AddFilesToDicomCacheTasklet(contentCache), transactionManager).build())
              .end().build();
  }

  /**
   * Copies every parameter and adds one to restartedTimes when present, keeping it non-identifying
   * so the incremented parameters still map to the same job instance; without restartedTimes the
   * copy is returned unchanged. For example, restartedTimes 2 becomes 3.
   */
  private static class RestartAttemptIncrementer implements JobParametersIncrementer {
    public JobParameters getNext(JobParameters parameters) {
      Map<String, JobParameter<?>> incrementedParameters = new HashMap<>(parameters.getParameters());
      Long restartedTimes = parameters.getLong("restartedTimes");
      if (restartedTimes != null) {
        incrementedParameters.put("restartedTimes",
                new JobParameter<>(restartedTimes + 1, Long.class, false));
      }
      return new JobParameters(incrementedParameters);
    }
  }

  public class FailedPreparationJobReschedule implements JobExecutionListener {
    public static final String JOB_EXECUTION_ID_PARAM = "jobExecutionId";

    /**
     * Runs after each execution whatever its status; the empty-parameter guard skips executions
     * started without parameters.
     */
    public void afterJob(JobExecution jobExecution) {
      JobParameters failedJobParameters = jobExecution.getJobParameters();
      if(failedJobParameters.isEmpty()) {
        return;
      }
      // Relies on restartedTimes being present, which createJobParameters ensures by setting it to
      // 0 for every new job.
      long restartedTimes = failedJobParameters.getLong("restartedTimes");
      String disableRescheduling = failedJobParameters.getString(DISABLE_RESCHEDULING_PARAM);
      // Rescheduling needs a FAILED status, no disableRescheduling flag set to true, and fewer
      // earlier restarts than maxRetriesOnFail. With maxRetriesOnFail 3, restartedTimes 0, 1 and 2
      // schedule attempts 1, 2 and 3; at 3 nothing is scheduled.
      if(!Boolean.parseBoolean(disableRescheduling) && jobExecution.getStatus() == BatchStatus.FAILED && restartedTimes < maxRetriesOnFail) {
        long restartAttempt = restartedTimes + 1;
        String jobName = jobExecution.getJobInstance().getJobName();
        log.info("Schedule failed job:{} execution id:{} restart for attempt: {}", jobName, jobExecution.getId(), restartAttempt);
        JobDataMap quartzFutureJobParams = new JobDataMap();
        // Only the failed execution id is handed to the Quartz job, through this data map.
        quartzFutureJobParams.put(JOB_EXECUTION_ID_PARAM, jobExecution.getId());
        Scheduler scheduler = schedulerFactoryBean.getScheduler();
        String jobInstanceId = jobExecution.getJobInstance().getId().toString();
        // Both keys use the job instance id as their name, so each instance has at most one Quartz
        // job and trigger. The first failure schedules a new job, and later failures replace the
        // trigger of the existing one.
        JobKey jobKey = new JobKey(jobInstanceId, PREPARATION_JOB);
        TriggerKey triggerKey = new TriggerKey(jobInstanceId, jobName);
        try {
          JobDetail job = scheduler.getJobDetail(jobKey);
          if(job == null) {
            job = org.quartz.JobBuilder.newJob(RestartPrepareFilesJob.class)
                    .withIdentity(jobKey)
                    .usingJobData(quartzFutureJobParams).build();
            Trigger trigger = createFailedJobRestartTrigger(restartAttempt, job, triggerKey, quartzFutureJobParams);
            scheduler.scheduleJob(job, trigger);
          } else {
            Trigger trigger = createFailedJobRestartTrigger(restartAttempt, job, triggerKey, quartzFutureJobParams);
            scheduler.rescheduleJob(triggerKey, trigger);
          }
        } catch (Exception e) {
          log.error("Failed to schedule job restart: " + jobName, e);
        }
      }
    }

    private Trigger createFailedJobRestartTrigger(long restartAttempt, JobDetail job, TriggerKey triggerKey, JobDataMap params) {
      // The delay grows linearly with the attempt: with an interval of 10 seconds, attempt 1
      // starts 10 seconds from now and attempt 3 starts 30 seconds from now.
      Instant restartAt = Instant.now().plusSeconds(failedJobRestartIntervalSeconds * restartAttempt);
      return TriggerBuilder.newTrigger().withIdentity(triggerKey).usingJobData(params)
              .startAt(Date.from(restartAt))
              .forJob(job)
              .build();
    }
  }

  /**
   * Step tasklet for a full preparation: it caches structures first, then delegates to the base
   * class for the DICOM file unless the run is structure-only.
   */
  public class AddFilesToDicomCacheTasklet extends AbstractAddFilesToDicomCacheTasklet {

    public AddFilesToDicomCacheTasklet(ContentCache contentCache) {
      super(contentCache);
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
      Map<String, Object> jobParameters = chunkContext.getStepContext().getJobParameters();
      String studyUid = (String) jobParameters.get(STUDY_UID_PARAM);
      String seriesUid = (String) jobParameters.get(SERIES_UID_PARAM);
      String instanceUid = (String) jobParameters.get(INSTANCE_UID_PARAM);
      String storageId = (String) jobParameters.get(STORAGE_ID_PARAM);
      // The flag is stored as a string. When it is absent, as for an InstanceId that is not a
      // SavedInstanceId, parseBoolean gives false and the full path runs.
      boolean refreshStudyStructureOnly = Boolean.parseBoolean((String) jobParameters.get(REFRESH_STUDY_STRUCTURE_ONLY_PARAM));

      // Checked before any caching call; the JobInterruptedException passed here describes the
      // stop when preparation is disabled.
      Asserts.isTrue(cachePreparationProperties.isEnabled(),
              new JobInterruptedException("Preparation Job is stopped as preparation is disabled."));

      contentCache.cacheStructures(studyUid, seriesUid, instanceUid, storageId, refreshStudyStructureOnly);

      if (!refreshStudyStructureOnly) {
        super.execute(contribution, chunkContext);
      }
      return RepeatStatus.FINISHED;
    }
  }

  /**
   * Caches one DICOM file from the job parameters and turns every failure into a RuntimeException
   * carrying the full parameter map. That exception fails the step and so the execution, which is
   * the case FailedPreparationJobReschedule acts on.
   */
  public abstract class AbstractAddFilesToDicomCacheTasklet implements Tasklet {
    ContentCache contentCache;

    protected AbstractAddFilesToDicomCacheTasklet(ContentCache contentCache) {
      this.contentCache = contentCache;
    }

    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
      Map<String, Object> jobParameters = chunkContext.getStepContext().getJobParameters();

      try {
        String studyUid = (String) jobParameters.get(STUDY_UID_PARAM);
        String seriesUid = (String) jobParameters.get(SERIES_UID_PARAM);
        String instanceUid = (String) jobParameters.get(INSTANCE_UID_PARAM);
        String storageId = (String) jobParameters.get(STORAGE_ID_PARAM);
        // dicomFile is set only when the SavedInstanceId had a file, so this can be null.
        String dcmFile = (String) jobParameters.get(DICOM_FILE_PARAM);

        contentCache.cacheDicom(studyUid, seriesUid, instanceUid, storageId, dcmFile);
      } catch (InterruptedException e) {
        // Restores the interrupt flag before wrapping, so code further up the thread can still see
        // the interruption.
        Thread.currentThread().interrupt();
        throw new RuntimeException("Failed to add files to dicom cache for: " + jobParameters, e);
      } catch (Exception e) {
        throw new RuntimeException("Failed to add files to dicom cache for: " + jobParameters, e);
      }

      return RepeatStatus.FINISHED;
    }
  }

  /**
   * Builds the parameters for one instance. restartedTimes starts at 0 and is the only
   * non-identifying entry, so retries keep the same job instance. The ids, algorithm version,
   * refresh flag, file path and log name identify it.
   */
  public JobParameters createJobParameters(InstanceId instanceId, String logFileName) {
    Map<String, JobParameter<?>> parameters = new HashMap<>();
    parameters.put(PREPARATION_ALGORITHM_VERSION_PARAM, new JobParameter(CURRENT_PREPARATION_ALGORITHM_VERSION, Long.class));
    parameters.put("restartedTimes", new JobParameter(0L, Long.class, false));
    parameters.put(STUDY_UID_PARAM, new JobParameter(instanceId.getStudyUid(), String.class));
    parameters.put(SERIES_UID_PARAM, new JobParameter(instanceId.getSeriesUid(), String.class));
    parameters.put(INSTANCE_UID_PARAM, new JobParameter(instanceId.getInstanceUid(), String.class));
    parameters.put(STORAGE_ID_PARAM, new JobParameter(instanceId.getStorageId(), String.class));
    // Only a SavedInstanceId adds the refresh flag, written as the string true or false that the
    // tasklet parses, plus the absolute file path when it has a file.
    if (instanceId instanceof SavedInstanceId) {
      SavedInstanceId savedInstanceId = (SavedInstanceId) instanceId;
      parameters.put(REFRESH_STUDY_STRUCTURE_ONLY_PARAM, new JobParameter(Boolean.toString(savedInstanceId.isRefreshStudyStructureOnly()), String.class));
      if (savedInstanceId.getFile() != null) {
        parameters.put(DICOM_FILE_PARAM, new JobParameter(savedInstanceId.getFile().getAbsolutePath(), String.class));
      }
    }
    // An empty or null log file name leaves the parameter out.
    if(StringUtils.isNotEmpty(logFileName)) {
      parameters.put(LOG_FILENAME_PARAM, new JobParameter(logFileName, String.class));
    }
    return new JobParameters(parameters);
  }

  public void setFailedJobRestartIntervalSeconds(long failedJobRestartIntervalSeconds) {
    this.failedJobRestartIntervalSeconds = failedJobRestartIntervalSeconds;
  }

  public long getMaxRetriesOnFail() {
    return this.maxRetriesOnFail;
  }
}
