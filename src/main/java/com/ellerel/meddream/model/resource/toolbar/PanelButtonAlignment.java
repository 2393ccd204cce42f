/*
 * Maps button alignment to lowercase JSON names.
 */
package com.ellerel.meddream.model.resource.toolbar;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum PanelButtonAlignment {
    @JsonProperty("left") LEFT,
    @JsonProperty("right") RIGHT
}
