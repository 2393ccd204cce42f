/*
 * Base for job factories: a subclass turns preferences of type T into a Job in createJob, and can
 * use createSimpleJob to wrap one Tasklet into a single-step SimpleJob. The repository and
 * transaction manager given at construction are shared by every job and step built here.
 */
package com.ellerel.meddream.service.job;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.job.SimpleJob;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.transaction.PlatformTransactionManager;

public abstract class AbstractJob<T> {
	private final JobRepository jobRepository;
	private final PlatformTransactionManager transactionManager;

	/**
	 * @param job         Name of the job.
	 * @param preferences Preferences the job is created from.
	 * @return Job object
	 */
	public abstract Job createJob(String job, T preferences);

	protected AbstractJob(JobRepository jobRepository,
						  PlatformTransactionManager transactionManager) {
		this.jobRepository = jobRepository;
		this.transactionManager = transactionManager;
	}

	protected SimpleJob createSimpleJob(String name, Tasklet tasklet) {
		SimpleJob simpleJob = new SimpleJob(name);
		simpleJob.setJobRepository(jobRepository);
		simpleJob.addStep(createTaskletStep(name, tasklet));
		return simpleJob;
	}

	protected TaskletStep createTaskletStep(String jobName, Tasklet tasklet) {
		// The step name is the job name plus "Tasklet", so a job "export" gets a step
		// "exportTasklet".
		TaskletStep taskletStep = new TaskletStep(jobName + "Tasklet");
		taskletStep.setTasklet(tasklet);
		taskletStep.setJobRepository(jobRepository);
		taskletStep.setTransactionManager(transactionManager);
		return taskletStep;
	}
}
