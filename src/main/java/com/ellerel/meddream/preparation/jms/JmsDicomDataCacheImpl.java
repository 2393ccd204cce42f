/*
 * Implements the DICOM cache wrapper for the jms-preparation profile by turning each
 * cache-preparation call into a JmsPreparationRequest sent through the preparation producer, while
 * locking stays with DicomDataCache. Each request carries the current session id and
 * storage-specific extra parameters, taken from AuthenticationTokenUtils at call time, so the
 * calls must run where that context is available. The storeToCache methods return the send Future
 * at once, and the frame methods block on it.
 */
package com.ellerel.meddream.preparation.jms;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.DicomDataCache;
import com.ellerel.meddream.model.JmsPreparationRequest;
import com.ellerel.meddream.preparation.jms.realtime.PreparationMessageProducer;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("jms-preparation")
public class JmsDicomDataCacheImpl implements DicomDataCacheWrapper {

    private static final Logger log = LoggerFactory.getLogger(JmsDicomDataCacheImpl.class);

    private final DicomDataCache dicomDataCache;
    private final PreparationMessageProducer preparationMessageProducer;

    public JmsDicomDataCacheImpl(
            DicomDataCache dicomDataCache,
            PreparationMessageProducer preparationMessageProducer
    ) {
        this.dicomDataCache = dicomDataCache;
        this.preparationMessageProducer = preparationMessageProducer;
    }

    @Override
    public Future<Boolean> storeToCache(
            final String studyUid,
            final String seriesUid,
            final String instanceUid,
            final String storageId
    ) {
        // Passes null as the file path, which is the only difference from the overload below.
        return preparationMessageProducer.send(
                new JmsPreparationRequest(
                        studyUid, seriesUid, instanceUid, storageId, null,
                        getExtraParameters(storageId), AuthenticationTokenUtils.getSessionId(),
                        JmsPreparationRequest.Action.STORE_TO_CACHE
                )
        );
    }

    @Override
    public Future<Boolean> storeToCache(
            final String studyUid,
            final String seriesUid,
            final String instanceUid,
            final String storageId,
            final File dicomFile
    ) {
        return preparationMessageProducer.send(
                new JmsPreparationRequest(
                        studyUid, seriesUid, instanceUid, storageId,
                        dicomFile.getAbsolutePath(), getExtraParameters(storageId), AuthenticationTokenUtils.getSessionId(),
                        JmsPreparationRequest.Action.STORE_TO_CACHE
                )
        );
    }

    @Override
    public Lock lockInstance(String cacheKey) {
        // Lock and unlock bypass JMS and delegate straight to DicomDataCache.
        return this.dicomDataCache.lockInstance(cacheKey);
    }

    @Override
    public void unlock(Lock lock) {
        this.dicomDataCache.unlock(lock);
    }

    @Override
    public void storeFramesToCache(
            final String studyUid,
            final String seriesUid,
            final String instanceUid,
            final String storageId,
            final String dicomFile
    ) throws Exception {
        // Any ExecutionException or InterruptedException from get reaches the caller unchanged.
        // The Boolean the send task returns is ignored, so only a thrown failure is reported.
        Future<Boolean> future = preparationMessageProducer.send(
                new JmsPreparationRequest(
                        studyUid, seriesUid, instanceUid, storageId,
                        dicomFile, getExtraParameters(storageId), AuthenticationTokenUtils.getSessionId(),
                        JmsPreparationRequest.Action.STORE_FRAMES_TO_CACHE
                )
        );
        // we wait for response
        future.get();
    }

    @Override
    public void storeMultiFramesToCacheAndConvertToVideo(
            final String studyUid,
            final String seriesUid,
            final String instanceUid,
            final String storageId,
            final String dicomFile
    ) throws Exception {
        Future<Boolean> future = preparationMessageProducer.send(
                new JmsPreparationRequest(
                        studyUid, seriesUid, instanceUid, storageId,
                        dicomFile, getExtraParameters(storageId), AuthenticationTokenUtils.getSessionId(),
                        JmsPreparationRequest.Action.STORE_MULTI_FRAMES_TO_CACHE_AND_CONVERT_TO_VIDEO
                )
        );
        try {
            // Unlike storeFramesToCache, this method logs and swallows failures, so callers cannot
            // tell whether the conversion request went through.
            future.get();
        } catch (InterruptedException e) {
            log.warn(e.getMessage(), e);
            // Restores the interrupt flag, which was cleared when the exception was thrown, so
            // code further up the stack can still notice the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private ExtraParameters getExtraParameters(String storageId) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);
        // The session id is added to the extra parameters as well as passed as its own request
        // field, so both carry the same value.
        extraParameters.addParameter(ExtraParameters.Parameter.SESSION_ID, AuthenticationTokenUtils.getSessionId());
        return extraParameters;
    }

}
