/*
 * Registers the thread pools behind the two named task executors with the Micrometer registry, so
 * that pool and queue metrics are published for each under its own name. Both share the content
 * key tag. The binding happens once, in the constructor, when Spring creates this configuration.
 */
package com.ellerel.meddream.content.configuration;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.jvm.ExecutorServiceMetrics;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ContentMetricsConfiguration {

    /**
     * Tag set shared by both executor metric groups, so they can be filtered together by the
     * "content" key.
     */
    public static final Tags CONTENT_SERVICE_KEY = Tags.of("key", "content");

    ContentMetricsConfiguration(MeterRegistry registry,
                                @Qualifier("dicom-download-executor") ThreadPoolTaskExecutor dicomDownloadExecutor,
                                @Qualifier("series-metadata-executor") ThreadPoolTaskExecutor seriesMetadataExecutor) {
        // getThreadPoolExecutor throws IllegalStateException if the executor has not been
        // initialized. Injected Spring beans have already run their initialization, so the pool
        // exists by the time it is bound here.
        new ExecutorServiceMetrics(dicomDownloadExecutor.getThreadPoolExecutor(),
                "dicom_download_executor", CONTENT_SERVICE_KEY).bindTo(registry);
        new ExecutorServiceMetrics(seriesMetadataExecutor.getThreadPoolExecutor(),
                "series_metadata_executor", CONTENT_SERVICE_KEY).bindTo(registry);
    }
}
