/*
 * Publishes Micrometer executor metrics for the three forward thread pools, all tagged key=forward
 * and told apart by their metric names. Registration happens once, in the constructor, when Spring
 * builds this configuration with the registry and the three named executor beans.
 */
package com.ellerel.meddream.forward;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.jvm.ExecutorServiceMetrics;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ForwardMetricsConfiguration {

    /**
     * Metrics key.
     */
    public static final Tags FORWARD_SERVICE_KEY = Tags.of("key", "forward");

    /**
     * Register monitored executor to registry.
     *
     * @param registry MeterRegistry
     * @param forwardTaskExecutor forwardTaskExecutor
     * @param forwardDicomPathExecutor forwardDicomPathExecutor
     * @param forwardDicomSendExecutor forwardDicomSendExecutor
     */
    public ForwardMetricsConfiguration(MeterRegistry registry,
                                       @Qualifier("forward-task-executor")
                                       final ThreadPoolTaskExecutor forwardTaskExecutor,
                                       @Qualifier("forward-dicom-path-executor")
                                       final ThreadPoolTaskExecutor forwardDicomPathExecutor,
                                       @Qualifier("forward-dicom-send-executor")
                                       final ThreadPoolTaskExecutor forwardDicomSendExecutor) {

        // Without a registry nothing is bound, and the executors run without metrics.
        if (registry != null) {
            // getThreadPoolExecutor needs an initialized executor, which Spring ensures for
            // injected beans; the metrics track the underlying pool's size, queue and task counts.
            new ExecutorServiceMetrics(forwardTaskExecutor.getThreadPoolExecutor(),
                    "forward_task_executor", FORWARD_SERVICE_KEY).bindTo(registry);
            // The path executor's pool is sized by the parse thread count, so its metrics reflect
            // parsing load.
            new ExecutorServiceMetrics(forwardDicomPathExecutor.getThreadPoolExecutor(),
                    "forward_dicom_path_executor", FORWARD_SERVICE_KEY).bindTo(registry);
            // The send executor uses the same send thread count as the task executor but is a
            // separate pool with its own metrics.
            new ExecutorServiceMetrics(forwardDicomSendExecutor.getThreadPoolExecutor(),
                    "forward_dicom_send_executor", FORWARD_SERVICE_KEY).bindTo(registry);
        }
    }
}
