/*
 * Builds the dialog-facing form of the print settings by copying the instance count and wrapping
 * each device's options in a DialogDeviceSettings, kept in a LinkedHashSet so the source order
 * holds.
 */
package com.ellerel.meddream.print.model;

import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DicomPrintDialogSettingsResource {
    private int numberOfInstancesToPrintOut = 1;
    private LinkedHashSet<DialogDeviceSettings> devices;

    public DicomPrintDialogSettingsResource(DicomPrintSettingsResource dicomPrintSettings) {
        this.numberOfInstancesToPrintOut = dicomPrintSettings.getNumberOfInstancesToPrintOut();
        // A null device set in the source makes this stream call throw a NullPointerException.
        this.devices = dicomPrintSettings.getDevices().stream()
                .map(DialogDeviceSettings::new)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
