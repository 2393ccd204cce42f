/*
 * Lombok @Data settings for when protocols apply, each auto, manual or no; by default only the
 * first study opening applies automatically.
 */
package com.ellerel.meddream.model.resource.hp.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ApplyConfiguration {

    public enum ApplyType {
        @JsonProperty("auto")
        AUTO,
        @JsonProperty("manual")
        MANUAL,
        @JsonProperty("no")
        NO
    }

    private ApplyType applyOnFirstStudyOpen = ApplyType.AUTO;
    private ApplyType applyOnFirstStudyClose = ApplyType.NO;
    private ApplyType applyOnStudiesChange = ApplyType.NO;
}
