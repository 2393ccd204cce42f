package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception;

/**
 * Thrown by the search API when a folder cannot be searched or read.
 */
public class SearchApiException extends RuntimeException {

	public SearchApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
