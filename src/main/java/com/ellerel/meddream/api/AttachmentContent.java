/*
 * Exposes an attachment's raw bytes together with the MIME type describing them.
 */
package com.ellerel.meddream.api;

public interface AttachmentContent {

	String getMimeType();

	byte[] getData();

}
