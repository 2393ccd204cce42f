/*
 * Serves a study's structure for the current session, either from the cache or by fetching it from
 * the gateway through StudyMetadataProvider. Each fetch runs under a CacheStorage lock keyed by
 * the study id string and stores the result. It then publishes a STUDY_STRUCTURE_CACHED event
 * carrying the structure and the current authentication, and sets report flags through the
 * optional StudyReportService. getStudyMetadata checks the cache first and fetches only on a miss,
 * while the refresh methods always fetch. The loading and refresh methods carry patient, series
 * and study access-control annotations, with the study id at parameter index 0 for the study
 * check.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.StudyReportService;
import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.cache.storage.filesystem.StudyStructureStorage;
import com.ellerel.meddream.content.aspect.PatientIdAccessControl;
import com.ellerel.meddream.content.aspect.SeriesUidAccessControl;
import com.ellerel.meddream.content.aspect.StudyUidAccessControl;
import com.ellerel.meddream.content.model.ContentEvent;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.model.resource.StudyStructureStatisticsResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.lang.Nullable;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class StudyMetadataProviderWrapper {

    /**
     * Unmodifiable list of tag numbers requested by both gateway study lookups in
     * StudyMetadataProvider. It covers study, patient, series and instance fields, plus the
     * study-related counts that getStudyStructureChanges reads back.
     */
    public static final List<Integer> ATTRIBUTES = Collections.unmodifiableList(
            Arrays.asList(
                    Tags.STUDY_DATE.getTag(),
                    Tags.STUDY_TIME.getTag(),
                    Tags.STUDY_DESCRIPTION.getTag(),
                    Tags.SOURCE_AE_TITLE.getTag(),
                    Tags.PATIENT_NAME.getTag(),
                    Tags.PATIENT_ID.getTag(),
                    Tags.PATIENT_BIRTH_DATE.getTag(),
                    Tags.PATIENT_SEX.getTag(),

                    Tags.MODALITY.getTag(),
                    Tags.SERIES_DESCRIPTION.getTag(),
                    Tags.SERIES_TIME.getTag(),
                    Tags.SERIES_DATE.getTag(),
                    Tags.TRANSFER_SYNTAX_UID.getTag(),
                    Tags.SOP_INSTANCE_UID.getTag(),
                    Tags.NUMBER_OF_FRAMES.getTag(),
                    Tags.SOP_CLASS_UID.getTag(),
                    Tags.SERIES_INSTANCE_UID.getTag(),
                    Tags.REPORT.getTag(),

                    Tags.MIN_PIXEL_VALUES.getTag(),
                    Tags.MAX_PIXEL_VALUES.getTag(),
                    Tags.CHECK_SUM_VALUES.getTag(),
                    Tags.HI_DATA_STORE_ID.getTag(),
                    Tags.HI_IMAGE_SET_ID.getTag(),
                    Tags.HI_IMAGE_FRAME_ID.getTag(),
                    Tags.HI_IMAGE_SET_REGION_ID.getTag(),

                    Tags.NUMBER_OF_STUDY_RELATED_INSTANCES.getTag(),
                    Tags.NUMBER_OF_STUDY_RELATED_SERIES.getTag(),
                    Tags.SERIES_NUMBER.getTag()
            )
    );

    private final StudyStructureStorage studyStructureStorage;

    private final StudyReportService studyReportService;

    private final CacheStorage cacheStorage;

    private final StudyMetadataProvider studyMetadataProvider;

    private final ApplicationEventPublisher applicationEventPublisher;

    private final CacheProperties cacheProperties;

    /**
     * studyReportService is optional and may be null; updateReport checks for null before using
     * it.
     */
    public StudyMetadataProviderWrapper(StudyStructureStorage studyStructureStorage,
                                        @Nullable StudyReportService studyReportService,
                                        CacheStorage cacheStorage,
                                        StudyMetadataProvider studyMetadataProvider,
                                        ApplicationEventPublisher applicationEventPublisher,
                                        CacheProperties cacheProperties
    ) {
        this.studyStructureStorage = studyStructureStorage;
        this.studyReportService = studyReportService;
        this.cacheStorage = cacheStorage;
        this.studyMetadataProvider = studyMetadataProvider;
        this.applicationEventPublisher = applicationEventPublisher;
        this.cacheProperties = cacheProperties;
    }

    @PatientIdAccessControl
    @SeriesUidAccessControl
    @StudyUidAccessControl(studyIdParameterIndex = 0)
    public StudyStructureResource getStudyMetadata(StudyId studyId) throws Exception {
        return getStudyMetadata(studyId, null);
    }

    @PatientIdAccessControl
    @SeriesUidAccessControl
    @StudyUidAccessControl(studyIdParameterIndex = 0)
    public StudyStructureResource getStudyMetadata(StudyId studyId, StudyStructureStatisticsResource statisticsResource) throws Exception {
        StudyStructureResource result;
        Lock lock = null;
        // Cache entries are per session, but the lock below is keyed only by the study id string,
        // so loads of one study from different sessions share a lock key.
        CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(), studyId.getStudyUid(), studyId.getStorageId());

        try {
            // A cache hit is read without locking. Only a miss locks, fetches with no extra
            // parameters, stores the result and publishes the event.
            if (studyMetadataProvider.isFetchFromCache(cacheFile, statisticsResource)) {
                result = studyMetadataProvider.getFromCache(cacheFile);
            } else {
                // The lock is taken inside the try so the finally releases it on any later
                // failure. If lock() itself throws, lock stays null and nothing is released.
                lock = cacheStorage.lock(studyId.toString());
                result = studyMetadataProvider.getStudyStructureFromPacs(studyId, null);
                studyMetadataProvider.storeStudyStructureIfNeed(studyId, result, statisticsResource);
                applicationEventPublisher.publishEvent(new ContentEvent(this,
                        ContentEvent.Type.STUDY_STRUCTURE_CACHED,
                        result,
                        SecurityContextHolder.getContext().getAuthentication()));
            }
        } catch (UserFriendlyException e) {
            // UserFriendlyException passes through unchanged; any other failure, including gateway
            // and file errors, becomes UncheckedException.
            throw e;
        } catch (Exception e) {
            throw new UncheckedException("Failed to load cached study structure", e);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }

        // Report flags are set after the lock is released, on cache hits and fresh loads alike,
        // and after the structure has already been written.
        updateReport(studyId, result);

        return result;
    }

    /**
     * Returns the cached structure for the current session, or null on a miss. It never contacts
     * the gateway, skips the change check by passing null counts, and carries no access-control
     * annotations.
     */
    public StudyStructureResource getCachedStudyMetadata(StudyId studyId) {
        StudyStructureResource result = null;
        CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(), studyId.getStudyUid(), studyId.getStorageId());

        try {
            if (studyMetadataProvider.isFetchFromCache(cacheFile, null)) {
                result = studyMetadataProvider.getFromCache(cacheFile);
            }

            return result;
        } catch (UserFriendlyException e) {
            throw e;
        } catch (Exception e) {
            throw new UncheckedException("Failed to load cached study structure", e);
        }
    }

    /**
     * Delegates straight to getStudyMetadata(StudyId), so on a cache miss it fetches from the
     * gateway instead of returning null.
     */
    public StudyStructureResource getCachedStudyMetadataNoAcl(StudyId studyId) throws Exception {
        return getStudyMetadata(studyId);
    }

    /**
     * Always refetches and writes the structure directly through the storage, whatever the
     * configured cache lifetime, and stores no counts beside it.
     */
    @PatientIdAccessControl
    @SeriesUidAccessControl
    @StudyUidAccessControl(studyIdParameterIndex = 0)
    public StudyStructureResource refreshStudyMetadata(StudyId studyId) throws Exception {
        // The lock is taken before the try, so a failing lock() call leaves nothing to release.
        Lock lock = cacheStorage.lock(studyId.toString());
        try {
            StudyStructureResource result = studyMetadataProvider.getStudyStructureFromPacs(studyId);
            studyStructureStorage.storeToCache(result, studyId, AuthenticationTokenUtils.getSessionId());
            updateReport(studyId, result);
            applicationEventPublisher.publishEvent(new ContentEvent(this,
                    ContentEvent.Type.STUDY_STRUCTURE_CACHED,
                    result,
                    SecurityContextHolder.getContext().getAuthentication()));

            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Passes extraParameters to the gateway and first fetches fresh counts when expire-on-change
     * is on. It stores through storeStudyStructureIfNeed, so the lifetime setting and the pairing
     * of structure and counts both apply.
     */
    @PatientIdAccessControl
    @SeriesUidAccessControl
    @StudyUidAccessControl(studyIdParameterIndex = 0)
    public StudyStructureResource refreshStudyMetadata(StudyId studyId, ExtraParameters extraParameters) throws Exception {
        Lock lock = cacheStorage.lock(studyId.toString());

        try {
            StudyStructureStatisticsResource statisticsResource = getStudyStructureChangesIfConfigured(studyId.getStudyUid(), studyId.getStorageId());
            StudyStructureResource result = studyMetadataProvider.getStudyStructureFromPacs(studyId, extraParameters);
            studyMetadataProvider.storeStudyStructureIfNeed(studyId, result, statisticsResource);
            updateReport(studyId, result);
            applicationEventPublisher.publishEvent(new ContentEvent(this,
                    ContentEvent.Type.STUDY_STRUCTURE_CACHED,
                    result,
                    SecurityContextHolder.getContext().getAuthentication()));

            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Resolves the session's structure file path before locking, then asks CacheStorage to remove
     * it from the preparation cache while holding the study lock.
     */
    public void removeFromCache(StudyId studyId) {
        File file = studyStructureStorage.getCacheFile(new CacheFile(
                AuthenticationTokenUtils.getSessionId(), studyId.getStudyUid(), studyId.getStorageId()));
        Lock lock = cacheStorage.lock(studyId.toString());

        try {
            cacheStorage.removeFromPreparationCache(file);
        } finally {
            lock.unlock();
        }
    }

    public StudyStructureResource getStudyStructureFromPacs(StudyId studyId) {
        return studyMetadataProvider.getStudyStructureFromPacs(studyId);
    }

    /**
     * Returns null when expire-on-change is off, which storeStudyStructureIfNeed treats as no
     * counts to store.
     */
    private StudyStructureStatisticsResource getStudyStructureChangesIfConfigured(String studyUid, String storageId) {
        if (cacheProperties.isStudyStructureExpiresOnChange()) {
            return getStudyStructureChanges(studyUid, storageId);
        } else {
            return null;
        }
    }

    /**
     * Unlike getStudyStructureChangesIfConfigured, this always queries the gateway, whatever the
     * expire-on-change setting.
     */
    public StudyStructureStatisticsResource getStudyStructureChanges(String studyUid, String storageId) {
        return studyMetadataProvider.getStudyStructureChanges(studyUid, storageId);
    }

    /**
     * Runs only for a present, non-remote report service and a non-null result. It sets whether
     * reports can be edited and whether this study has one, and clears the remote report field.
     */
    private void updateReport(StudyId studyId, StudyStructureResource result) {
        if ((studyReportService != null) && !studyReportService.isRemoteReport() && (result != null)) {
            result.setReportIsAvailable(studyReportService.canEditReport());
            result.setHasReport(studyReportService.hasStudyReport(studyId.getStudyUid(), studyId.getStorageId()));
            result.setRemoteReport(null);
        }
    }
}
