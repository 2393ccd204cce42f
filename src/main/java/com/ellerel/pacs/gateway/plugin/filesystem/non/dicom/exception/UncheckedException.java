package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception;

/**
 * Wraps a checked failure of the plugin's helpers (cache files, encryption) so it can pass
 * through API methods unchecked.
 */
public class UncheckedException extends RuntimeException {

	public UncheckedException(String message, Throwable cause) {
		super(message, cause);
	}
}
