package com.ellerel.meddream.preparation.db.configuration;

import com.ellerel.meddream.preparation.db.model.DbCleanerProperties;
import com.ellerel.meddream.preparation.db.service.CacheDbEventService;
import com.ellerel.meddream.preparation.db.service.CleanService;
import com.ellerel.meddream.preparation.db.service.DbSpecificLogicService;
import com.ellerel.meddream.preparation.db.service.FileDeletionService;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Under a cache database profile the prepared cache files are recorded in the database of spring.datasource
 * (CacheDbEventService) and every clean task of com.ellerel.meddream.db-cleaner-properties runs a CleanService on its
 * cron expression. The Redisson client, when the redis profile gives one, makes cleaning exclusive across instances.
 */
@Configuration
@EnableScheduling
@Profile({"mariadb-cache-db", "mysql-cache-db", "postgres-cache-db"})
@EnableConfigurationProperties(DbCleanerProperties.class)
public class CacheDbConfiguration implements SchedulingConfigurer {

    private final DbCleanerProperties dbCleanerProperties;
    private final JdbcTemplate jdbcTemplate;
    private final DbSpecificLogicService dbSpecificLogicService;
    private final PlatformTransactionManager transactionManager;
    private final FileDeletionService fileDeletionService;
    private final ObjectProvider<RedissonClient> redissonClient;

    public CacheDbConfiguration(DbCleanerProperties dbCleanerProperties,
                                JdbcTemplate jdbcTemplate,
                                DbSpecificLogicService dbSpecificLogicService,
                                PlatformTransactionManager transactionManager,
                                FileDeletionService fileDeletionService,
                                ObjectProvider<RedissonClient> redissonClient) {
        this.dbCleanerProperties = dbCleanerProperties;
        this.jdbcTemplate = jdbcTemplate;
        this.dbSpecificLogicService = dbSpecificLogicService;
        this.transactionManager = transactionManager;
        this.fileDeletionService = fileDeletionService;
        this.redissonClient = redissonClient;
    }

    @Bean
    public CacheDbEventService cacheDbEventService() {
        return new CacheDbEventService(jdbcTemplate, dbSpecificLogicService, dbCleanerProperties);
    }

    @Bean(name = "delete-files-executor")
    public ThreadPoolTaskExecutor deleteFilesExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        DbCleanerProperties.DeleteFilesExecutor sizes = dbCleanerProperties.getDeleteFilesExecutor();
        if (sizes != null) {
            if (sizes.getCorePoolSize() != null) {
                executor.setCorePoolSize(sizes.getCorePoolSize());
            }
            if (sizes.getMaxPoolSize() != null) {
                executor.setMaxPoolSize(sizes.getMaxPoolSize());
            }
            if (sizes.getQueueCapacity() != null) {
                executor.setQueueCapacity(sizes.getQueueCapacity());
            }
        }
        executor.setThreadNamePrefix("delete-files-executor-");
        return executor;
    }

    public CleanService cleanService(String sqlSelect) {
        return new CleanService(sqlSelect, new TransactionTemplate(transactionManager), jdbcTemplate, dbSpecificLogicService,
                deleteFilesExecutor(), fileDeletionService, redissonClient.getIfAvailable());
    }

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        dbCleanerProperties.getCleanTasks().forEach(task ->
                taskRegistrar.addCronTask(cleanService(task.getSqlSelect()), task.getCronExpression()));
    }
}
