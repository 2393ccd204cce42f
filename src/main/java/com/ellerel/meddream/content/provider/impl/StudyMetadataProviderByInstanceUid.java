/*
 * Resolves a study structure from a single SOP Instance UID and cuts it down to that instance. The
 * gateway is searched by instance UID to learn the owning study UID and PACS id. The full
 * structure is then loaded through StudyMetadataProviderWrapper, which applies its caching and
 * access-control annotations. The resource is trimmed to the one series and one instance that
 * match. If the search finds no study, or the loaded structure has no matching instance, the
 * result is NoSuchInstanceException.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.exception.NoSuchInstanceException;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class StudyMetadataProviderByInstanceUid extends BaseContentProvider<StudyStructureResource, InstanceId> {

    private final GatewayWrapper gatewayWrapper;
    private final StudyMetadataProviderWrapper studyMetadataProviderWrapper;

    public StudyMetadataProviderByInstanceUid(CachePreparationProperties cachePreparationProperties,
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
    public StudyStructureResource getContent(InstanceId instanceId) throws Exception {
        SearchAPI.Query query = new SearchAPI.Query();
        // DICOM tag (0008,0018) SOP Instance UID
        query.addFilter(Tags.SOP_INSTANCE_UID.getTag(), instanceId.getInstanceUid());

        // Only the study UID and PACS id are taken from this search; the series and instance
        // details come from the wrapper's full structure.
        Optional<StudyResponse> response = gatewayWrapper.findStudy(query);

        if (response.isPresent()) {
            Study study = response.get().getStudy();

            LOGGER.info("Get study structure by Instance");
            StudyStructureResource resource = studyMetadataProviderWrapper.getStudyMetadata(new StudyId(study.getUid(), response.get().getPacsId()));

            for (StudyStructureResource.Series series : resource.getSeries()) {
                for (StudyStructureResource.Instance instance : series.getInstances()) {
                    // The matching series and instance are held by reference, both lists are
                    // emptied, and each list gets back its single element, leaving one series with
                    // one instance. The immediate return matters because both enclosing for-each
                    // loops walk the lists just changed and must not continue.
                    if (instance.getSopInstanceUID().equals(instanceId.getInstanceUid())) {
                        resource.getSeries().clear();
                        series.getInstances().clear();
                        resource.getSeries().add(series);
                        series.getInstances().add(instance);

                        return resource;
                    }
                }
            }
        }

        // Reached when the search finds no study, or when no instance in the structure carries the
        // requested UID.
        throw new NoSuchInstanceException(instanceId.getInstanceUid());
    }
}
