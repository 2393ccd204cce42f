/*
 * Prepares one study instance ahead of viewing in two stages. cacheStructures warms the per-study
 * structure and search caches and clears the instance's preparation message. cacheDicom then
 * either downloads the instance through the metadata provider or stores an already saved DICOM
 * file, and passes frame content to the DICOM data cache; execute runs the two stages in that
 * order. The three structure steps share one lock per study and storage, keyed by
 * getStudyStructureCacheKey. Saved-file preparation locks per instance with the CacheKeyGenerator
 * key, which is also the key of the preparation message cache. Structures and search responses are
 * cached only when their configured lifetime passes shouldStoreToCache.
 */
package com.ellerel.meddream.content.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.content.provider.impl.StudySearchProvider;
import com.ellerel.meddream.content.utils.MultiframeConversionUtils;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;
import com.ellerel.meddream.util.UidUtils;
import com.ellerel.toolkit.jdt.utils.FrameUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ContentCache {

    private static final Logger log = LoggerFactory.getLogger(ContentCache.class);

    /**
     * Shared mapper, used only to read instance metadata files into InstanceMetaDataResource in
     * prepareFramesIfNeed.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final CachePreparationProperties cachePreparationProperties;

    private final CacheProperties cacheProperties;

    private final CacheStorage cacheStorage;

    private final StudyMetadataProviderWrapper studyMetadataProviderWrapper;

    private final StudySearchProvider studySearchProvider;

    private final CacheKeyGenerator cacheKeyGenerator;

    private final GatewayWrapper gatewayWrapper;

    private final InstanceMetadataProvider instanceMetadataProvider;

    private final DicomDataCacheWrapper dicomDataCache;

    public ContentCache(CachePreparationProperties cachePreparationProperties,
                        CacheProperties cacheProperties,
                        CacheStorage cacheStorage,
                        StudyMetadataProviderWrapper studyMetadataProviderWrapper,
                        StudySearchProvider studySearchProvider,
                        CacheKeyGenerator cacheKeyGenerator,
                        GatewayWrapper gatewayWrapper,
                        InstanceMetadataProvider instanceMetadataProvider,
                        DicomDataCacheWrapper dicomDataCache) {
        this.cachePreparationProperties = cachePreparationProperties;
        this.cacheProperties = cacheProperties;
        this.cacheStorage = cacheStorage;
        this.studyMetadataProviderWrapper = studyMetadataProviderWrapper;
        this.studySearchProvider = studySearchProvider;
        this.cacheKeyGenerator = cacheKeyGenerator;
        this.gatewayWrapper = gatewayWrapper;
        this.instanceMetadataProvider = instanceMetadataProvider;
        this.dicomDataCache = dicomDataCache;
    }

    /**
     * An exception escaping cacheStructures stops the call before any DICOM work starts.
     */
    public void execute(String studyUid,
                        String seriesUid,
                        String instanceUid,
                        String storageId,
                        boolean refreshStudyStructureOnly,
                        String dicomFile) throws Exception {

        this.cacheStructures(
                studyUid,
                seriesUid,
                instanceUid,
                storageId,
                refreshStudyStructureOnly);

        this.cacheDicom(
                studyUid,
                seriesUid,
                instanceUid,
                storageId,
                dicomFile);
    }

    public void cacheStructures(String studyUid,
                                String seriesUid,
                                String instanceUid,
                                String storageId,
                                boolean refreshStudyStructureOnly) throws Exception {
        // Example: study "1.2.3" on storage "s1" gives key "struct_1.2.3_s1", and all three
        // structure steps lock that same key.
        String key = this.getStudyStructureCacheKey(studyUid, storageId);
        // Refresh-only mode only re-reads the study metadata and leaves the preparation message
        // cache untouched.
        if (refreshStudyStructureOnly) {
            this.refreshStudyStructureIfNeed(studyUid, storageId, key);

        } else {
            if (!this.cachePreparationProperties.isSkipStructurePreparation()) {
                // Failures of either structure step are only logged, so the preparation message is
                // still removed and the caller still reaches cacheDicom.
                try {
                    this.cacheStudyStructureIfNeed(
                            studyUid,
                            seriesUid,
                            instanceUid,
                            storageId,
                            key);

                    // Runs after the structure step and takes the same key's lock again; its own
                    // lifetime setting decides whether it does anything.
                    this.cachePgwStudyResponseIfNeed(studyUid, storageId, key);

                } catch (Exception e) {
                    log.warn(e.getMessage(), e);
                }
            }
            // Cleared even when configuration skips structure preparation; this key is per
            // instance, unlike the per-study structure key.
            this.cacheStorage.removeFromPreparationMessageCache(
                    this.cacheKeyGenerator.getCacheKey(
                            studyUid,
                            seriesUid,
                            instanceUid,
                            storageId));
        }
    }

    public void cacheDicom(String studyUid,
                           String seriesUid,
                           String instanceUid,
                           String storageId,
                           String dicomFile) throws Exception {
        // A null or empty path means no local file exists, so the instance is fetched through the
        // metadata provider; otherwise the given file is stored.
        if (StringUtils.isEmpty(dicomFile)) {
            this.downloadDicomAndPrepare(
                    studyUid,
                    seriesUid,
                    instanceUid,
                    storageId);
        } else {
            this.prepareSavedDicom(
                    studyUid,
                    seriesUid,
                    instanceUid,
                    storageId,
                    dicomFile);
            // The received file is deleted only after prepareSavedDicom returns, and only when the
            // storage uses direct integration and is set to clear received files; if preparation
            // throws, the file stays on disk.
            if (this.gatewayWrapper.isDirectIntegrationUsed(storageId)
                    && this.gatewayWrapper.isClearPrepareReceivedFile(storageId)) {
                Files.delete(Paths.get(dicomFile));
            }
        }
    }

    @NotNull
    String getStudyStructureCacheKey(String studyUid, String storageId) {
        return new StringBuilder("struct_")
                .append(studyUid)
                .append("_")
                .append(storageId)
                .toString();
    }

    /**
     * Takes the structure-key lock, so a refresh cannot overlap the other two structure steps for
     * the same study; failures are logged and swallowed, and the lock is released in finally.
     */
    void refreshStudyStructureIfNeed(String studyUid, String storageId, String key) {
        // The study structure is only prepared when it is cached for at least a day.
        if (this.shouldStoreToCache(this.cacheProperties.getStudyStructureSec())) {
            Lock lock = cacheStorage.lock(key);
            try {
                this.studyMetadataProviderWrapper.refreshStudyMetadata(
                        new StudyId(
                                studyUid,
                                storageId));

            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The threshold is inclusive: 86399 gives false and 86400 gives true. The structure check and
     * the search-response check both use it.
     */
    boolean shouldStoreToCache(long structureCacheSec) {
        return structureCacheSec >= 86400;
    }

    /**
     * Unlike the refresh-only path, exceptions here propagate to cacheStructures, which logs them.
     */
    void cacheStudyStructureIfNeed(String studyUid,
                                   String seriesUid,
                                   String instanceUid,
                                   String storageId,
                                   String key) throws Exception {
        if (this.shouldStoreToCache(this.cacheProperties.getStudyStructureSec())) {
            Lock lock = this.cacheStorage.lock(key);
            // Empty placeholder series: when the wanted series is absent, orElse yields it, so the
            // instance search finds nothing instead of dereferencing null.
            StudyStructureResource.Series series = new StudyStructureResource.Series();
            series.setInstances(new ArrayList<>());
            try {
                Optional<StudyStructureResource.Instance> optional;
                StudyStructureResource studyStructureResource = this.studyMetadataProviderWrapper.getCachedStudyMetadata(
                        new StudyId(
                                studyUid,
                                storageId));

                // A missing cached structure, a missing series, or a series without the instance
                // all end as an empty Optional. Example: cached series A has instances 1 and 2; a
                // request for A/3 gives empty and triggers a refresh, while A/2 matches and leaves
                // the cache as is.
                optional = (studyStructureResource == null ? Optional.<StudyStructureResource.Instance>empty()
                        : studyStructureResource.getSeries().stream()
                        .filter(seriesItem -> seriesUid.equals(seriesItem.getSeriesInstanceUID()))
                        .findFirst()
                        .orElse(series)
                        .getInstances()
                        .stream()
                        .filter(instance -> instanceUid.equals(instance.getSopInstanceUID()))
                        .findFirst());

                if (!optional.isPresent()) {
                    // The refresh reloads the whole study's metadata, not just the one instance.
                    this.studyMetadataProviderWrapper.refreshStudyMetadata(
                            new StudyId(
                                    studyUid,
                                    storageId));
                }

            } finally {
                lock.unlock();
            }
        }
    }

    void cachePgwStudyResponseIfNeed(String studyUid, String storageId, String key) throws Exception {
        // Governed by its own lifetime setting, independent of the structure lifetime.
        if (this.shouldStoreToCache(this.cacheProperties.getPgwStudyResponseSec())) {
            // The query asks for seven study-level fields and is filtered to this single study
            // UID.
            SearchAPI.Query query = new SearchAPI.Query();
            query.addField(Tags.STUDY_INSTANCE_UID);
            query.addField(Tags.MODALITY);
            query.addField(Tags.PATIENT_ID);
            query.addField(Tags.PATIENT_NAME);
            query.addField(Tags.STUDY_DESCRIPTION);
            query.addField(Tags.STUDY_DATE);
            query.addField(Tags.STUDY_TIME);
            query.addFilter(Tags.STUDY_INSTANCE_UID, studyUid);

            Lock lock = this.cacheStorage.lock(key);
            try {
                // The returned content is discarded; only the call's effect inside the search
                // provider is wanted here.
                this.studySearchProvider.getContent(new StudySearchProvider.Parameter(
                        new CacheFile.StudySearchFilter(storageId, query),
                        new ExtraParameters(),
                        Collections.emptyList()));
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Clears earlier copies of the instance in the plugin and in the metadata storage, then
     * fetches the metadata again and prepares frames without a local DICOM file.
     */
    void downloadDicomAndPrepare(String studyUid,
                              String seriesUid,
                              String instanceUid,
                              String storageId) throws Exception {
        InstanceId instanceId = new InstanceId(
                studyUid,
                seriesUid,
                instanceUid,
                storageId);

        // Identifies the instance for the isCached and remove calls on the metadata storage below.
        CacheFile cachedInstance = new CacheFile(null,
                instanceId.getStudyUid(),
                instanceId.getSeriesUid(),
                instanceId.getInstanceUid(),
                instanceId.getStorageId());

        // Without the event API the plugin's cached image is not cleared; this is only logged at
        // debug level.
        if (this.gatewayWrapper.isEventApiEnabled(storageId)) {
            // Clean the plugin cache
            this.gatewayWrapper.pushEvent(
                    storageId,
                    new Event(
                            Event.EventType.CACHED_IMAGE_CLEAR,
                            new Event.CacheKey(
                                    null,
                                    studyUid,
                                    seriesUid,
                                    instanceUid)));
        } else {
            log.debug("Plugin cache for storage [{}] not cleaned as EventApi for the storage is not enabled.", storageId);
        }

        // An existing entry is removed before getContent is called, so the instance is prepared
        // again rather than kept as cached.
        if (this.instanceMetadataProvider.getStorage().isCached(cachedInstance)) {
            log.debug("Recaching instance: {}.", instanceId);
            this.instanceMetadataProvider.getStorage().remove(cachedInstance);
        } else {
            log.debug("Executing preparation for {}.", instanceId);
        }
        File file = instanceMetadataProvider.getContent(instanceId);

        // No local file exists on this path, so null is passed as dicomFile.
        this.prepareFramesIfNeed(file, storageId, null);
    }

    /**
     * Reads the instance's metadata JSON and routes the instance by frame count and type; a null
     * or zero frame count means nothing is done.
     */
    void prepareFramesIfNeed(File instanceMetadataFile, String storageId, String dicomFile) throws Exception {
        InstanceMetaDataResource metaDataResource =
                OBJECT_MAPPER.readValue(instanceMetadataFile, InstanceMetaDataResource.class);
        // Only instances that have frames are prepared
        if (metaDataResource.getNumberOfFrames() != null
                && metaDataResource.getNumberOfFrames() > 0) {
            // When FrameUtils says frames need not be extracted, the instance goes to multi-frame
            // video conversion if the preparation settings and metadata allow it, and to plain
            // frame storage otherwise.
            if (!FrameUtils.shouldExtractFrames(
                    metaDataResource.getSopClassUID(),
                    metaDataResource.getModality(),
                    metaDataResource.getNumberOfFrames())) {
                if (MultiframeConversionUtils.isConvertable(
                        cachePreparationProperties,
                        metaDataResource)) {
                    this.dicomDataCache.storeMultiFramesToCacheAndConvertToVideo(
                            metaDataResource.getStudyInstanceUID(),
                            metaDataResource.getSeriesInstanceUID(),
                            metaDataResource.getSopInstanceUID(),
                            storageId,
                            dicomFile);
                } else {
                    this.dicomDataCache.storeFramesToCache(
                            metaDataResource.getStudyInstanceUID(),
                            metaDataResource.getSeriesInstanceUID(),
                            metaDataResource.getSopInstanceUID(),
                            storageId,
                            dicomFile);
                }
            } else {
                // Otherwise the instance is stored under series and SOP UIDs that UidUtils derives
                // from the real ones. The returned Future is not awaited, and a null dicomFile
                // becomes a null File.
                this.dicomDataCache.storeToCache(
                        metaDataResource.getStudyInstanceUID(),
                        UidUtils.makeFakeSeriesInstanceUid(
                                metaDataResource.getSeriesInstanceUID(),
                                metaDataResource.getSopInstanceUID()),
                        UidUtils.makeFakeSopInstanceUid(
                                metaDataResource.getSopInstanceUID(),
                                2),
                        storageId,
                        dicomFile == null ? null : new File(dicomFile));
            }
        }
    }

    /**
     * Prepares a received file under a per-instance lock and uses the preparation message cache to
     * skip work or to report an earlier failure.
     */
    void prepareSavedDicom(String studyUid,
                                  String seriesUid,
                                  String instanceUid,
                                  String storageId,
                                  String dicomFile) throws Exception {
        // Same key scheme as the preparation message entry that cacheStructures removes.
        String cacheKey = this.cacheKeyGenerator.getCacheKey(
                studyUid,
                seriesUid,
                instanceUid,
                storageId);
        Lock lock = this.dicomDataCache.lockInstance(cacheKey);
        try {
            PreparationMessage preparationMessage = cacheStorage.getFromPreparationMessageCache(cacheKey);

            // An existing message with any status other than ERROR means nothing is done; an ERROR
            // message is rethrown as UncheckedException carrying its text.
            if (preparationMessage != null) {
                if (preparationMessage.getStatus() == PreparationMessage.Status.ERROR) {
                    throw new UncheckedException(preparationMessage.getMessage());
                }
            } else {
                Future<Boolean> future = this.dicomDataCache.storeToCache(
                        studyUid,
                        seriesUid,
                        instanceUid,
                        storageId,
                        new File(dicomFile));

                // Blocks until storing finishes, so the metadata is read only after the store
                // completes; a store failure surfaces as ExecutionException.
                future.get();

                File file = this.instanceMetadataProvider.getContent(
                        new InstanceId(
                                studyUid,
                                seriesUid,
                                instanceUid,
                                storageId));

                this.prepareFramesIfNeed(file, storageId, dicomFile);
            }

        } finally {
            // Released through the DICOM data cache, the same component that issued the lock.
            this.dicomDataCache.unlock(lock);
        }
    }
}
