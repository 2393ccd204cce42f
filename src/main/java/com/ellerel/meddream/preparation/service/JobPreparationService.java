/*
 * Runs preparation as a Spring Batch job, and is active whenever the jms-preliminary-preparation
 * profile is off. Every prepare call uses the factory to turn the instance id and optional log
 * file name into job parameters. It then launches the injected preparationJob through the job
 * service and returns the execution id. Restarts reuse the same job, either for one given
 * execution id or for the last execution of a job instance with rescheduling disabled.
 */
package com.ellerel.meddream.preparation.service;

import com.ellerel.meddream.cache.configuration.PacsGatewayProperties;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.SoapAcceptanceValidator;
import com.ellerel.meddream.preparation.job.PreparationJobFactory;
import com.ellerel.meddream.service.job.JobService;

import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("!jms-preliminary-preparation")
public class JobPreparationService extends AbstractPreparationService {

    public static final String PREPARATION_FILE_NAME = "preparation.log";
    private static final Logger log = LoggerFactory.getLogger(JobPreparationService.class);

    private final JobService jobService;
    private final PreparationJobFactory preparationJobFactory;
    private final Job preparationJob;

    public JobPreparationService(JobService jobService, PreparationJobFactory preparationJobFactory,
        @Qualifier("preparationJob") Job preparationJob,
        PacsGatewayProperties pacsGatewayProperties, SoapAcceptanceValidator soapAcceptanceValidator) {
        super(pacsGatewayProperties, soapAcceptanceValidator);
        this.jobService = jobService;
        this.preparationJobFactory = preparationJobFactory;
        this.preparationJob = preparationJob;
    }

    @Override
    protected String getFLogFileName() {
        // Event-driven preparations log to preparation.log, while direct prepare(instanceId) calls
        // pass a null log file name.
        return PREPARATION_FILE_NAME;
    }

    @Override
    public Long prepare(InstanceId instanceId) throws Exception {
        return runPreparationJob(instanceId, null);
    }

    @Override
    public Long prepare(InstanceId instanceId, String logFileName) throws Exception {
        return runPreparationJob(instanceId, logFileName);
    }

    private Long runPreparationJob(InstanceId instanceId, String logFileName) throws Exception {
        log.debug("Preparing instance [{}]", instanceId);
        JobParameters jobParameters = preparationJobFactory.createJobParameters(instanceId, logFileName);
        // The job service decides how the restartable job is launched; the returned id is what a
        // caller may later pass to restartPreparationJob.
        return jobService.runRestartableJob(preparationJob, jobParameters);
    }

    @Override
    public void restartPreparationJob(Long jobExecutionId) throws Exception {
        // A null parameter transformer restarts with the original job parameters unchanged.
        jobService.restartJob(preparationJob, jobExecutionId, null);
    }

    @Override
    public void restartPreparationJobByInstanceOnce(Long jobInstanceId) throws Exception {
        // Only the last execution of the instance is restarted, so earlier failed executions are
        // not retried.
        JobExecution lastJobExecution = jobService.getLastJobExecution(jobInstanceId);
        // The flag is added as non-identifying (the false argument), so the parameters still
        // identify the same job instance and the restart continues it instead of creating a new
        // one. Per the interface contract, a further failure of this run is then not restarted
        // again.
        UnaryOperator<JobParameters> disableRescheduling = jobParameters -> new JobParametersBuilder(jobParameters)
            .addString(PreparationJobFactory.DISABLE_RESCHEDULING_PARAM, String.valueOf(Boolean.TRUE), false).toJobParameters();
        jobService.restartJob(preparationJob, lastJobExecution.getId(), disableRescheduling);
    }
}
