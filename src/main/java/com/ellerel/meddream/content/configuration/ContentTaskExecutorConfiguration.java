/*
 * Defines the two named thread pools used for DICOM downloads and series metadata work, each sized
 * from the cache preparation properties. Each bean sets its pool sizes and thread name prefix, and
 * the download pool also sets a queue capacity. Spring initializes each pool after the bean method
 * returns.
 */
package com.ellerel.meddream.content.configuration;

import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ContentTaskExecutorConfiguration {

    @Bean(name = "dicom-download-executor")
    public ThreadPoolTaskExecutor dicomDownloadExecutor(CachePreparationProperties cachePreparationProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setMaxPoolSize(cachePreparationProperties.getDownloadDicomMaxThreadCount());
        executor.setCorePoolSize(cachePreparationProperties.getDownloadDicomCoreThreadCount());
        // A ThreadPoolExecutor adds threads beyond the core size only once the queue is full. For
        // example, with core 4, queue 100 and max 8, it runs 4 threads until 100 tasks are
        // waiting, then starts up to 4 more.
        executor.setQueueCapacity(cachePreparationProperties.getDownloadDicomQueueCapacity());
        executor.setThreadNamePrefix("dicom-download-executor-");
        return executor;
    }

    @Bean(name = "series-metadata-executor")
    public ThreadPoolTaskExecutor seriesMetadataExecutor(CachePreparationProperties cachePreparationProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // No queue capacity is set, so the executor's default unbounded queue applies. Tasks
        // beyond the core threads wait in that queue rather than starting extra threads.
        executor.setCorePoolSize(cachePreparationProperties.getCoreThreadCount());
        executor.setMaxPoolSize(cachePreparationProperties.getMaxThreadCount());
        executor.setThreadNamePrefix("series-metadata-");
        return executor;
    }
}
