/*
 * Counts incoming preparation messages and hands each one to a thread pool, where a Worker
 * subclass turns the message text into a PreparationMessage, may send a reply, and records the
 * outcome in Micrometer meters. Spring calls afterPropertiesSet after construction, and that is
 * where the counters and timer are created. readMessage and the Worker constructor read those
 * meters, so they are null until then. A separate scheduled task checks the JVM for deadlocked
 * threads and logs them.
 */
package com.ellerel.meddream.preparation.jms;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.model.PreparationMessage;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;
import io.micrometer.core.instrument.binder.jvm.JvmMemoryMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmThreadMetrics;
import io.micrometer.core.instrument.binder.system.ProcessorMetrics;

import jakarta.jms.Message;
import jakarta.jms.TextMessage;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public abstract class AbstractPreparationMessageConsumer implements InitializingBean {

    /**
     * A single Jackson mapper shared by every instance and subclass.
     */
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    protected static final Logger log = LoggerFactory.getLogger(AbstractPreparationMessageConsumer.class);

    protected final JmsTemplate jmsTemplate;
    /**
     * Runs each submitted Worker. Because readMessage only submits, the listener thread returns
     * before the message is processed.
     */
    protected final ThreadPoolTaskExecutor executor;
    private final MeterRegistry meterRegistry;

    protected Timer processTimer;
    protected Counter totalMessageCount;
    protected Counter successMessageCount;
    protected Counter failedMessageCount;

    protected AbstractPreparationMessageConsumer(
            JmsTemplate jmsTemplate, MeterRegistry meterRegistry, ThreadPoolTaskExecutor executor
    ) {
        this.jmsTemplate = jmsTemplate;
        this.meterRegistry = meterRegistry;
        this.executor = executor;
    }

    /**
     * Every 10 minutes logs will show if any deadlocked threads are present.
     */
    @Scheduled(fixedRate = 10, timeUnit = TimeUnit.MINUTES)
    public void detectDeadlock() {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        // findDeadlockedThreads returns null, not an empty array, when no thread is deadlocked,
        // and the null check relies on that.
        long[] deadlockedThreads = threadMXBean.findDeadlockedThreads();
        if (deadlockedThreads != null) {
            ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(deadlockedThreads);
            log.error("Deadlock detected:");
            for (ThreadInfo ti : threadInfos) {
                log.error("{}", ti);
            }
        } else if (log.isInfoEnabled()) {
            log.info("No deadlock detected.");
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        totalMessageCount = Counter.builder("consumer.messageCount.total")
                .description("Total count of received messages")
                .register(this.meterRegistry);

        successMessageCount = Counter.builder("consumer.messageCount.success")
                .description("Total count of success messages")
                .register(this.meterRegistry);

        failedMessageCount = Counter.builder("consumer.messageCount.failed")
                .description("Total count of failed messages")
                .register(this.meterRegistry);

        // The percentile histogram makes the timer publish bucket counts, so the metrics backend
        // can compute quantiles across instances.
        processTimer = Timer.builder("consumer.process")
                .description("Time taken to process a message")
                .publishPercentileHistogram()
                .register(this.meterRegistry);

        // GC metrics are bound once by Spring Boot's JVM metrics; binding them here again would
        // record each GC pause twice.
        new JvmMemoryMetrics().bindTo(this.meterRegistry);
        new ProcessorMetrics().bindTo(this.meterRegistry);
        new JvmThreadMetrics().bindTo(this.meterRegistry);
    }

    public void readMessage(Callable<Void> callable) {
        // The total is counted on receipt, before the task runs. Total minus success minus failed
        // therefore covers messages that are still queued, still running, or ended in an
        // exception.
        this.totalMessageCount.increment();
        // The returned Future is dropped, so an outcome shows only through the Worker's logging
        // and counters. If the executor rejects the task, its rejection policy decides what
        // happens.
        this.executor.submit(callable);
    }

    /**
     * Per-message task. A subclass supplies doWork to convert the JSON text into a
     * PreparationMessage, and that message's status decides which counter moves.
     */
    public abstract static class Worker implements Callable<Void> {

        protected final TextMessage message;
        protected final Timer processTimer;
        final JmsTemplate jmsTemplate;
        private final Counter successMessageCount;
        private final Counter failedMessageCount;

        protected Worker(TextMessage message, JmsTemplate jmsTemplate, Counter successMessageCount,
                         Counter failedMessageCount, Timer processTimer
        ) {
            this.message = message;
            this.jmsTemplate = jmsTemplate;
            this.successMessageCount = successMessageCount;
            this.failedMessageCount = failedMessageCount;
            this.processTimer = processTimer;
        }

        protected abstract PreparationMessage doWork(String json) throws JsonProcessingException;

        @Override
        public Void call() throws Exception {
            // Declared outside the try so the catch can log whatever text was read, or null if
            // getText itself failed.
            String json = null;
            try {
                json = this.message.getText();

                log.debug("Received preparation message: [{}]", json);

                PreparationMessage preparationMessage = doWork(json);

                // A reply is sent only when the sender named a reply destination. Otherwise the
                // result only updates the counters.
                if (message.getJMSReplyTo() != null) {
                    // reply carries the request id both as JMS correlation id and as a string property
                    jmsTemplate.send(
                            message.getJMSReplyTo(), session -> {
                                Message ret = session.createTextMessage(preparationMessage.toJson());
                                ret.setJMSCorrelationID(message.getJMSMessageID());
                                ret.setStringProperty("jmsCorrelationID", message.getJMSMessageID());
                                return ret;
                            }
                    );
                }

                // Counting happens after the reply, so a failed send jumps to the catch and counts
                // as neither success nor failure.
                if (preparationMessage.getStatus() == PreparationMessage.Status.OK) {
                    successMessageCount.increment();
                } else {
                    failedMessageCount.increment();
                }
            } catch (Exception e) {
                // Every exception is caught and logged together with the JSON, so call returns
                // null in every case and the pool thread never sees a failure.
                log.error("message[{}], json[{}]", e.getMessage(), json, e);
            }

            return null;
        }
    }
}
