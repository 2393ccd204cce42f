/*
 * Three input kinds, each read and written by Jackson as its lowercase JSON name.
 */
package com.ellerel.meddream.model.resource.hp.v2.condition;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum InputType {

    @JsonProperty("string")
    STRING,
    @JsonProperty("numeric")
    NUMERIC,
    @JsonProperty("datetime")
    DATETIME
}
