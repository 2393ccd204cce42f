/*
 * Defines six named thread pools for cache preparation, four of them sized from
 * CachePreparationProperties. Only the metadata parser pool sets a queue capacity and a
 * keep-alive; the other five set core and max to the same count and keep Spring's default
 * unbounded queue, so they never grow past their core size. Four pools are initialized here, and
 * the first two rely on Spring's initialization callback, since ThreadPoolTaskExecutor is an
 * InitializingBean.
 */
package com.ellerel.meddream.cache.configuration;

import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class CacheTaskExecutorConfiguration {

    @Bean(name = "parse-dicom-metadata-executor")
    public ThreadPoolTaskExecutor parseDicomMetadataExecutor(final CachePreparationProperties cachePreparationProperties) {
        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(cachePreparationProperties.getCoreThreadCount());
        executor.setMaxPoolSize(cachePreparationProperties.getMaxThreadCount());
        // Threads above the core count end after 5 idle seconds, and they are created only once
        // the queue is full: with core 2, max 4 and queue 10, tasks 3 to 12 wait in the queue, the
        // 13th starts a third thread, and once 4 threads are busy and 10 tasks are queued, further
        // tasks are rejected.
        executor.setKeepAliveSeconds(5);
        executor.setQueueCapacity(cachePreparationProperties.getWorkQueueSize());
        executor.setThreadNamePrefix("dicom-data-cache-");
        return executor;
    }

    @Bean(name = "prepare-raw-files-executor")
    public ThreadPoolTaskExecutor prepareRawFilesExecutor(final CachePreparationProperties cachePreparationProperties) {

        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Core and max are equal and the queue is unbounded, so exactly this many threads run and
        // any further tasks wait in line.
        executor.setCorePoolSize(cachePreparationProperties.getMultiFrameThreadCount());
        executor.setMaxPoolSize(cachePreparationProperties.getMultiFrameThreadCount());
        executor.setThreadNamePrefix("prepare-raw-files-");
        return executor;
    }

    @Bean(name = "expand-dicom-executor")
    public ThreadPoolTaskExecutor expandDicomExecutor(final CachePreparationProperties cachePreparationProperties) {

        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(cachePreparationProperties.getExpandEnhancedDicomThreadCount());
        executor.setMaxPoolSize(cachePreparationProperties.getExpandEnhancedDicomThreadCount());
        executor.setThreadNamePrefix("expand-enhanced-dicoms-");
        // Initialized here, so the underlying pool exists as soon as the bean is returned.
        executor.initialize();
        return executor;
    }

    @Bean(name = "replicate-file-executor")
    public ThreadPoolTaskExecutor replicateFileExecutor(final CachePreparationProperties cachePreparationProperties) {

        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(cachePreparationProperties.getReplicateFileThreadCount());
        executor.setMaxPoolSize(cachePreparationProperties.getReplicateFileThreadCount());
        executor.setThreadNamePrefix("replicate-file-executor-");
        executor.initialize();
        return executor;
    }

    @Bean(name = "study-to-instance-metadata-executor")
    public ThreadPoolTaskExecutor studyToInstanceMetadataExecutor(final CachePreparationProperties cachePreparationProperties) {

        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Fixed at four threads, whatever the configuration says.
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(4);
        executor.setThreadNamePrefix("study-to-instance-metadata-executor-");
        executor.initialize();
        return executor;
    }

    @Bean(name = "study-to-tag-executor")
    public ThreadPoolTaskExecutor studyToTagExecutor(final CachePreparationProperties cachePreparationProperties) {

        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(4);
        executor.setThreadNamePrefix("study-to-tag-executor-");
        executor.initialize();
        return executor;
    }


}
