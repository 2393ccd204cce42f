/*
 * Launches, restarts and inspects Spring Batch jobs: runs go through the JobLauncher, lookups
 * through the JobExplorer and status changes through the JobRepository, while counts and id lists
 * come from SQL on the BATCH_JOB_EXECUTION and BATCH_JOB_INSTANCE tables. runRestartableJob is the
 * common launch path, also used by restartJob. Several methods compare against the application
 * start time, read from a system property that must hold an ISO local date-time. The bean exists
 * only when datasource.batch.url is configured.
 */
package com.ellerel.meddream.service.job;

import com.ellerel.meddream.Constants;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersIncrementer;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@ConditionalOnProperty(prefix = "datasource.batch", name = {"url"})
public class JobService {

	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;
	private final JobRepository jobRepository;
	private final NamedParameterJdbcTemplate jdbcTemplate;

	public JobService(JobLauncher jobLauncher,
					  JobExplorer jobExplorer,
					  JobRepository jobRepository,
					  NamedParameterJdbcTemplate jdbcTemplate) {
		this.jobLauncher = jobLauncher;
		this.jobExplorer = jobExplorer;
		this.jobRepository = jobRepository;
		this.jdbcTemplate = jdbcTemplate;
	}

	// Returns null when no execution has the given id.
	public JobInstance getJobInstance(Long jobExecutionId) {
		JobInstance ret = null;
		JobExecution jobExecution = jobExplorer.getJobExecution(jobExecutionId);
		if (jobExecution != null) {
			ret = jobExecution.getJobInstance();
		}
		return ret;
	}

	// Launches the job for the given parameters and returns the id of the resulting execution.
	// With no earlier execution for the same job name and parameters it simply launches; otherwise
	// it first clears leftover running state, turns an already-completed instance into a new
	// instance, and returns the last execution id when one is still running.
	public Long runRestartableJob(Job job, JobParameters jobParameters)
			throws JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException,
			JobParametersInvalidException {
		JobExecution lastExecution = jobRepository.getLastJobExecution(job.getName(), jobParameters);

		if (lastExecution != null) {
			JobInstance jobInstance = lastExecution.getJobInstance();
			List<JobExecution> jobExecutions = jobExplorer.getJobExecutions(jobInstance);

			// Steps left UNKNOWN become STOPPED and terminate-only, and executions from before
			// startup still marked running become FAILED, since Spring Batch will not restart from
			// an UNKNOWN step and refuses a launch while an execution of the instance is running.
			stopLastExecutionHangedSteps(lastExecution);
			stopHangedExecutions(jobExecutions);

			try {
				return jobLauncher.run(job, jobParameters).getId();

			} catch (JobInstanceAlreadyCompleteException e) {
				log.debug("Force to restart completed job instance: {}, because of: {}", jobInstance, e.getMessage());
				return restartAsNewJobInstance(job, jobParameters, jobInstance);

			} catch (JobExecutionAlreadyRunningException e) {
				log.debug("Ignoring an already running job instance {}", jobInstance, e);
				// The running execution is reused, so callers get its id instead of an error.
				return lastExecution.getId();
			}
		} else {
			return jobLauncher.run(job, jobParameters).getId();
		}
	}

	// Fails with NullPointerException for an unknown instance id and with IllegalStateException
	// for an instance that has no executions.
	public JobExecution getLastJobExecution(Long jobInstanceId) {
		JobInstance jobInstance = jobExplorer.getJobInstance(jobInstanceId);
		Objects.requireNonNull(jobInstance, "Cannot find job instance by id: " + jobInstanceId);
		List<JobExecution> jobExecutions = jobExplorer.getJobExecutions(jobInstance);
		if (!jobExecutions.isEmpty()) {
			// getJobExecutions() returns executions from most recent to oldest
			return jobExecutions.get(0);
		} else {
			throw new IllegalStateException("No executions found in job instance: " + jobInstance);
		}
	}

	private void stopHangedExecutions(List<JobExecution> jobExecutions) {
		for (JobExecution jobExecution : jobExecutions) {
			if (hangedInRunningState(jobExecution)) {
				setRunningJobAsFailed(jobExecution);
			}
		}
	}

