/*
 * Carries a study's series and instance counts read from JSON, and skips any JSON fields it does
 * not declare.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record CountersResponse(int numberOfStudyRelatedSeries, int numberOfStudyRelatedInstances) {
}
