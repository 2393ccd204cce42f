/*
 * Runs preliminary preparation requests taken off the preliminary request queue. Each incoming
 * text message is wrapped in a Worker and passed to the inherited readMessage, together with the
 * shared JmsTemplate, success and failure counters and process timer. The Worker parses the JSON
 * body into a JmsPreliminaryPreparationRequest and hands its study, series, instance, storage id,
 * structure-only flag and file to the content cache. It turns the outcome into an OK or ERROR
 * PreparationMessage. Active only under the jms-preliminary-consumer profile, listening on the
 * queue constant declared by the preliminary producer.
 */
package com.ellerel.meddream.preparation.jms.preliminary;

import com.ellerel.meddream.content.service.ContentCache;
import com.ellerel.meddream.model.JmsPreliminaryPreparationRequest;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.preparation.jms.AbstractPreparationMessageConsumer;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import jakarta.jms.TextMessage;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@Profile("jms-preliminary-consumer")
public class PreliminaryPreparationMessageConsumer extends AbstractPreparationMessageConsumer {

    private final ContentCache contentCache;

    public PreliminaryPreparationMessageConsumer(
            JmsTemplate jmsTemplate,
            MeterRegistry meterRegistry,
            ContentCache contentCache,
            @Qualifier("jms-message-executor")
            ThreadPoolTaskExecutor executorService) {

        super(jmsTemplate, meterRegistry, executorService);
        this.contentCache = contentCache;
    }

    @JmsListener(destination = PreliminaryPreparationMessageProducer.JMS_PRELIMINARY_PREPARATION_REQUEST_QUEUE)
    public void onMessage(final TextMessage textMessage) {

        // A new Worker is built for every message, while the counters and timer it receives are
        // the consumer's inherited instances shared by all workers.
        super.readMessage(new Worker(textMessage, jmsTemplate, successMessageCount, failedMessageCount, contentCache, processTimer));
    }

    static class Worker extends AbstractPreparationMessageConsumer.Worker {

        /**
         * Declared here so that this worker's log entries carry the Worker class name.
         */
        protected final static Logger log = LoggerFactory.getLogger(Worker.class);
        private final ContentCache contentCache;

        public Worker(TextMessage message, JmsTemplate jmsTemplate, Counter successMessageCount, Counter failedMessageCount,
                      ContentCache contentCache, Timer processTimer) {
            super(message, jmsTemplate, successMessageCount, failedMessageCount, processTimer);
            this.contentCache = contentCache;
        }

        @Override
        protected PreparationMessage doWork(String json) {

            // The whole parse-and-execute step runs inside processTimer.record. Its Supplier form
            // returns the lambda's PreparationMessage, so each message's duration is recorded
            // whether it ends OK or ERROR.
            return processTimer.record(() -> {

                var start = Instant.now();
                PreparationMessage ret = new PreparationMessage(PreparationMessage.Status.OK);

                try {
                    var request = OBJECT_MAPPER.readValue(json, JmsPreliminaryPreparationRequest.class);

                    contentCache.execute(request.getStudyUid(), request.getSeriesUid(), request.getInstanceUid(),
                            request.getStorageId(), request.isRefreshStudyStructureOnly(), request.getDicomFile());

                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    // Any failure, including malformed JSON, becomes an ERROR result instead of
                    // propagating. An exception with no message, such as a bare
                    // NullPointerException, falls back to its toString, and double quotes in the
                    // text become single quotes.
                    ret = new PreparationMessage(PreparationMessage.Status.ERROR,
                            (e.getMessage() != null ? e.getMessage() : e.toString()).replace("\"", "'"));
                }

                log.debug("Processing duration [{} ms]", Instant.now().toEpochMilli() - start.toEpochMilli());

                return ret;

            });
        }

    }

}
