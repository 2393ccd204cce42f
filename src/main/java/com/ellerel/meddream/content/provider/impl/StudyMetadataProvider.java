/*
 * Loads a study's structure from the gateway and decides whether a cached copy for the current
 * session may still be used. A cached structure is accepted when the structure storage reports it
 * within the configured age. When expire-on-change is enabled and fresh counts are supplied, the
 * series and instance counts stored beside it must also match. The structure and its counts are
 * written as a pair: a failure writing the counts deletes the structure just written.
 * StudyMetadataProviderWrapper calls these methods and does all locking; nothing here takes a
 * lock.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.StudyStructureStatisticsStorage;
import com.ellerel.meddream.cache.storage.filesystem.StudyStructureStorage;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.exception.NoSuchStudyException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.model.resource.StudyStructureStatisticsResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;

/**
 * The id type argument is Void because StudyMetadataProviderWrapper calls the helper methods below
 * directly instead of passing an id through this provider.
 */
@Service
class StudyMetadataProvider extends BaseContentProvider<StudyStructureResource, Void> {

    private final CacheProperties cacheProperties;

    private final StudyStructureStorage studyStructureStorage;

    private final StudyStructureStatisticsStorage studyStructureStatisticsStorage;
    
    private final GatewayWrapper gatewayWrapper;

    public StudyMetadataProvider(CachePreparationProperties cachePreparationProperties,
                                 CacheProperties cacheProperties,
                                 StudyStructureStorage studyStructureStorage,
                                 GatewayWrapper gatewayWrapper,
                                 CacheStorage cacheStorage,
                                 DicomDataCacheWrapper dicomDataCache,
                                 CacheKeyGenerator cacheKeyGenerator,
                                 StudyStructureStatisticsStorage studyStructureStatisticsStorage) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.cacheProperties = cacheProperties;
        this.studyStructureStorage = studyStructureStorage;
        this.gatewayWrapper = gatewayWrapper;
        this.studyStructureStatisticsStorage = studyStructureStatisticsStorage;
    }

    /**
     * Starts from the structure storage's age check against getStudyStructureSec(), and a false
     * there is final. A true result is overturned only when all three extra conditions hold: fresh
     * counts were supplied, expire-on-change is enabled, and counts were cached for the same
     * session, study and storage. A missing counts file therefore leaves the cached structure in
     * use with no change check.
     */
    boolean isFetchFromCache(CacheFile cacheFile, StudyStructureStatisticsResource freshResource) throws IOException {
        boolean ret = studyStructureStorage.isFetchFromCache(cacheFile, cacheProperties.getStudyStructureSec());

        if (ret && freshResource != null && cacheProperties.isStudyStructureExpiresOnChange() && studyStructureStatisticsStorage.isCached(cacheFile)) {
            File file = studyStructureStatisticsStorage.getCacheFile(cacheFile);
            // The counts file holds "series,instances", for example "4,250" giving 4 series and
            // 250 instances. Text that is not an integer throws NumberFormatException, and fewer
            // than two fields throws ArrayIndexOutOfBoundsException; both reach the caller.
            String[] strings = Files.readString(file.toPath()).split(",");
            StudyStructureStatisticsResource cachedResource = new StudyStructureStatisticsResource(Integer.valueOf(strings[0]),
                    Integer.valueOf(strings[1]));

            // A mismatch, such as 4 series and 250 instances cached against 4 and 251 online after
            // a new instance arrived, marks the cache stale so the caller refetches.
            if (!freshResource.equals(cachedResource)) {
                LOGGER.debug("Expiring a cached study structure for study={} storage={} because of a change: online series={} instances={}, cached series={} instances={}",
                        cacheFile.getStudyUid(), cacheFile.getStorageId(),
                        freshResource.numberOfStudyRelatedSeries(), freshResource.numberOfStudyRelatedInstances(),
                        cachedResource.numberOfStudyRelatedSeries(), cachedResource.numberOfStudyRelatedInstances());
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Both files are written under the current session id, so isFetchFromCache can find them later
     * only through a CacheFile built with that same session.
     */
    void storeStudyStructureIfNeed(StudyId studyId, StudyStructureResource result, StudyStructureStatisticsResource statisticsResource) throws Exception {
        // A lifetime of zero or less turns caching off entirely, so neither the structure nor its
        // counts is written.
        if (cacheProperties.getStudyStructureSec() > 0) {
            studyStructureStorage.storeToCache(result, studyId, AuthenticationTokenUtils.getSessionId());

            if (statisticsResource != null && cacheProperties.isStudyStructureExpiresOnChange()) {
                // If writing the counts fails, the structure written just before is deleted and
                // the original exception is rethrown. Without the delete, isFetchFromCache would
                // find a structure with no counts beside it and keep serving it without a change
                // check.
                try {
                    studyStructureStatisticsStorage.storeToCache(statisticsResource, studyId, AuthenticationTokenUtils.getSessionId());
                } catch (Exception e) {
                    CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(), studyId.getStudyUid(),
                            studyId.getStorageId());
                    File file = studyStructureStorage.getCacheFile(cacheFile);

                    if(file.exists()) {
                        Files.delete(file.toPath());
                    }

                    throw e;
                }
            }
        }
    }

    StudyStructureResource getFromCache(CacheFile cacheFile) throws IOException {
        return studyStructureStorage.getFromCache(cacheFile);
    }

    StudyStructureResource getStudyStructureFromPacs(final StudyId studyId) {

        return getStudyStructureFromPacs(studyId, null);
    }

    /**
     * extraParameters may be null, as in the one-argument overload; an empty gateway answer
     * becomes NoSuchStudyException.
     */
    StudyStructureResource getStudyStructureFromPacs(final StudyId studyId, ExtraParameters extraParameters) {

        final StudyResponse response = gatewayWrapper.findStudy(studyId.getStorageId(), studyId.getStudyUid(), StudyMetadataProviderWrapper.ATTRIBUTES, extraParameters)
                .orElseThrow(() -> new NoSuchStudyException(studyId.getStorageId(), studyId.getStudyUid()));

        return new StudyStructureResource.Builder().withStudyResponse(response).build();
    }

    StudyStructureStatisticsResource getStudyStructureChanges(String studyUid, String storageId) {

        try {
            final ExtraParameters parameters = new ExtraParameters();
            // This parameter asks the gateway to include the study-related series and instance
            // counts, which are read back below as attributes.
            parameters.addParameter(ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED, Boolean.TRUE);

            StudyResponse response = gatewayWrapper.findStudy(storageId, studyUid, StudyMetadataProviderWrapper.ATTRIBUTES, parameters)
                    .orElseThrow(() -> new NoSuchStudyException(storageId, studyUid));

            Study study = response.getStudy();

            // Both attributes are cast straight to Integer. A value of another type throws
            // ClassCastException, which the last handler wraps as MedDreamException.
            return new StudyStructureStatisticsResource(
                    (Integer) study.getAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES),
                    (Integer) study.getAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES));
        } catch (AccessDeniedException | UserFriendlyException e) {
            // Access denials and user-facing messages pass through unchanged.
            // IllegalArgumentException keeps its own message, and every other failure is wrapped
            // with a generic one.
            throw e;
        } catch (IllegalArgumentException e) {
            throw new MedDreamException(e.getMessage(), e);
        } catch (Exception e) {
            throw new MedDreamException("Failed to recalculate study structure changes", e);
        }
    }
}
