/*
 * Device kinds, read and written by Jackson as lowercase names such as "mobile" or
 * "desktop_2_disp".
 */
package com.ellerel.meddream.model.resource.hp;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DeviceType {
    @JsonProperty("mobile")
    MOBILE,
    @JsonProperty("tablet")
    TABLET,
    @JsonProperty("desktop_1_disp")
    DESKTOP_1_DISPLAY,
    @JsonProperty("desktop_2_disp")
    DESKTOP_2_DISPLAY,
    @JsonProperty("desktop_3_disp")
    DESKTOP_3_DISPLAY,
    @JsonProperty("desktop_4_disp")
    DESKTOP_4_DISPLAY
}
