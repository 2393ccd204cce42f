/*
 * Schedules the preparation module's background tasks: a one-shot clearing and restart of hung
 * preparation jobs some configured seconds after startup, a repeating cache free-space check and
 * cleanup, and a cron-driven database checkpoint. The job task and the checkpoint task share one
 * JdbcTemplate over the batch data source.
 */
package com.ellerel.meddream.preparation.configuration;

import com.ellerel.meddream.preparation.job.HungPreparationJobsOneShotResumer;
import com.ellerel.meddream.preparation.service.PreparationCacheCleaner;

import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
public class PreparationScheduleConfiguration {

    final HungPreparationJobsOneShotResumer hungPreparationJobsOneShotResumer;
    final PreparationCacheCleaner preparationCacheCleaner;
    final JdbcTemplate jdbcTemplate;

    public PreparationScheduleConfiguration(
            final HungPreparationJobsOneShotResumer hungPreparationJobsOneShotResumer,
            final PreparationCacheCleaner preparationCacheCleaner,
            @Qualifier("batchDataSource") final DataSource dataSource
    ) {
        this.hungPreparationJobsOneShotResumer = hungPreparationJobsOneShotResumer;
        this.preparationCacheCleaner = preparationCacheCleaner;
        // Built over the batchDataSource bean, so both the procedure call and the checkpoint run
        // against the batch database.
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * A fixed delay of Long.MAX_VALUE means this runs only once after startup. The initial delay
     * is the configured seconds in nanoseconds, the unit of both delays.
     */
    @Scheduled(initialDelayString = "#{${com.ellerel.preparation.resumeAfterRestartSeconds} * 1000000000L}", fixedDelay = Long.MAX_VALUE, timeUnit = TimeUnit.NANOSECONDS)
    public void restartHungPreparationJobsAfterStartup() {
        // If the removal throws, the restart is skipped and never retried, because the next run is
        // Long.MAX_VALUE nanoseconds away.
        hungPreparationJobsOneShotResumer.removeViaStoredProcedure(jdbcTemplate);
        hungPreparationJobsOneShotResumer.restartHungPreparationJobs();
    }

    /**
     * The first run is 20 s after startup; each later run starts the configured seconds times 1000
     * ms after the previous run ends, e.g. 300 gives 300000 ms.
     */
    @Scheduled(initialDelay = 20000, fixedDelayString = "#{${com.ellerel.preparation.cacheFreeSpaceCleaningIntervalSeconds} * 1000}")
    public void checkFreeSpaceAndClean() {
        preparationCacheCleaner.checkFreeSpaceAndClean();
    }

    /**
     * Sends the SQL CHECKPOINT command to the batch database on the configured cron.
     */
    @Scheduled(cron = "${com.ellerel.preparation.h2.checkpoint-cron}")
    public void checkpoint() {
        jdbcTemplate.execute("checkpoint");
    }
}
