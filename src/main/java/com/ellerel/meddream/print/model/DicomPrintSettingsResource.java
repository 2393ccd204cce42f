/*
 * Holds the number of instances to print and an insertion-ordered set of device options; the
 * no-args constructor starts them at 1 and an empty set, not null.
 */
package com.ellerel.meddream.print.model;

import java.util.LinkedHashSet;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class DicomPrintSettingsResource {
    private int numberOfInstancesToPrintOut = 1;
    private LinkedHashSet<DeviceOptions> devices = new LinkedHashSet<>();
}
