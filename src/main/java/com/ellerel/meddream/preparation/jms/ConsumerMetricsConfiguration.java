/*
 * Binds Micrometer executor metrics, named jms_message_executor and tagged key=jms, to the pool
 * behind the jms-message-executor bean, so its queue size and active thread counts are exported.
 */
package com.ellerel.meddream.preparation.jms;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.jvm.ExecutorServiceMetrics;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@Profile({"jms-consumer", "jms-preliminary-consumer"})
public class ConsumerMetricsConfiguration {

    public ConsumerMetricsConfiguration(
            MeterRegistry registry,
            @Qualifier("jms-message-executor") ThreadPoolTaskExecutor jmsMessageExecutor
    ) {
        // getThreadPoolExecutor needs the Spring executor to be initialized, which has happened by
        // the time the bean is injected here.
        new ExecutorServiceMetrics(
                jmsMessageExecutor.getThreadPoolExecutor(), "jms_message_executor",
                Tags.of("key", "jms")
        ).bindTo(registry);
    }
}
