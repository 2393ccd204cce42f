/*
 * Publishes a SystemInfo statistic event on a schedule while statistics are enabled, and
 * StatisticEventListener writes that event to the monthly file. The license data is fetched once,
 * at construction. Every snapshot therefore carries the license as read at startup, while storage
 * settings are read again on each run. @EnableScheduling here turns on processing of the
 * @Scheduled method.
 */
package com.ellerel.meddream.statistics.configuration;

import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.api.PacsPropertiesHolder;
import com.ellerel.meddream.statistics.model.StatisticEvent;
import com.ellerel.meddream.statistics.model.SystemInfo;

import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
public class StatisticsScheduleConfiguration {

    final BuildProperties buildProperties;
    final LicenseInfoData licenseInfoData;
    final Environment environment;
    final ApplicationEventPublisher publisher;
    final StatisticsProperties statisticsProperties;
    final PacsPropertiesHolder pacsConfigHolder;

    public StatisticsScheduleConfiguration(BuildProperties buildProperties, LicensingService licensingService,
            Environment environment, PacsPropertiesHolder pacsConfigHolder,
            ApplicationEventPublisher publisher, StatisticsProperties statisticsProperties) {
        this.buildProperties = buildProperties;
        // Fetched once, so a license that changes while the application runs is not reflected in
        // later snapshots.
        this.licenseInfoData = licensingService.getLicense();
        this.pacsConfigHolder = pacsConfigHolder;
        this.environment = environment;
        this.publisher = publisher;
        this.statisticsProperties = statisticsProperties;
    }

    /**
     * Because the delay is fixed, the next run starts one hour after the previous run finishes. No
     * initial delay is set, so the first snapshot is published as soon as scheduling starts.
     */
    @Scheduled(fixedDelay = 3600 * 1000) // Server System Information once in an hour (delay from the end time of the previous task)
    public void scheduleSystemStatisticsTask() {
        // Checking here avoids building the snapshot at all when statistics are disabled; the
        // listener checks the flag again.
        if (statisticsProperties.isEnabled()) {
            publisher.publishEvent(new StatisticEvent(this, new SystemInfo(buildProperties, licenseInfoData, pacsConfigHolder, environment)));
        }
    }
}
