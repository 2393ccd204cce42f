/*
 * Holds the cleaner settings that Spring Boot binds from the prefix on the class. These are a list
 * of clean tasks, each pairing a cron expression with an SQL select string, the sizing of the
 * file-deletion executor, the expiry time of the in-memory header-id cache, and the file names
 * whose detail records are never marked for deletion. CacheDbEventService reads the cache duration
 * and the name list.
 */
package com.ellerel.meddream.preparation.db.model;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "com.ellerel.meddream.db-cleaner-properties")
public class DbCleanerProperties {

    /**
     * Starts as an empty list, so when nothing is configured the getter returns no tasks rather
     * than null.
     */
    List<CleanTask> cleanTasks = new ArrayList<>();
    DeleteFilesExecutor deleteFilesExecutor;
    /**
     * CacheDbEventService passes this to Caffeine's expireAfterWrite when it builds its key cache,
     * so it is read once, at construction.
     */
    Duration internalCacheDuration;
    /**
     * Each entry is compared for exact equality with the last path element of a detail file. A
     * match stores that detail with status 3 instead of 1.
     */
    List<String> neverDeleteSuffixes = new ArrayList<>();

    public List<CleanTask> getCleanTasks() {
        return cleanTasks;
    }

    public void setCleanTasks(List<CleanTask> cleanTasks) {
        this.cleanTasks = cleanTasks;
    }

    public DeleteFilesExecutor getDeleteFilesExecutor() {
        return deleteFilesExecutor;
    }

    public void setDeleteFilesExecutor(DeleteFilesExecutor deleteFilesExecutor) {
        this.deleteFilesExecutor = deleteFilesExecutor;
    }

    public Duration getInternalCacheDuration() {
        return internalCacheDuration;
    }

    public void setInternalCacheDuration(Duration internalCacheDuration) {
        this.internalCacheDuration = internalCacheDuration;
    }

    public List<String> getNeverDeleteSuffixes() {
        return neverDeleteSuffixes;
    }

    public void setNeverDeleteSuffixes(List<String> neverDeleteSuffixes) {
        this.neverDeleteSuffixes = neverDeleteSuffixes;
    }

    /**
     * One scheduled cleaning job given as plain strings. Nothing here checks that the cron
     * expression or the SQL is valid.
     */
    public static class CleanTask {
        private String cronExpression;
        private String sqlSelect;

        public String getCronExpression() {
            return cronExpression;
        }

        public void setCronExpression(String cronExpression) {
            this.cronExpression = cronExpression;
        }

        public String getSqlSelect() {
            return sqlSelect;
        }

        public void setSqlSelect(String sqlSelect) {
            this.sqlSelect = sqlSelect;
        }
    }

    /**
     * Thread pool sizing for file deletion. The fields are Integer, so a setting that is not
     * configured stays null rather than zero.
     */
    public static class DeleteFilesExecutor {
        private Integer corePoolSize;
        private Integer maxPoolSize;
        private Integer queueCapacity;

        public Integer getCorePoolSize() {
            return corePoolSize;
        }

        public void setCorePoolSize(Integer corePoolSize) {
            this.corePoolSize = corePoolSize;
        }

        public Integer getMaxPoolSize() {
            return maxPoolSize;
        }

        public void setMaxPoolSize(Integer maxPoolSize) {
            this.maxPoolSize = maxPoolSize;
        }

        public Integer getQueueCapacity() {
            return queueCapacity;
        }

        public void setQueueCapacity(Integer queueCapacity) {
            this.queueCapacity = queueCapacity;
        }
    }
}
