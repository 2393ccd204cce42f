/*
 * Lists the four states a forward can report, from UNKNOWN to ERROR.
 */
package com.ellerel.gateway.sdk.dicom.model;

public enum ForwardStatus {
	UNKNOWN, WORKING, SUCCESS, ERROR
}
