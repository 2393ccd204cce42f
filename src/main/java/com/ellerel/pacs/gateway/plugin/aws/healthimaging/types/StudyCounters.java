package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

/**
 * The {@code StudyCounters} record holds counts of series and instances
 * associated with a specific study in AWS HealthImaging.
 *
 * <p>This immutable record contains:
 * <ul>
 *   <li>{@code numberOfSeries} - the total number of series within the study</li>
 *   <li>{@code numberOfInstances} - the total number of instances across all series</li>
 * </ul>
 */
public record StudyCounters(Integer numberOfSeries, Integer numberOfInstances) {
}
