/*
 * Listens to job executions and, for each one that ends COMPLETED, schedules a check after the
 * configured delay that removes the job instance through JobsRemover only if the stored status is
 * still COMPLETED. The bean exists only when datasource.batch.url is configured. beforeJob does
 * nothing; afterJob schedules on the caller's thread, while the check itself runs later on the
 * shared single-thread executor.
 */
package com.ellerel.meddream.service.job;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Checks if job is actually completed after a configurable interval
 */
@Slf4j
@Component
@ConditionalOnProperty(prefix = "datasource.batch", name = {"url"})
public class CompletedJobsDeferredRemover implements JobExecutionListener, DisposableBean {
	private final JobsRemover jobsRemover;
	private final JobExplorer jobExplorer;

	// Delay in seconds before the re-check; zero or a negative value turns off the timed removal,
	// and afterJob then only logs.
	@Value("${com.ellerel.preparation.scheduleJobRemovalInSeconds}")
	private long scheduleJobRemovalInSeconds = 0;

	// A single thread runs the delayed removals one at a time in order of due time. It is shut
	// down when the bean is destroyed.
	private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

	public CompletedJobsDeferredRemover(JobsRemover jobsRemover, JobExplorer jobExplorer) {
		this.jobsRemover = jobsRemover;
		this.jobExplorer = jobExplorer;
	}

	@Override
	public void destroy() {
		// shutdownNow drops removals still waiting, so instances not yet due when the bean is
		// destroyed are left in place.
		scheduledExecutor.shutdownNow();
	}

	@Override
	public void beforeJob(JobExecution jobExecution) {
		// Do nothing
	}

	@Override
	public void afterJob(JobExecution jobExecution) {
		if (jobExecution.getStatus() == BatchStatus.COMPLETED) {
			JobInstance jobInstance = jobExecution.getJobInstance();
			if (scheduleJobRemovalInSeconds > 0) {
				log.info("Execution id={} (job '{}', instance id={}) completed and will be removed in {} seconds.",
						jobExecution.getId(), jobInstance.getJobName(), jobInstance.getId(),
						scheduleJobRemovalInSeconds);

				scheduledExecutor.schedule(() -> {
					// The status is read again from the job store, because the captured execution
					// object keeps the status it had when the job ended and would not show a later
					// change.
					BatchStatus statusNow = jobExplorer.getJobExecution(jobExecution.getId()).getStatus();
					if (statusNow == BatchStatus.COMPLETED) {
						jobsRemover.remove(jobInstance);
					} else {
						log.warn("Execution id={} (job '{}', instance id={}) was not removed as its status changed to {} in the background",
								jobExecution.getId(), jobInstance.getJobName(), jobInstance.getId(), statusNow);
					}
				}, scheduleJobRemovalInSeconds, TimeUnit.SECONDS);
			} else {
				log.info("Execution id={} (job '{}', instance id={}) completed and will be removed on schedule.",
						jobExecution.getId(), jobInstance.getJobName(), jobInstance.getId());
			}
		}
	}
}
