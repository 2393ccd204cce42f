/*
 * Serves real-time preparation requests from the preparation request queue, with as many
 * concurrent listeners as com.ellerel.preparation.coreThreadCount sets. Each text message becomes
 * a Worker that is handed to the inherited readMessage. The Worker parses a JmsPreparationRequest
 * and, according to its action, asks the DICOM data cache to store an instance, store its frames,
 * or store multi-frame data and convert it to video. The outcome is a PreparationMessage with
 * status OK or ERROR. This is the same type the real-time producer parses from its reply, where an
 * ERROR status counts as failure. Active only under the jms-consumer profile.
 */
package com.ellerel.meddream.preparation.jms.realtime;

import com.ellerel.meddream.cache.service.DicomDataCache;
import com.ellerel.meddream.model.JmsPreparationRequest;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.preparation.jms.AbstractPreparationMessageConsumer;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;

import jakarta.jms.TextMessage;

import java.io.File;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@Profile("jms-consumer")
public class PreparationMessageConsumer extends AbstractPreparationMessageConsumer {

    final DicomDataCache dicomDataCache;

    public PreparationMessageConsumer(JmsTemplate jmsTemplate,
                                      DicomDataCache dicomDataCache,
                                      MeterRegistry meterRegistry,
                                      @Qualifier("jms-message-executor")
                                      ThreadPoolTaskExecutor executor) {

        super(jmsTemplate, meterRegistry, executor);
        this.dicomDataCache = dicomDataCache;
    }


    /**
     * The number of concurrent listeners is read from com.ellerel.preparation.coreThreadCount.
     */
    @JmsListener(destination = PreparationMessageProducer.JMS_PREPARATION_REQUEST_QUEUE, concurrency = "${com.ellerel.preparation.coreThreadCount}")
    public void onMessage(final TextMessage textMessage) {

        super.readMessage(new Worker(textMessage, jmsTemplate, dicomDataCache, successMessageCount, failedMessageCount));
    }


    static class Worker extends AbstractPreparationMessageConsumer.Worker {

        final DicomDataCache dicomDataCache;

        public Worker(TextMessage message,
                      JmsTemplate jmsTemplate,
                      DicomDataCache dicomDataCache,
                      Counter successMessageCount,
                      Counter failedMessageCount) {

            // The process timer is null here, and doWork below never records into one, so unlike
            // the preliminary worker this one's processing time is not timed.
            super(message, jmsTemplate, successMessageCount, failedMessageCount, null);
            this.dicomDataCache = dicomDataCache;
        }

        @Override
        protected PreparationMessage doWork(String json) {

            PreparationMessage ret = new PreparationMessage(PreparationMessage.Status.OK);

            try {
                var request = OBJECT_MAPPER.readValue(json, JmsPreparationRequest.class);
                // A null action makes the switch throw NullPointerException, which the catch turns
                // into an ERROR result. An action with no case here does nothing and leaves the
                // result OK.
                switch (request.getAction()) {
                    case STORE_TO_CACHE -> {

                        // The path is wrapped in a File only when present, so a null path is
                        // passed on as null; the other two actions pass the path string unchanged.
                        // The future.get() below rethrows a failure of the asynchronous store as
                        // an ExecutionException, which becomes an ERROR result.
                        Future<Boolean> future = dicomDataCache.storeToCache(
                                request.getStudyUid(),
                                request.getSeriesUid(),
                                request.getInstanceUid(),
                                request.getStorageId(),
                                request.getDicomFile() == null ? null :
                                        new File(request.getDicomFile()),
                                JmsPreparationRequest.covertToExtraParameters(request.getExtraParameters()),
                                request.getSessionId());

                        // wait until the instance is stored before replying
                        future.get();
                    }

                    // Nothing from this call is awaited or read back, so only exceptions it throws
                    // mark the request as failed.
                    case STORE_FRAMES_TO_CACHE ->
                            dicomDataCache.storeFramesToCache(
                                    request.getStudyUid(),
                                    request.getSeriesUid(),
                                    request.getInstanceUid(),
                                    request.getStorageId(),
                                    request.getDicomFile(),
                                    JmsPreparationRequest.covertToExtraParameters(request.getExtraParameters()),
                                    request.getSessionId());

                    // Same handling as the frames case: only exceptions thrown by the call itself
                    // produce an ERROR result.
                    case STORE_MULTI_FRAMES_TO_CACHE_AND_CONVERT_TO_VIDEO ->
                            dicomDataCache.storeMultiFramesToCacheAndConvertToVideo(
                                    request.getStudyUid(),
                                    request.getSeriesUid(),
                                    request.getInstanceUid(),
                                    request.getStorageId(),
                                    request.getDicomFile(),
                                    JmsPreparationRequest.covertToExtraParameters(request.getExtraParameters()),
                                    request.getSessionId());
                }

            } catch (Exception e) {
                log.error(e.getMessage(), e);
                // Errors are caught rather than rethrown, so a failing request still yields a
                // result. A message-less exception falls back to its toString, and double quotes
                // become single quotes.
                ret = new PreparationMessage(PreparationMessage.Status.ERROR,
                        (e.getMessage() == null ? e.toString() : e.getMessage()).replace("\"", "'"));
            }

            return ret;
        }
    }
}
