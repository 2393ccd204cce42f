/*
 * Binds executor and job-rejection metrics into the shared Micrometer registry when Spring builds
 * this configuration. The constructor wraps the thread pools behind four named executor beans, so
 * each pool reports its size, active threads, queued tasks and completed tasks under its own
 * metric prefix. Four gauge beans each hold an AtomicLong that other components inject and update
 * to report rejected jobs or out-of-memory events.
 */
package com.ellerel.meddream.cache.configuration;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.jvm.ExecutorServiceMetrics;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class CacheMetricsConfiguration {

    private static final String REJECTED_JOBS = "rejectedJobs";
    /**
     * Public so other code can attach the same tag; all four executors share it and differ only by
     * metric prefix.
     */
    public static final Tags DICOM_PARSE_SERVICE_KEY = Tags.of("key", "dicom_parser");


    public CacheMetricsConfiguration(
            final MeterRegistry registry,
            @Qualifier("parse-dicom-metadata-executor") ThreadPoolTaskExecutor parseDicomMetadataExecutor,
            @Qualifier("prepare-raw-files-executor") ThreadPoolTaskExecutor prepareRawFilesExecutor,
            @Qualifier("expand-dicom-executor") ThreadPoolTaskExecutor expandDicomExecutor,
            @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor
    ) {

        // Spring initializes each injected executor bean before this constructor runs, so
        // getThreadPoolExecutor returns a live pool.
        new ExecutorServiceMetrics(parseDicomMetadataExecutor.getThreadPoolExecutor(),
                "cache_metadata_executor", DICOM_PARSE_SERVICE_KEY).bindTo(registry);

        new ExecutorServiceMetrics(prepareRawFilesExecutor.getThreadPoolExecutor(),
                "cache_raw_executor", DICOM_PARSE_SERVICE_KEY).bindTo(registry);

        new ExecutorServiceMetrics(expandDicomExecutor.getThreadPoolExecutor(),
                "cache_expand_raw_executor", DICOM_PARSE_SERVICE_KEY).bindTo(registry);

        new ExecutorServiceMetrics(replicateFileExecutor.getThreadPoolExecutor(),
                "cache_replicate_file_executor", DICOM_PARSE_SERVICE_KEY).bindTo(registry);
    }

    /**
     * Micrometer holds only a weak reference to a gauge's state object, so keeping the returned
     * AtomicLong as a bean keeps it reachable; the three rejection gauges share one metric name
     * and differ only by their key tag.
     */
    @Bean
    public AtomicLong rejectedExportJobsGauge(final MeterRegistry registry) {
        return registry.gauge(REJECTED_JOBS, Tags.of("key", "jobs"), new AtomicLong(0));
    }

    @Bean
    public AtomicLong rejectedRawJobsGauge(final MeterRegistry registry) {
        return registry.gauge(REJECTED_JOBS, Tags.of("key", "dicom_caching"), new AtomicLong(0));
    }

    @Bean
    public AtomicLong rejectedFrameJobsGauge(final MeterRegistry registry) {
        return registry.gauge(REJECTED_JOBS, Tags.of("key", "raw_caching"), new AtomicLong(0));
    }

    @Bean
    public AtomicLong outOfMemoryGauge(final MeterRegistry registry) {
        return registry.gauge("outOfMemory", Tags.of("key", "outOfMemory"), new AtomicLong(0));
    }
}
