/*
 * Lists the MPR modes a viewport can take; Jackson reads and writes each one as its lowercase
 * string, such as OBLIQUE_CPR as "oblique_cpr".
 */
package com.ellerel.meddream.model.resource.hp.v2.layout;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum MPRMist {
    @JsonProperty("disabled")
    DISABLED, @JsonProperty("oblique")
    OBLIQUE, @JsonProperty("axial")
    AXIAL, @JsonProperty("coronal")
    CORONAL, @JsonProperty("sagittal")
    SAGITTAL, @JsonProperty("oblique_cpr")
    OBLIQUE_CPR, @JsonProperty("dental")
    DENTAL, @JsonProperty("pet")
    PET
}
