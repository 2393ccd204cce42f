/*
 * Lists how an MPR series is shown in the viewer; Jackson maps each one to a lowercase string such
 * as "enlarged1".
 */
package com.ellerel.meddream.model.resource.hp.v2.layout;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum MprSeriesInViewerType {
    @JsonProperty("no")
    NO,
    @JsonProperty("active")
    ACTIVE,
    @JsonProperty("enlarged1")
    ENLARGED_1,
    @JsonProperty("enlarged2")
    ENLARGED_2,

}
