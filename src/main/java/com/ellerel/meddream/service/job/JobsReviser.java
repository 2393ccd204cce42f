package com.ellerel.meddream.service.job;

import com.zaxxer.hikari.HikariDataSource;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.NoSuchJobException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base class for polymorphic / nicer usage of subclasses.
 */
@Slf4j
public abstract class JobsReviser {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobsReviser.class);

    /**
     * The outcome of revising jobs.
     */
    public static class RevisionResult {
        /**
         * Holds the successfully restarted job execution IDs and their <em>new re-run</em> ID.
         */
        Map<Long, Long> restartedExecutions = new HashMap<>();
        /**
         * Holds the IDs of the job executions which have failed to restart once again.
         */
        Set<Long> failedRestartExecutions = new HashSet<>();

        /**
         * Holds the number of removed jobs.
         */
        public int numRemovedJobs = 0;

        public Map<Long, Long> getRestartedExecutions() {
            return restartedExecutions;
        }

        public Set<Long> getFailedRestartExecutions() {
            return failedRestartExecutions;
        }

        /**
         * @return the number of job executions that were restarted successfully.
         */
        public int getRestartedExecutionsSize() {
            return restartedExecutions.size();
        }

        /**
         * @return the number of job executions that failed to restart.
         */
        public int getFailedRestartExecutionsSize() {
            return failedRestartExecutions.size();
        }

    }

    private final JobExplorer jobExplorer;

    protected JobsReviser(JobExplorer jobExplorer) {
        this.jobExplorer = jobExplorer;
    }

    /**
     * True when the status equals any of the given values. With no values passed it is always
     * false.
     */
    protected boolean executionHasStatus(JobExecution lastExecution, BatchStatus... statuses) {
        return Arrays.stream(statuses).anyMatch(status -> lastExecution.getStatus().equals(status));
    }

    /**
     * Restart batch job and record the job execution id among the restarted (or failed to restart) items.
     *
     * @param job           job
     * @param jobName       job name
     * @param jInstance     job instance
     * @param lastExecution job execution
     * @param jobService    job service
     * @param result        result
     */
    protected static void restart(Job job, String jobName, JobInstance jInstance, JobExecution lastExecution, JobService jobService, RevisionResult result) {
        try {
            // The map key is the old execution ID and the value is the ID of the new run.
            Long restartedId = jobService.restartJob(job, lastExecution.getId(), null);
            result.restartedExecutions.put(lastExecution.getId(), restartedId);
        } catch (Exception e) {
            // The exception is recorded and logged rather than rethrown, so one failed restart
            // does not stop the revision of the remaining instances.
            result.failedRestartExecutions.add(lastExecution.getId());
            log.error("Failed to restart execution id={} (job '{}', instance id={}) with status={}", lastExecution.getId(), jobName,
                    jInstance.getId(), lastExecution.getStatus(), e);
        }
    }

    protected abstract String getPurpose();

    /**
     * Revise the appropriate 'lastExecution' and respectively do some action based on its status (e.g. start a new re-run).
     *
     * @param job           batch job
     * @param jobExecutions executions of a single job instance
     * @param result        the result of the revision to keep track of any action taken (e.g. 'to run' or 'started' ids)
     */
    protected abstract void reviseLastExecution(Job job, List<JobExecution> jobExecutions, RevisionResult result);

    /**
     * Revise and potentially re-run jobs of specific type and name.
     *
     * @param job           job to get # executions for and to restart failed ones
     * @param result        the result of the revision to keep track i.e. of any action taken (e.g. 'to run' or 'started' ids)
     */
    protected void reviseJobs(Job job, RevisionResult result) {
        String jobName = job.getName();

        log.info("About to revise executions of job '{}' for {}...", jobName, getPurpose());

        Instant restartStartedAt = Instant.now();
        // Stays 0 when the job name is unknown. The closing log line reports this instance count,
        // not a count of executions.
        long jobInstanceCount = 0;
        try {
            // Determine number of instances
            jobInstanceCount = jobExplorer.getJobInstanceCount(jobName);
            log.debug("Found {} instance(s) of job '{}'.", jobInstanceCount, jobName);

            // For every instance check the status of the last execution
            List<JobInstance> jobInstances = jobExplorer.getJobInstances(jobName, 0 /* inclusive */, Integer.MAX_VALUE);
            for (JobInstance jInstance : jobInstances) {
                // Find out the status of the last execution
                List<JobExecution> jobExecutions = jobExplorer.getJobExecutions(jInstance);
                log.debug("Instance id={} of job '{}' was executed {} times.", jInstance.getId(), jobName, jobExecutions.size());
                // Instances with no executions are skipped, so reviseLastExecution always gets a
                // non-empty list.
                if (!jobExecutions.isEmpty()) {
                    reviseLastExecution(job, jobExecutions, result);
                }
            }

        } catch (NoSuchJobException e) {
            log.warn("Found no jobs with name '{}'", jobName);
        }

        log.info("Revised {} executions of '{}' job in {} seconds.", jobInstanceCount, jobName, ChronoUnit.SECONDS.between(restartStartedAt, Instant.now()));
    }

    /**
     * Remove the jobs which have "FAILED" status 3 times or more, and remove the jobs
     * which are "COMPLETED" if their last execution ended more than one hour ago, using the dedicated stored procedure
     * (or inline statements on H2).
     *
     * @param template JDBC template
     */
    public void removeViaStoredProcedure(JdbcTemplate template) {
        // The cast requires a Hikari pool. Any other DataSource type throws ClassCastException
        // here.
        HikariDataSource src = (HikariDataSource) template.getDataSource();

        if (null == src) {
            // This shouldn't really happen, but if it does, pay attention
            LOGGER.debug("Bulk removal of failed/completed jobs requires a non-null data source");
        } else {
            String driverName = src.getDriverClassName();
            // For any other driver nothing is removed and nothing is logged.
            if ("org.h2.Driver".equals(driverName) || "com.mysql.cj.jdbc.Driver".equals(driverName) || "org.mariadb.jdbc.Driver".equals(
                    driverName)) {
                // MySQL/MariaDB use CALL <stored procedure>
                // With H2 the statements are executed inline
                long start = Instant.now().toEpochMilli();

                LOGGER.debug("Begin bulk removal of failed/completed jobs");
                try {
                    if ("org.h2.Driver".equals(driverName)) {
                        bulkRemoveInline(template);
                    } else {
                        // Depends on the CleanUpFailedCompletedJobs procedure already existing in
                        // the MySQL/MariaDB schema.
                        template.execute("CALL CleanUpFailedCompletedJobs()");
                    }
                } catch (Exception e) {
                    // Errors are logged, not rethrown. On H2 any deletes that completed before the
                    // failure stay in place.
                    LOGGER.error("Bulk job removal failed", e);
                }

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("End bulk removal of failed/completed jobs (duration {} ms)", Instant.now().toEpochMilli() - start);
                }
            }
        }
    }

    /**
     * H2-only SQL (TIMESTAMPADD('HOUR', ...)). An instance is selected when it has at least 3
     * FAILED executions, or any COMPLETED execution that ended an hour or more ago. For example,
     * FAILED, FAILED, then COMPLETED 30 minutes ago is kept, while three FAILED executions are
     * removed.
     */
    public void bulkRemoveInline(JdbcTemplate template) {
        // Create temporary tables
        template.execute("DROP TABLE IF EXISTS TempFailedJobs");
        template.execute("CREATE TEMPORARY TABLE TempFailedJobs AS "
                + "SELECT DISTINCT BJI.JOB_INSTANCE_ID "
                + "FROM BATCH_JOB_INSTANCE BJI "
                + "WHERE "
                + "   ("
                + "       SELECT COUNT(*) FROM BATCH_JOB_EXECUTION BJE "
                + "       WHERE BJE.JOB_INSTANCE_ID = BJI.JOB_INSTANCE_ID AND BJE.STATUS = 'FAILED'"
                + "   ) >= 3 "
                + "   OR "
                + "   EXISTS ("
                + "       SELECT 1 FROM BATCH_JOB_EXECUTION BJE "
                + "       WHERE BJE.JOB_INSTANCE_ID = BJI.JOB_INSTANCE_ID AND BJE.STATUS = 'COMPLETED' "
                + "         AND BJE.END_TIME <= TIMESTAMPADD('HOUR', -1, CURRENT_TIMESTAMP)"
                + "   )");
        template.execute("DROP TABLE IF EXISTS TempFailedJobExecutions");
        // Takes every execution of a selected instance, whatever its status, because the whole
        // instance goes.
        template.execute("CREATE TEMPORARY TABLE TempFailedJobExecutions AS "
                + "SELECT BJE.JOB_EXECUTION_ID "
                + "FROM BATCH_JOB_EXECUTION BJE INNER JOIN TempFailedJobs TFJ ON BJE.JOB_INSTANCE_ID = TFJ.JOB_INSTANCE_ID");
        template.execute("DROP TABLE IF EXISTS TempFailedStepExecutions");
        // Built from the execution table above, so all three temp tables must be created in this
        // order.
        template.execute("CREATE TEMPORARY TABLE TempFailedStepExecutions AS "
                + "SELECT BSE.STEP_EXECUTION_ID "
                + "FROM BATCH_STEP_EXECUTION BSE INNER JOIN TempFailedJobExecutions TFJE ON BSE.JOB_EXECUTION_ID = TFJE.JOB_EXECUTION_ID");

        // Remove the rows, dependent tables first
        template.execute(
                "DELETE FROM BATCH_STEP_EXECUTION_CONTEXT WHERE STEP_EXECUTION_ID IN (SELECT STEP_EXECUTION_ID FROM TempFailedStepExecutions)");
        template.execute("DELETE FROM BATCH_STEP_EXECUTION WHERE STEP_EXECUTION_ID IN (SELECT STEP_EXECUTION_ID FROM TempFailedStepExecutions)");
        template.execute(
                "DELETE FROM BATCH_JOB_EXECUTION_CONTEXT WHERE JOB_EXECUTION_ID IN (SELECT JOB_EXECUTION_ID FROM TempFailedJobExecutions)");
        template.execute(
                "DELETE FROM BATCH_JOB_EXECUTION_PARAMS WHERE JOB_EXECUTION_ID IN (SELECT JOB_EXECUTION_ID FROM TempFailedJobExecutions)");
        template.execute("DELETE FROM BATCH_JOB_EXECUTION WHERE JOB_EXECUTION_ID IN (SELECT JOB_EXECUTION_ID FROM TempFailedJobExecutions)");
        template.execute("DELETE FROM BATCH_JOB_INSTANCE WHERE JOB_INSTANCE_ID IN (SELECT JOB_INSTANCE_ID FROM TempFailedJobs)");

        // Skipped if any delete above throws. The drops at the top cover that case on the next
        // call.
        template.execute("DROP TABLE IF EXISTS TempFailedStepExecutions");
        template.execute("DROP TABLE IF EXISTS TempFailedJobExecutions");
        template.execute("DROP TABLE IF EXISTS TempFailedJobs");
    }

}