	private void stopLastExecutionHangedSteps(JobExecution lastExecution) {
		for (StepExecution stepExecution : lastExecution.getStepExecutions()) {
			if (stepExecution.getStatus() == BatchStatus.UNKNOWN) {
				stepExecution.setStatus(BatchStatus.STOPPED);
				stepExecution.setTerminateOnly();
				jobRepository.update(stepExecution);
			}
		}
	}

	// Gives a completed instance a fresh run by adding two identifying parameters, the old
	// instance id and the current time in milliseconds, which makes the launcher create a new
	// instance; restartedTimes is non-identifying, so it does not affect that identity. For
	// example {file=a} for instance 5 becomes {file=a, restartCompletedJob=5, restartedAt=<now>,
	// restartedTimes=0}.
	private Long restartAsNewJobInstance(Job job, JobParameters jobParameters,
										 JobInstance jobInstance)
			throws JobExecutionAlreadyRunningException,
			JobRestartException,
			JobInstanceAlreadyCompleteException,
			JobParametersInvalidException {
		Map<String, JobParameter<?>> newJobParameters = new HashMap<>(jobParameters.getParameters());
		newJobParameters.put("restartCompletedJob", new JobParameter<>(jobInstance.getInstanceId(), Long.class));
		newJobParameters.put("restartedAt", new JobParameter<>(System.currentTimeMillis(), Long.class));
		newJobParameters.put("restartedTimes", new JobParameter<>(0L, Long.class, false));
		JobExecution restartedJobExecution = jobLauncher.run(job,
				new JobParameters(Collections.unmodifiableMap(newJobParameters)));
		log.info("{} is already completed and will be restarted as new job instance: {}",
				jobInstance, restartedJobExecution.getJobInstance());
		return restartedJobExecution.getId();
	}

	// True for an execution still STARTING or STARTED that was created before the application
	// started. With startup at 10:00, a STARTED execution created at 09:55 counts as hung, while
	// one created at 10:05 does not.
	public boolean hangedInRunningState(JobExecution lastExecution) {
		LocalDateTime applicationStartTime =
				LocalDateTime.parse(System.getProperty(Constants.APPLICATION_STARTUP_TIME));
		return ((lastExecution.getStatus() == BatchStatus.STARTING
				|| lastExecution.getStatus() == BatchStatus.STARTED)
				&&
				lastExecution.getCreateTime().isBefore(applicationStartTime));
	}

	// Sets the end time, FAILED status and FAILED exit status on the execution and on each step
	// still running, saving the steps before the execution itself; steps already finished keep
	// their status.
	public void setRunningJobAsFailed(JobExecution lastExecution) {
		lastExecution.setEndTime(LocalDateTime.now());
		lastExecution.setStatus(BatchStatus.FAILED);
		lastExecution.setExitStatus(ExitStatus.FAILED);

		for (StepExecution se : lastExecution.getStepExecutions()) {
			if (se.getStatus().isRunning()) {
				se.setEndTime(LocalDateTime.now());
				se.setStatus(BatchStatus.FAILED);
				se.setExitStatus(ExitStatus.FAILED);

				jobRepository.update(se);
			}
		}

		jobRepository.update(lastExecution);
	}

	// Builds new parameters from those of the given execution, first through the job's incrementer
	// if it has one, then through the optional configurator, and launches them through
	// runRestartableJob. An incrementer that changes identifying parameters therefore leads to a
	// new instance rather than a restart. An unknown execution id raises JobRestartException.
	public Long restartJob(Job job, Long jobExecutionId, UnaryOperator<JobParameters> configurator)
			throws JobInstanceAlreadyCompleteException, JobRestartException,
			JobParametersInvalidException, JobExecutionAlreadyRunningException {
		JobExecution jobExecution = jobExplorer.getJobExecution(jobExecutionId);
		if (jobExecution != null) {
			JobParameters parameters = jobExecution.getJobParameters();
			JobParametersIncrementer incrementer = job.getJobParametersIncrementer();
			if (incrementer != null) {
				parameters = incrementer.getNext(parameters);
			}

			if (configurator != null) {
				parameters = configurator.apply(parameters);
			}
			return runRestartableJob(job, parameters);
		} else {
			throw new JobRestartException("Cannot find job execution by id: " + jobExecutionId);
		}
	}

