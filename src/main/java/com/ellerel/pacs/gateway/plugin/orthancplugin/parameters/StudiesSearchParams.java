/*
 * Builds the JSON body of a study search, which Jackson writes under the capitalized keys in the
 * annotations. By default it searches at the Study level with an empty query object and expand set
 * to false. requestedTags has no default, so it is written as null unless it is set or the mapper
 * omits nulls.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class StudiesSearchParams {
    @JsonProperty("Level")
    private String level = "Study";
    @JsonProperty("Query")
    private StudiesSearchQuery query = new StudiesSearchQuery();
    @JsonProperty("Expand")
    private boolean expand = false;
    @JsonProperty("RequestedTags")
    private List<String> requestedTags;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public StudiesSearchQuery getQuery() {
        return query;
    }

    public void setQuery(StudiesSearchQuery query) {
        this.query = query;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public List<String> getRequestedTags() {
        return requestedTags;
    }

    public void setRequestedTags(List<String> requestedTags) {
        this.requestedTags = requestedTags;
    }

    @Override
    public String toString() {
        // Shows the fields as stored, so an unset requestedTags prints as null.
        return "{" +
                "level='" + level + '\'' +
                ", query=" + query +
                ", expand=" + expand +
                ", requestedTags=" + requestedTags +
                '}';
    }
}
