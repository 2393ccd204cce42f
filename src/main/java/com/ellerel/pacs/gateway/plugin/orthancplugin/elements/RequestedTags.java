package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Study counters asked for in a search ("RequestedTags"), as the server sends them.
 */
public class RequestedTags {
    @JsonProperty("NumberOfStudyRelatedInstances")
    private String numberOfStudyRelatedInstances;
    @JsonProperty("NumberOfStudyRelatedSeries")
    private String numberOfStudyRelatedSeries;

    public String getNumberOfStudyRelatedInstances() {
        return numberOfStudyRelatedInstances;
    }

    public String getNumberOfStudyRelatedSeries() {
        return numberOfStudyRelatedSeries;
    }

    @Override
    public String toString() {
        return "{" +
                "numberOfStudyRelatedInstances='" + numberOfStudyRelatedInstances + '\'' +
                ", numberOfStudyRelatedSeries='" + numberOfStudyRelatedSeries + '\'' +
                '}';
    }
}