	// Counts the instances of the job whose latest execution is STARTING.
	public int getNumberOfFirstTimeExecutedStartingJobs(String jobName) {
		return getLatestJobsExecutionsIdsOfStatus(jobName, BatchStatus.STARTING.toString()).size();
	}

	public List<Long> getFailedJobsExecutionsIds(String jobName) {
		return getLatestJobsExecutionsIdsOfStatus(jobName, BatchStatus.FAILED.toString());
	}

	// Counts distinct instances of the job with at least one STARTED execution that began after
	// application startup; the group by makes an instance with two such executions count once.
	public long getNumberOfRunningJobs(String jobName) {
		String query =
				"select count(*) from (" +
						"select BATCH_JOB_EXECUTION.JOB_INSTANCE_ID from BATCH_JOB_EXECUTION " +
						"INNER JOIN BATCH_JOB_INSTANCE " +
						"ON BATCH_JOB_EXECUTION.JOB_INSTANCE_ID = BATCH_JOB_INSTANCE.JOB_INSTANCE_ID " +
						"and BATCH_JOB_INSTANCE.JOB_NAME = :jobName " +
						"where BATCH_JOB_EXECUTION.STATUS = 'STARTED' " +
						"and BATCH_JOB_EXECUTION.START_TIME > :applicationStartedAt " +
						"group by BATCH_JOB_EXECUTION.JOB_INSTANCE_ID" +
						") as RunningJobs";

		MapSqlParameterSource params = new MapSqlParameterSource("jobName", jobName);
		params.addValue("applicationStartedAt",
				Timestamp.valueOf(LocalDateTime.parse(System.getProperty(Constants.APPLICATION_STARTUP_TIME))));

		return jdbcTemplate.queryForObject(query, params, Long.class);
	}

	// Looks up the executions in parallel; toList keeps the order of the given ids.
	public List<JobExecution> getJobsExecutions(List<Long> executionIds) {
		return executionIds.parallelStream()
				.map(jobExplorer::getJobExecution)
				.toList();
	}

	public int countStoppedJobsExecutions(String jobName) {
		return getLatestJobsExecutionsIdsOfStatus(jobName, BatchStatus.STOPPED.toString()).size();
	}

	// The inner query takes the highest execution id per instance of the job, and the outer filter
	// keeps those with the given status. For example, an instance with execution 10 FAILED and 12
	// COMPLETED yields nothing for FAILED, because 12 is its latest.
	public List<Long> getLatestJobsExecutionsIdsOfStatus(String jobName, String status) {
		String query =
				"select BATCH_JOB_EXECUTION.JOB_EXECUTION_ID from BATCH_JOB_EXECUTION, (" +
						"select MAX(BATCH_JOB_EXECUTION.JOB_EXECUTION_ID) as JOB_EXECUTION_ID from BATCH_JOB_EXECUTION " +
						"INNER JOIN BATCH_JOB_INSTANCE " +
						"ON BATCH_JOB_EXECUTION.JOB_INSTANCE_ID = BATCH_JOB_INSTANCE.JOB_INSTANCE_ID " +
						"and BATCH_JOB_INSTANCE.JOB_NAME = :jobName " +
						"group by BATCH_JOB_EXECUTION.JOB_INSTANCE_ID" +
						") as Latest " +
						"where BATCH_JOB_EXECUTION.JOB_EXECUTION_ID = Latest.JOB_EXECUTION_ID and " +
						"BATCH_JOB_EXECUTION.STATUS = :status";

		MapSqlParameterSource params = new MapSqlParameterSource("jobName", jobName);
		params.addValue("status", status);
		return jdbcTemplate.queryForList(query, params, Long.class);
	}

}
