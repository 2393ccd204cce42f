/*
 * Record pairing a message with license data text from a register response.
 */
package com.ellerel.license.server.types;

public record BaseRegisterResponseData(String message, String licenseData) {
}
