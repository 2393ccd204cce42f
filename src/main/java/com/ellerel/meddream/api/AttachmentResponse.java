/*
 * Read-only view of an attachment: its numeric identifier and file name.
 */
package com.ellerel.meddream.api;

public interface AttachmentResponse {
	Long getId();

	String getFileName();
}
