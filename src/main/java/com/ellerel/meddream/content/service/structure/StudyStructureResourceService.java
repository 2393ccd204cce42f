/*
 * Spring service that applies the three study structure rewrites in a fixed order. The scout image
 * step is built once here from the gateway and its configured SOP class list.
 */
package com.ellerel.meddream.content.service.structure;

import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;

import org.springframework.stereotype.Service;

@Service
public class StudyStructureResourceService {
    private final CachePreparationProperties cachePreparationProperties;
    private final ScoutImages scoutImages;

    public StudyStructureResourceService(GatewayWrapper gatewayWrapper,
                                         CachePreparationProperties cachePreparationProperties) {
        this.cachePreparationProperties = cachePreparationProperties;
        this.scoutImages = new ScoutImages(gatewayWrapper, cachePreparationProperties.getSopClassesForScoutImageMoveToNewSeries());
    }

    /**
     * Frame expansion returns a copy, and the other two steps change that copy in place. Because
     * expansion runs first, the later steps see the per-frame series it created, and the scout
     * check sees series already split by SOP class.
     */
    public StudyStructureResource recreateStudyStructureIfNeed(StudyStructureResource studyStructureResource) {
        StudyStructureResource ret = ExpandableStudies.recreateStudyStructureIfNeedForExpandableStudies(studyStructureResource);
        DifferentSOPClasses.recreateStudyStructureIfNeedForDifferentSOPClasses(ret, cachePreparationProperties.getSopClassesForMoveToNewSeries());
        scoutImages.recreateStudyStructureIfNeedForScoutImages(ret);
        return ret;
    }
}
