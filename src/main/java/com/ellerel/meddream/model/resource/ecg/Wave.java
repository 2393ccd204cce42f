/*
 * Holds one channel entry keyed by channel id. type is fixed to "waveform", and attributes hold
 * the label and samples.
 */
package com.ellerel.meddream.model.resource.ecg;

import lombok.Getter;

@Getter
public class Wave {
    private String id;
    private String type = "waveform";
    private WaveAttributes attributes;

    public Wave() {
    }

    public Wave(String id, WaveAttributes attributes) {
        this.id = id;
        this.attributes = attributes;
    }
}
