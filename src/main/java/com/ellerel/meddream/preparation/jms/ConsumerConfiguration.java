/*
 * Spring configuration that is active only under the two JMS consumer profiles. It supplies
 * default global and system settings services unless other beans of those types exist, and it
 * builds the thread pool that consumers use for message work. Global settings are read from file
 * once, when the bean is built. System settings are reloaded on every call if the file existed at
 * startup. The three pool sizes come from properties that have no defaults, so a missing one fails
 * startup.
 */
package com.ellerel.meddream.preparation.jms;

import com.ellerel.meddream.api.GlobalSettingsService;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.GlobalSettingsFileResource;
import com.ellerel.meddream.model.resource.GlobalSettingsResource;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.meddream.settings.RepositoryFactory;
import com.ellerel.meddream.settings.SettingsRepository;
import com.ellerel.meddream.settings.SettingsRepositoryFactory;

import io.micrometer.core.instrument.MeterRegistry;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@Profile({"jms-consumer", "jms-preliminary-consumer"})
public class ConsumerConfiguration {

    @Value("${com.meddream.jms-message-executor.core-pool-size}")
    Integer corePoolSize;
    @Value("${com.meddream.jms-message-executor.max-pool-size}")
    Integer maxPoolSize;
    @Value("${com.meddream.jms-message-executor.queue-capacity}")
    Integer queueCapacity;

    @Bean
    @ConditionalOnMissingBean
    public GlobalSettingsService globalSettingsService(
            SettingsProperties settingsProperties,
            SettingsRepositoryFactory<GlobalSettingsFileResource> settingsRepositoryFactory
    ) {
        return new GlobalSettingsServiceImpl(settingsProperties, settingsRepositoryFactory);
    }

    public static class GlobalSettingsServiceImpl implements GlobalSettingsService {
        private final GlobalSettingsResource globalSettingsResource;

        public GlobalSettingsServiceImpl(
                SettingsProperties settingsProperties,
                SettingsRepositoryFactory<GlobalSettingsFileResource> settingsRepositoryFactory
        ) {
            RepositoryFactory repositoryFactory = new RepositoryFactory(settingsProperties, settingsRepositoryFactory);
            // Falls back to an empty GlobalSettingsResource when no settings file is present.
            // Either way the object is fixed for the bean's lifetime, so later file edits are not
            // seen.
            if (repositoryFactory.repository.fileExists()) {
                this.globalSettingsResource = GlobalSettingsFileResource
                        .fromFileResource(
                                repositoryFactory.repository.loadSettings(GlobalSettingsFileResource.class)
                        );
            } else {
                this.globalSettingsResource = new GlobalSettingsResource();
            }
        }

        @Override
        public GlobalSettingsResource getGlobalSettingsResource() {
            return globalSettingsResource;
        }

        @Override
        public GlobalSettingsResource getCommonGlobalSettingsResource() {
            // Both getters return the same instance, so callers of either see the same settings.
            return getGlobalSettingsResource();
        }
    }

    @Bean
    @ConditionalOnMissingBean
    public SystemSettingsService systemSettingsService(
            SettingsProperties settingsProperties,
            SettingsRepositoryFactory<SystemFileSettingsResource> settingsRepositoryFactory
    ) {
        SettingsRepository<SystemFileSettingsResource> settingsRepository = settingsRepositoryFactory.getSettingsRepository(
                new File(
                        settingsProperties.getFileLocation().toFile(),
                        settingsProperties.getSystemFileName()
                )
        );
        // Existence is checked only here, at bean creation. If the file was present, each call
        // loads it anew; if not, each call returns a fresh default resource, even if the file
        // appears later.
        if (settingsRepository.fileExists()) {
            return () -> settingsRepository.loadSettings(SystemFileSettingsResource.class);
        }
        return SystemFileSettingsResource::new;
    }

    @Bean(name = "jms-message-executor")
    public ThreadPoolTaskExecutor jmsMessageExecutor(MeterRegistry registry) {

        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        executor.setQueueCapacity(queueCapacity);
        // When every max-pool thread is busy and the queue is full, the submitting thread runs the
        // task itself, which slows message intake instead of dropping messages. For example, with
        // a max of 10 and a capacity of 100, the 111th concurrent task runs on the caller.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        executor.setThreadNamePrefix("jms-message-executor-");

        return executor;
    }

}
