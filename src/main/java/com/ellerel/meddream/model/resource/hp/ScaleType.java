/*
 * Image scaling modes, mapped by Jackson to lowercase snake_case names.
 */
package com.ellerel.meddream.model.resource.hp;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ScaleType {
    @JsonProperty("original")
    ORIGINAL,
    @JsonProperty("fit_to_screen")
    FIT_TO_SCREEN,
    @JsonProperty("zoom_to_image")
    ZOOM_TO_IMAGE,
    @JsonProperty("zoom")
    ZOOM
}
