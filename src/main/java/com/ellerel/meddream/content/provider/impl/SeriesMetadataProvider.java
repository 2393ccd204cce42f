/*
 * Returns the cached metadata files for every instance in a series, one File per instance in
 * series order. getContent resolves the series from study metadata, filters it, and downloads what
 * is missing. It then fetches each instance's metadata in parallel on the
 * "series-metadata-executor" pool and waits for all results. getSeries matches the requested
 * series by its series instance UID and, when present, its fake series id, after optional
 * filtering and study structure recreation.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.api.StudyStructureFilter;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.model.SeriesId;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.content.service.DicomDownloader;
import com.ellerel.meddream.content.service.structure.StudyStructureResourceService;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.util.UidUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class SeriesMetadataProvider extends BaseContentProvider<List<File>, SeriesId> {

    private final StudyMetadataProviderWrapper studyMetadataProviderWrapper;
    private final InstanceMetadataProvider instanceMetadataProvider;
    private final StudyStructureFilter studyStructureFilter;
    private final DicomDownloader dicomDownloader;
    private final ThreadPoolTaskExecutor taskExecutor;
    private final StudyStructureResourceService studyStructureResourceService;

    public SeriesMetadataProvider(CachePreparationProperties cachePreparationProperties,
                                  StudyMetadataProviderWrapper studyMetadataProviderWrapper, InstanceMetadataProvider instanceMetadataProvider,
                                  StudyStructureFilter studyStructureFilter, DicomDownloader dicomDownloader, @Qualifier("series-metadata-executor") ThreadPoolTaskExecutor taskExecutor,
                                  StudyStructureResourceService studyStructureResourceService, CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.studyMetadataProviderWrapper = studyMetadataProviderWrapper;
        this.instanceMetadataProvider = instanceMetadataProvider;
        this.studyStructureFilter = studyStructureFilter;
        this.dicomDownloader = dicomDownloader;
        this.taskExecutor = taskExecutor;
        this.studyStructureResourceService = studyStructureResourceService;
    }

    @Override
    public List<File> getContent(SeriesId seriesId) throws Exception {
        // Read on the request thread because Spring Security's default context holder is
        // thread-bound and the pool threads would not see it.
        SecurityContext context = SecurityContextHolder.getContext();
        Authentication authentication = context.getAuthentication();

        // Filtering is on, so only supported and granted instances are fetched.
        List<InstanceId> instanceIds = getSeriesInstances(seriesId, true);

        // Downloads happen before tasks are submitted so workers mostly find the instances already
        // prepared.
        dicomDownloader.downloadAndPrepareIfNeed(instanceIds);

        // workers carry the caller's authentication into the executor threads
        List<Future<File>> futures = instanceIds.stream()
                .map(instanceId -> new Worker(instanceId, authentication))
                .toList()
                .stream()
                .map(taskExecutor::submit)
                .toList();

        // Results are collected in submission order. The first failure throws from here, and tasks
        // still running are not cancelled by this code.
        return futures.stream().map(future -> {
            try {
                return future.get();
            } catch (UserFriendlyException e) {
                throw e;
            } catch (ExecutionException e) {
                // A UserFriendlyException thrown inside a worker is unwrapped so the caller gets
                // the friendly message rather than a generic wrapped error.
                if (e.getCause() instanceof UserFriendlyException userFriendlyException) {
                    throw userFriendlyException;
                }
                throw new UncheckedException(e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that future.get cleared before wrapping.
                Thread.currentThread().interrupt();
                throw new UncheckedException(e);
            } catch (Exception e) {
                throw new UncheckedException(e);
            }
        }).toList();
    }

    /**
     * Builds InstanceIds from the requested series' study, series and storage ids, and each
     * instance's SOP instance UID. A series that is not found yields an empty list, not an
     * exception.
     */
    public List<InstanceId> getSeriesInstances(SeriesId seriesId, boolean filtered) throws Exception {
        Optional<StudyStructureResource.Series> series = getSeries(seriesId, filtered);
        if (series.isPresent()) {
            return series.get().getInstances().stream()
                    .map(instance -> new InstanceId(seriesId.getStudyUid(), seriesId.getSeriesUid(), instance.getSopInstanceUID(), seriesId.getStorageId()))
                    .toList();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     *
     * @param seriesId - not null instance of SeriesId
     * @param filtered - if flag is true than all unsupported and unsupported by server user groups
     *                 will be filtered
     * @return the matching series, if found
     */
    public Optional<StudyStructureResource.Series> getSeries(SeriesId seriesId, boolean filtered) throws Exception {
        // Study metadata is loaded and parsed each call; filtering and recreation change this
        // local structure only.
        StudyStructureResource studyStructure =
                new StudyStructureResource(studyMetadataProviderWrapper.getStudyMetadata(new StudyId(seriesId.getStudyUid(), seriesId.getStorageId())));
        if (filtered) {
            studyStructureFilter.removeUnsupportedSoapClass(studyStructure);
            studyStructureFilter.removeNotGrantedSoapClasses(studyStructure);
        }
        studyStructure = studyStructureResourceService.recreateStudyStructureIfNeed(studyStructure);
        return studyStructure.getSeries().stream()
                .filter(s -> {
                    // Without a fake series id, any stored series with the same base UID matches,
                    // including one that carries a fake id; findFirst returns the first in study
                    // order.
                    if (UidUtils.getFakeSeriesId(seriesId.getSeriesUid()) == null) {
                        return UidUtils.getSeriesInstanceUid(seriesId.getSeriesUid()).equals(UidUtils.getSeriesInstanceUid(s.getSeriesInstanceUID()));
                    } else {
                        // With a fake series id, both the base UID and the fake id must match.
                        // Example: a request whose fake part is 2 skips a stored series with the
                        // same base UID and fake part 1.
                        return UidUtils.getSeriesInstanceUid(seriesId.getSeriesUid()).equals(UidUtils.getSeriesInstanceUid(s.getSeriesInstanceUID())) &&
                                UidUtils.getFakeSeriesId(seriesId.getSeriesUid()).equals(UidUtils.getFakeSeriesId(s.getSeriesInstanceUID()));
                    }
                })
                .findFirst();
    }

    /**
     * Exposes the wrapped study metadata provider used by getSeries.
     */
    public StudyMetadataProviderWrapper getStudyMetadataProvider() {
        return studyMetadataProviderWrapper;
    }

    /**
     * Inner class so call can reach the enclosing instanceMetadataProvider. Each instance is one
     * task carrying a captured Authentication.
     */
    public class Worker implements Callable<File> {

        private final InstanceId instanceId;
        private final Authentication authentication;

        public Worker(InstanceId instanceId, Authentication authentication) {
            this.instanceId = instanceId;
            this.authentication = authentication;
        }

        @Override
        public File call() throws Exception {
            // Sets the captured authentication on the pool thread's context before loading, so
            // permission-dependent code sees the requesting user.
            SecurityContextHolder.getContext().setAuthentication(authentication);
            return instanceMetadataProvider.getContent(instanceId);
        }
    }
}
