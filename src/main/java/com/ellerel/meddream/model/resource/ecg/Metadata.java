/*
 * Holds header values for the display. minValue and maxValue start at opposite extremes, so any
 * real channel value replaces them.
 */
package com.ellerel.meddream.model.resource.ecg;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Metadata {
    private String studyDateTime = "";
    private String seriesDescription = "";
    private String patientName = "";
    private String patientId = "";
    private String studyId = "";
    private int channelCount;
    private int sampleCount;
    private String frequency = "";
    private double minValue = Double.MAX_VALUE;
    private double maxValue = -Double.MAX_VALUE;
}
