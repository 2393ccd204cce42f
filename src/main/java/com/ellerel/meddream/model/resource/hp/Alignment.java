/*
 * Alignment choices, each bound by Jackson to a camelCase JSON name such as "rightAndLock".
 */
package com.ellerel.meddream.model.resource.hp;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Alignment {
    @JsonProperty("right")
    RIGHT,
    @JsonProperty("rightAndLock")
    RIGHT_AND_LOCK,
    @JsonProperty("left")
    LEFT,
    @JsonProperty("leftAndLock")
    LEFT_AND_LOCK,
    @JsonProperty("center")
    CENTER
}
