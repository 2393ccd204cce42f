/*
 * Holds the label and raw sample bytes for one channel. The no-argument constructor leaves samples
 * null.
 */
package com.ellerel.meddream.model.resource.ecg;

import lombok.Getter;

@Getter
public class WaveAttributes {
    private String label = "";
    private byte[] samples;

    public WaveAttributes() {
    }

    public WaveAttributes(String label, byte[] samples) {
        this.label = label;
        this.samples = samples;
    }
}
