/*
 * Registers the preparation batch job as a Spring bean; PreparationJobFactory is injected here and
 * builds the job's whole definition once.
 */
package com.ellerel.meddream.preparation.configuration;

import com.ellerel.meddream.preparation.job.PreparationJobFactory;

import org.springframework.batch.core.Job;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PreparationJobConfiguration {

    @Bean
    Job preparationJob(final PreparationJobFactory preparationJobFactory) {
        return preparationJobFactory.createPreparationJob();
    }
}
