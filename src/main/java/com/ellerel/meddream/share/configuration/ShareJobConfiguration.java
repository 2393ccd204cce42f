/*
 * Registers the Spring Batch Job bean sendToDLJob, built by SendToDLJobFactory from the string
 * "SendToDL" and an empty list.
 */
package com.ellerel.meddream.share.configuration;

import com.ellerel.meddream.share.job.SendToDLJobFactory;

import java.util.Collections;

import org.springframework.batch.core.Job;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ShareJobConfiguration {
    @Bean
    Job sendToDLJob(SendToDLJobFactory sendToDLJobFactory) {
        return sendToDLJobFactory.createJob("SendToDL", Collections.emptyList());
    }
}
