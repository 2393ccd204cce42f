/*
 * Record holding a license server reply's numeric status and its body text.
 */
package com.ellerel.license.server.types;

public record LicenseServerResponseData(int status, String body) {
}
