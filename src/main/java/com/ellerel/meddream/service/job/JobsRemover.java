/*
 * Deletes one Spring Batch job instance and every metadata row tied to it, using plain SQL through
 * a named-parameter JDBC template. The public method first reads the instance's job executions and
 * their step executions from the JobExplorer and collects their IDs. It then deletes child rows
 * before the rows they reference: step contexts, step executions, job contexts, job params, job
 * executions and finally the instance. Each delete logs its affected row count.
 */
package com.ellerel.meddream.service.job;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.Entity;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Registered as a bean only when the datasource.batch.url property is set, so callers must
 * tolerate its absence.
 */
@Slf4j
@Service
@ConditionalOnProperty(prefix = "datasource.batch", name = "url")
public class JobsRemover {

    /**
     * {@code :stepIds} is expanded to the collection of all the step execution IDs.
     */
    private static final String SQL_DELETE_STEP_EXECUTION_CONTEXT =
            "DELETE FROM BATCH_STEP_EXECUTION_CONTEXT WHERE STEP_EXECUTION_ID IN (:stepIds)";
    /**
     * Shares the :stepIds parameter with the context delete and must run after it, because context
     * rows reference step executions.
     */
    private static final String SQL_DELETE_STEP_EXECUTION =
            "DELETE FROM BATCH_STEP_EXECUTION WHERE STEP_EXECUTION_ID IN (:stepIds)";

    /**
     * {@code :executionsIds} is expanded to the collection of all the job execution IDs.
     */
    private static final String SQL_DELETE_JOB_EXECUTION_CONTEXT =
            "DELETE FROM BATCH_JOB_EXECUTION_CONTEXT WHERE JOB_EXECUTION_ID IN (:executionsIds)";
    private static final String SQL_DELETE_JOB_EXECUTION_PARAMS =
            "DELETE FROM BATCH_JOB_EXECUTION_PARAMS WHERE JOB_EXECUTION_ID IN (:executionsIds)";
    private static final String SQL_DELETE_JOB_EXECUTION =
            "DELETE FROM BATCH_JOB_EXECUTION WHERE JOB_EXECUTION_ID IN (:executionsIds)";
    /**
     * Runs last with a single ID, since job execution rows reference the instance.
     */
    private static final String SQL_DELETE_JOB_INSTANCE =
            "DELETE FROM BATCH_JOB_INSTANCE WHERE JOB_INSTANCE_ID = :instanceId";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Read before any delete, while the execution and step rows still exist.
     */
    private final JobExplorer jobExplorer;

    /**
     * Constructor.
     *
     * @param jdbcTemplate  spring JDBC template
     * @param jobExplorer   job explorer
     */
    public JobsRemover(NamedParameterJdbcTemplate jdbcTemplate, JobExplorer jobExplorer) {
        this.jdbcTemplate = jdbcTemplate;
        this.jobExplorer = jobExplorer;
    }

    /**
     * Remove spring batch job along with all its executions.
     *
     * @param jobInstance   job instance involved
     */
    public void remove(JobInstance jobInstance) {
        String jobName = jobInstance.getJobName();
        long instanceId = jobInstance.getInstanceId();
        log.debug("Removing job {} instance id={} with all its executions", jobName, instanceId);

        List<JobExecution> jobExecutions = jobExplorer.getJobExecutions(jobInstance);
        // Gathers the steps of every execution of the instance, not only the latest one.
        Set<StepExecution> stepExecutions = new HashSet<>();
        jobExecutions.forEach(jobExecution -> stepExecutions.addAll(jobExecution.getStepExecutions()));

        // IDs are collected into sets, so each ID is bound once; two executions with three steps
        // each give six step IDs.
        Set<Long> stepIds = stepExecutions.stream().map(Entity::getId).collect(Collectors.toSet());
        Set<Long> executionsIds = jobExecutions.stream().map(Entity::getId).collect(Collectors.toSet());
        int removedRows;

        // Delete step executions (step execution context first)
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("stepIds", stepIds);

        // An empty collection would expand to IN (), which most databases reject, so the query is
        // skipped and zero is logged instead.
        removedRows = stepIds.isEmpty() ? 0 : jdbcTemplate.update(SQL_DELETE_STEP_EXECUTION_CONTEXT, parameters);
        log.debug("Removed {} step execution contexts of job {} instance id={}.", removedRows, jobName, instanceId);

        removedRows = stepIds.isEmpty() ? 0 : jdbcTemplate.update(SQL_DELETE_STEP_EXECUTION, parameters);
        log.debug("Removed {} step executions of job {} instance id={}.", removedRows, jobName, instanceId);

        // Delete job executions (job execution context, job execution params then job execution, in that order)
        parameters = new MapSqlParameterSource();
        // A fresh parameter source is used so that the job execution statements bind only
        // :executionsIds.
        parameters.addValue("executionsIds", executionsIds);

        // Context and params rows reference the job execution, so both are removed before the
        // execution rows.
        removedRows = jdbcTemplate.update(SQL_DELETE_JOB_EXECUTION_CONTEXT, parameters);
        log.debug("Removed {} job execution contexts of job {} instance id={}.", removedRows, jobName, instanceId);

        removedRows = jdbcTemplate.update(SQL_DELETE_JOB_EXECUTION_PARAMS, parameters);
        log.debug("Removed {} job execution params of job {} instance id={}.", removedRows, jobName, instanceId);

        removedRows = jdbcTemplate.update(SQL_DELETE_JOB_EXECUTION, parameters);
        log.debug("Removed {} job executions of job {} instance id={}.", removedRows, jobName, instanceId);

        // Finally, delete the job instance
        parameters = new MapSqlParameterSource();
        // The instance ID is bound as a single value, because the statement compares with = rather
        // than IN.
        parameters.addValue("instanceId", jobInstance.getId());
        removedRows = jdbcTemplate.update(SQL_DELETE_JOB_INSTANCE, parameters);
        log.debug("Removed {} job instance of job {} instance id={}.", removedRows, jobName, instanceId);
    }

}
