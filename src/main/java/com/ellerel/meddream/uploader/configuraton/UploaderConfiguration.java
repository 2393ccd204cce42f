/*
 * Registers the uploader's Spring beans, which exist only when UploaderCondition matches: two
 * fixed-size thread pools sized from UploaderProperties and a scheduled cleaner. One pool runs
 * processing tasks and the other sends files to devices. The cleaner deletes stale upload
 * directories under the root that UploaderDirectoryService returns. @EnableScheduling is what
 * makes the cleaner's @Scheduled method fire.
 */
package com.ellerel.meddream.uploader.configuraton;

import com.ellerel.meddream.uploader.UploaderCondition;
import com.ellerel.meddream.uploader.service.UploaderDirectoryService;
import com.ellerel.meddream.util.PathUtils;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Contains beans used by uploader only.
 */
@Configuration
@EnableScheduling
@Conditional(UploaderCondition.class)
public class UploaderConfiguration {

    @Bean
    public UploaderTempCleaner scheduleUploadTempCleanTask(UploaderDirectoryService uploaderDirectoryService) {
        return new UploaderTempCleaner(uploaderDirectoryService);
    }

    //configure task pool, used to process tasks asynchronously
    @Bean(name = "uploader-task-executor")
    ThreadPoolTaskExecutor uploaderTaskExecutor(UploaderProperties uploaderProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Core and max are the same count, so the pool stays at that size and further tasks wait
        // in the executor's queue. UploaderProperties has already raised any count below 1 to 1.
        executor.setMaxPoolSize(uploaderProperties.getTaskThreadCount());
        executor.setCorePoolSize(uploaderProperties.getTaskThreadCount());
        executor.setThreadNamePrefix("uploader-task-executor-");
        return executor;
    }

    //configure thread pool which sends files to devices in parallel
    @Bean(name = "uploader-file-send-executor")
    public ThreadPoolTaskExecutor uploaderSendExecutor(UploaderProperties uploaderProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("uploader-file-send-");
        // The default sendThreadCount is 1, so files go out one at a time unless configured
        // otherwise.
        executor.setCorePoolSize(uploaderProperties.getSendThreadCount());
        executor.setMaxPoolSize(uploaderProperties.getSendThreadCount());
        return executor;
    }

    public static class UploaderTempCleaner {

        private final UploaderDirectoryService uploaderDirectoryService;

        public UploaderTempCleaner(UploaderDirectoryService uploaderDirectoryService) {
            this.uploaderDirectoryService = uploaderDirectoryService;
        }

        //remove upload directories older than the configured file alive time
        @Scheduled(fixedRateString = "${com.ellerel.meddream.uploader.tmpCleanAfterMilliSec}",
                initialDelay = 1000 * 30)
        public void cleaUploadedTemp() {
            // The alive time is truncated to whole seconds: the default 5 hours is 18,000,000 ms,
            // or 18,000 seconds, while 1,500 ms would become 1. The first run comes 30 seconds
            // after startup.
            PathUtils.deleteDirectories(uploaderDirectoryService.getRootDirectory(), "*_upload", TimeUnit.MILLISECONDS.toSeconds(uploaderDirectoryService.getUploaderProperties().getFileAliveTimeInMillis()), true);
        }
    }
}
