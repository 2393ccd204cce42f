/*
 * Resolves a study structure from a Series Instance UID and narrows it to that series. The gateway
 * search by series UID supplies the owning study UID and PACS id. The full structure is then
 * loaded through StudyMetadataProviderWrapper, and its series list is replaced in place with only
 * the matching entries. NoSuchSeriesException is thrown only when the search finds no study.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.cache.model.SeriesId;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.exception.NoSuchSeriesException;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class StudyMetadataProviderBySeriesUid extends BaseContentProvider<StudyStructureResource, SeriesId> {

    private final GatewayWrapper gatewayWrapper;
    private final StudyMetadataProviderWrapper studyMetadataProviderWrapper;

    public StudyMetadataProviderBySeriesUid(CachePreparationProperties cachePreparationProperties,
                                            CacheStorage cacheStorage,
                                            DicomDataCacheWrapper dicomDataCache,
                                            CacheKeyGenerator cacheKeyGenerator,
                                            GatewayWrapper gatewayWrapper,
                                            StudyMetadataProviderWrapper studyMetadataProviderWrapper) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.gatewayWrapper = gatewayWrapper;
        this.studyMetadataProviderWrapper = studyMetadataProviderWrapper;
    }

    @Override
    public StudyStructureResource getContent(SeriesId seriesId) throws Exception {
        SearchAPI.Query query = new SearchAPI.Query();
        // DICOM tag (0020,000E) Series Instance UID
        query.addFilter(Tags.SERIES_INSTANCE_UID.getTag(), seriesId.getSeriesUid());

        // The study found by series UID supplies the study UID and PACS id used to load the full
        // structure with all its series.
        Optional<StudyResponse> response = gatewayWrapper.findStudy(query);

        if (response.isPresent()) {
            Study study = response.get().getStudy();
            StudyStructureResource resource = studyMetadataProviderWrapper.getStudyMetadata(new StudyId(study.getUid(), response.get().getPacsId()));

            // Matches are copied into a separate list by toList() before the original list is
            // cleared, since filtering after clear() would find nothing. If no series in the
            // loaded structure has this UID, the resource comes back with an empty series list and
            // no exception.
            List<StudyStructureResource.Series> filteredSeries = resource.getSeries().stream()
                    .filter(series -> seriesId.getSeriesUid().equals(series.getSeriesInstanceUID()))
                    .toList();
            resource.getSeries().clear();
            resource.getSeries().addAll(filteredSeries);

            return resource;
        }

        throw new NoSuchSeriesException(seriesId.getSeriesUid());
    }
}
