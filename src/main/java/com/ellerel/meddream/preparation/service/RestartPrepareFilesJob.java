/*
 * Quartz job that restarts one failed preparation job execution through the injected preparation
 * service, reading its id from the merged job data map. Any failure is rethrown as a
 * JobExecutionException for Quartz to handle.
 */
package com.ellerel.meddream.preparation.service;

import com.ellerel.meddream.preparation.job.PreparationJobFactory;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz stores the job data map back after each run and never runs two executions of the same job
 * detail at once.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class RestartPrepareFilesJob implements Job {

    @Autowired
    private PreparationService preparationService;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap jobDataMap = context.getMergedJobDataMap();
        Long jobExecutionId = jobDataMap.getLongValue(PreparationJobFactory.FailedPreparationJobReschedule.JOB_EXECUTION_ID_PARAM);
        try {
            preparationService.restartPreparationJob(jobExecutionId);
        } catch (Exception e) {
            throw new JobExecutionException(e);
        }
    }
}
