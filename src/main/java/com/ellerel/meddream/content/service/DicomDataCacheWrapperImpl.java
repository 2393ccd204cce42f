/*
 * Adapts DicomDataCache to the DicomDataCacheWrapper interface for in-process preparation and adds
 * the caller's session context to each call. Every store method builds ExtraParameters for the
 * storage from AuthenticationTokenUtils and adds the session id to them as SESSION_ID. The session
 * id is also passed as a separate argument, while lock and unlock pass straight through. The bean
 * is registered only when the jms-preparation Spring profile is inactive.
 */
package com.ellerel.meddream.content.service;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.DicomDataCache;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("!jms-preparation")
public class DicomDataCacheWrapperImpl implements DicomDataCacheWrapper {

    /**
     * Every call delegates to this cache; the wrapper keeps no state of its own.
     */
    private final DicomDataCache dicomDataCache;

    public DicomDataCacheWrapperImpl(DicomDataCache dicomDataCache) {
        this.dicomDataCache = dicomDataCache;
    }

    /**
     * Variant without a local file; the returned Future comes straight from DicomDataCache.
     */
    @Override
    public Future<Boolean> storeToCache(final String studyUid,
                                        final String seriesUid,
                                        final String instanceUid,
                                        final String storageId) {
        return this.dicomDataCache.storeToCache(
                studyUid,
                seriesUid,
                instanceUid,
                storageId,
                this.getExtraParameters(storageId),
                AuthenticationTokenUtils.getSessionId());
    }

    /**
     * Same as above with a local DICOM file; ContentCache.prepareSavedDicom waits on this Future
     * before reading the metadata.
     */
    @Override
    public Future<Boolean> storeToCache(final String studyUid,
                                        final String seriesUid,
                                        final String instanceUid,
                                        final String storageId,
                                        final File dicomFile) {
        return this.dicomDataCache.storeToCache(
                studyUid,
                seriesUid,
                instanceUid,
                storageId,
                dicomFile,
                this.getExtraParameters(storageId),
                AuthenticationTokenUtils.getSessionId());
    }

    /**
     * The returned lock must be handed back to unlock here, as prepareSavedDicom does in a finally
     * block.
     */
    @Override
    public Lock lockInstance(String cacheKey) {
        return this.dicomDataCache.lockInstance(cacheKey);
    }

    @Override
    public void unlock(Lock lock) {
        this.dicomDataCache.unlock(lock);
    }

    /**
     * Takes the file as a path string, unlike storeToCache. ContentCache's download path passes
     * null here when no local file exists.
     */
    @Override
    public void storeFramesToCache(final String studyUid,
                                   final String seriesUid,
                                   final String instanceUid,
                                   final String storageId,
                                   final String dicomFile) throws Exception {
        this.dicomDataCache.storeFramesToCache(
                studyUid,
                seriesUid,
                instanceUid,
                storageId,
                dicomFile,
                this.getExtraParameters(storageId),
                AuthenticationTokenUtils.getSessionId());
    }

    /**
     * Same arguments and context as storeFramesToCache; ContentCache picks this variant when
     * MultiframeConversionUtils reports the instance as convertible.
     */
    @Override
    public void storeMultiFramesToCacheAndConvertToVideo(final String studyUid,
                                                         final String seriesUid,
                                                         final String instanceUid,
                                                         final String storageId,
                                                         final String dicomFile) throws Exception {
        this.dicomDataCache.storeMultiFramesToCacheAndConvertToVideo(
                studyUid,
                seriesUid,
                instanceUid,
                storageId,
                dicomFile,
                this.getExtraParameters(storageId),
                AuthenticationTokenUtils.getSessionId());
    }

    /**
     * Built on each call from the token data for the given storage, with the current session id
     * added under SESSION_ID before it is returned.
     */
    private ExtraParameters getExtraParameters(String storageId) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);
        extraParameters.addParameter(ExtraParameters.Parameter.SESSION_ID, AuthenticationTokenUtils.getSessionId());
        return extraParameters;
    }

}
