/*
 * Registers two scheduled temp-directory cleaners, one for export and one for archive, each only
 * when its controller condition matches. It also registers a fixed-size thread pool for export
 * tasks. Each cleaner scans the root directory from DirectoryService at a configured rate and
 * deletes obsolete sub-directories whose path ends in its suffix.
 */
package com.ellerel.meddream.export.configuration;

import com.ellerel.meddream.export.archive.ArchiveControllerCondition;
import com.ellerel.meddream.export.iso.ExportControllerCondition;
import com.ellerel.meddream.export.service.DirectoryService;
import com.ellerel.meddream.util.PathUtils;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableScheduling
public class ExportConfiguration {

    @Bean
    @Conditional(ExportControllerCondition.class)
    public ExportTempCleaner scheduleExportTempCleanTask(DirectoryService directoryService) {
        // Both cleaners use one class; only the suffix differs, so each deletes just the
        // directories of its own kind.
        return new ExportTempCleaner(directoryService, "_export");
    }

    @Bean
    @Conditional(ArchiveControllerCondition.class)
    public ExportTempCleaner scheduleArchiveTempCleanTask(DirectoryService directoryService) {
        return new ExportTempCleaner(directoryService, "_archive");
    }

    @Bean
    @Qualifier("export-task-executor")
    ThreadPoolTaskExecutor exportTaskExecutor(@Value("${executor.export-task-executor.core-pool-size}") int corePoolSize) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();

        executor.setMaxPoolSize(corePoolSize);
        executor.setCorePoolSize(corePoolSize);
        executor.setThreadNamePrefix("export-task-executor-");
        return executor;
    }

    /**
     * One instance per bean; trackedDirPrefix is matched against the end of each directory's
     * absolute path, not its start.
     */
    public static class ExportTempCleaner {
        private final DirectoryService directoryService;
        private final String trackedDirPrefix;

        public ExportTempCleaner(DirectoryService directoryService, String trackedDirPrefix) {
            this.directoryService = directoryService;
            this.trackedDirPrefix = trackedDirPrefix;
        }

        /**
         * Runs at the fixed rate set by com.ellerel.export.tmpCleanAfterMilliSec, first 30,000 ms
         * (30 s) after startup.
         */
        @Scheduled(fixedRateString = "${com.ellerel.export.tmpCleanAfterMilliSec}",
                initialDelay = 30*1000)
        public void cleaExportTemp() {
            // Only direct children of the root are checked. A child is deleted when it is a
            // directory, its path ends with the suffix and DirectoryService reports it obsolete.
            // For example, with the archive cleaner a folder named 42_archive qualifies and
            // 42_export does not.
            Arrays.stream(directoryService.getRootDirectory().toFile().listFiles())
                    .filter(file -> file.isDirectory()
                            && file.getAbsolutePath().endsWith(trackedDirPrefix)
                            && directoryService.isObsoleted(file.toPath()))
                    .forEach(dir -> PathUtils.deleteDirectory(dir.toPath(), true));
        }

    }
}
