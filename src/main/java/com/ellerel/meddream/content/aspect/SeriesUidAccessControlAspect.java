/*
 * After a method marked with SeriesUidAccessControl returns a StudyStructureResource, passes it to
 * StudyStructureFilter.removeNotGrantedSeries unless the blacklist setting for token series
 * restriction preserving annotations is on. Unlike the other access aspects here, no HIS role
 * check is made.
 */
package com.ellerel.meddream.content.aspect;

import com.ellerel.meddream.api.StudyStructureFilter;
import com.ellerel.meddream.aspect.BaseControlAspect;
import com.ellerel.meddream.model.property.BlackListProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class SeriesUidAccessControlAspect extends BaseControlAspect {
    private final StudyStructureFilter studyStructureFilter;
    private final BlackListProperties blackListProperties;

    public SeriesUidAccessControlAspect(StudyStructureFilter studyStructureFilter, BlackListProperties blackListProperties) {
        this.studyStructureFilter = studyStructureFilter;
        this.blackListProperties = blackListProperties;
    }

    /**
     * Only methods returning a StudyStructureResource match, because of the returning binding.
     */
    @AfterReturning(value = "@annotation(SeriesUidAccessControl)", returning = "retValue")
    public void seriesUidValidation(StudyStructureResource retValue) {
        if (!blackListProperties.isTokenSeriesRestrictionPreservesAnnotations()) {
            studyStructureFilter.removeNotGrantedSeries(retValue, false);
        }
    }
}
