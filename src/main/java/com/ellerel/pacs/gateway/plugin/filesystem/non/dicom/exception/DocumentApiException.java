package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception;

/**
 * Thrown by the document API when a document cannot be served.
 */
public class DocumentApiException extends RuntimeException {

	public DocumentApiException(String message) {
		super(message);
	}

	public DocumentApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
