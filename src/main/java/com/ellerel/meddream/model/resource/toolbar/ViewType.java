/*
 * Four view kinds, each read from and written to JSON as its lowercase name, such as "mobile" for
 * MOBILE.
 */
package com.ellerel.meddream.model.resource.toolbar;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ViewType {
	@JsonProperty("none")
	NONE,
	@JsonProperty("all")
	ALL,
	@JsonProperty("mobile")
	MOBILE,
	@JsonProperty("desktop")
	DESKTOP,
}
