package com.ellerel.meddream.forward;

import com.ellerel.meddream.api.DcmSndPropertiesHolder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
public class ForwardConfiguration {

    /**
     * Create the forward task executor.
     *
     * @param dcmSndPropertiesHolder DcmSndPropertiesHolder
     * @return the global forward task executor
     */
    @Bean(name = "forward-task-executor")
    public ThreadPoolTaskExecutor forwardTaskExecutor(final DcmSndPropertiesHolder dcmSndPropertiesHolder) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("forward-task-");
        // Core and max are the same, so the pool has a fixed size. The default queue is unbounded,
        // so threads beyond core would never be started anyway.
        executor.setCorePoolSize(dcmSndPropertiesHolder.getDicomSendThreadCount());
        executor.setMaxPoolSize(dcmSndPropertiesHolder.getDicomSendThreadCount());
        return executor;
    }

    /**
     * Create the dicom path extractor executor.
     *
     * @param dcmSndPropertiesHolder DcmSndPropertiesHolder
     * @return the global dicom path extractor executor
     */
    @Bean(name = "forward-dicom-path-executor")
    public ThreadPoolTaskExecutor forwardDicomParseExecutor(final DcmSndPropertiesHolder dcmSndPropertiesHolder) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("forward-dicom-path-");
        // This pool is sized from the parse thread count, while the other two pools use the send
        // thread count.
        executor.setCorePoolSize(dcmSndPropertiesHolder.getDicomParseThreadCount());
        executor.setMaxPoolSize(dcmSndPropertiesHolder.getDicomParseThreadCount());
        return executor;
    }

    /**
     * Create the dicom send executor.
     *
     * @param dcmSndPropertiesHolder DcmSndPropertiesHolder
     * @return the global dicom send executor
     */
    @Bean(name = "forward-dicom-send-executor")
    public ThreadPoolTaskExecutor forwardDicomSendExecutor(final DcmSndPropertiesHolder dcmSndPropertiesHolder) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("forward-dicom-send-");
        // This pool shares the send thread count with forward-task-executor, so changing that one
        // setting resizes both pools.
        executor.setCorePoolSize(dcmSndPropertiesHolder.getDicomSendThreadCount());
        executor.setMaxPoolSize(dcmSndPropertiesHolder.getDicomSendThreadCount());
        return executor;
    }
}
