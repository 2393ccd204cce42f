/*
 * Read-only view of a report: its id, content, creation time as a string, and user.
 */
package com.ellerel.meddream.api;

public interface ReportResponse {
	Long getId();

	String getContent();

	String getCreated();

	String getUser();
}
