/*
 * Immutable record pairing a device's options with film parameters.
 */
package com.ellerel.meddream.print.model;

public record Parameters(DeviceOptions deviceOptions, PrintFilmParameters printFilmParameters) {
}
