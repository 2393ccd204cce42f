/*
 * Mutable holder pairing a destination's aet string with a description; both fields stay null
 * until their setters are called.
 */
package com.ellerel.gateway.sdk.dicom.model;

public class ForwardDestination {
	private String aet;
	private String description;

	public String getAet() {
		return aet;
	}

	public void setAet(String aet) {
		this.aet = aet;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
