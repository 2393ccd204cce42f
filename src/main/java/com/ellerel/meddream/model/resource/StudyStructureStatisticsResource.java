/*
 * Carries a study's series and instance counts as an immutable record.
 */
package com.ellerel.meddream.model.resource;

public record StudyStructureStatisticsResource(Integer numberOfStudyRelatedSeries, Integer numberOfStudyRelatedInstances)
{
}
