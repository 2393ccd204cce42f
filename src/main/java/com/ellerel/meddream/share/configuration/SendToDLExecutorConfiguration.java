package com.ellerel.meddream.share.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The pool that SendToDLJobFactory runs the uploads of a job on, sized by SendToDLJobProperties.
 */
@Configuration
public class SendToDLExecutorConfiguration {

    @Bean(name = "send-to-dl-executor")
    ThreadPoolTaskExecutor sendToDicomLibraryExecutor(SendToDLJobProperties jobProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(jobProperties.getCorePoolSize());
        executor.setMaxPoolSize(jobProperties.getMaxPoolSize());
        executor.setKeepAliveSeconds(jobProperties.getKeepIdleForSeconds());
        executor.setThreadNamePrefix("send-to-dl-executor-");
        return executor;
    }
}
