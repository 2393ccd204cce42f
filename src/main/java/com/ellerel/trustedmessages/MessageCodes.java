/*
 * Defines the fixed set of user-facing messages, each pairing a dotted lookup key with a default
 * English text. Some texts hold {{name}} placeholders, and every placeholder used here matches a
 * name in MessageParameters. UserFriendlyException carries one of these constants and exposes both
 * its key and its text. Callers that hold only the key string get the constant back through the
 * static lookup.
 */
package com.ellerel.trustedmessages;

public enum MessageCodes {
	
	ACCESS_DENIED("core.accessDenied", "Access denied"),
	NO_STUDY_FOUND("core.noStudyFound", "No studies found"),
	CONNECTION_LIMIT_REACHED("core.connectionLimitReached", "Connection limit reached"),
	/**
	 * Placeholders stay literal in the text: nothing in this enum fills them, so a caller must
	 * substitute {{storage}} itself before display.
	 */
	MULTI_MOD_SEARCH_NOT_SUPPORTED("core.multiModSearchNotSupported", "Storage '{{storage}}': this PACS does not support searching for multiple modalities at once"),
	FILE_DOES_NOT_FIT_ISO("core.fileDoesNotFitInSelectedIsoSize", "Some files do not fit into ISO - select another ISO size"),
	ASSOCIATION_NOT_ACCEPTED("core.associationNotAccepted", "Storage '{{storage}}': Association not accepted by PACS"),
	CMOVE_FAILED("core.cMoveFailed", "Storage '{{storage}}': C-MOVE failed"),
	CMOVE_FAILED_STATUS("core.cMoveFailedWithStatus", "Storage '{{storage}}': C-MOVE failed with status {{status}}"),
	TRUSTED_ERROR_FROM_SERVER("core.trustedErrorFromServer", "Storage '{{storage}}': error from server:\n\n{{trustedText}}"),
	FORWARD_FAILED("core.forwardFailed", "Forward failed"),
	FORWARD_FAILED_DETAIL("core.forwardFailedDetail", "Failed to forward {{failedCount}} instance(s) out of {{totalCount}}"),
	FORWARD_STATUS_CHECK_FAILED("core.forwardStatusCheckFailed", "Failed to check forward status"),
	FORWARD_SUCCESS_DETAIL("core.forwardSuccessDetail", "Forwarded {{totalCount}} instance(s)"),
	FORWARD_WARNING_DETAIL("core.forwardWarningDetail", "Forwarded {{totalCount}} instance(s) with warnings"),
	FORWARD_FAILED_ASSOC("core.forwardFailedAssoc", "Failed association/connection with the PACS containing the study"),
	WRONG_PASSWORD("core.wrongUsernamePassword", "Wrong user name or password"),
	UNSUPPORTED_CONFIGURATION("core.unsupportedConfiguration", "Unsupported configuration"),
	UPLOADER_FAIL_SEND_NO_DEVICE("core.failToSendNoValidDevice", "Failed to send uploaded files - no valid device found"),
	UPLOADER_FAIL_SEND_NO_FILES("core.failToSendNoFiles", "Failed to send uploaded files - no files found"),
	UPLOADER_FAIL_SEND_FILES("core.failToSendFiles", "Failed to send uploaded files - check the log"),
	UPLOADER_SEND_FILES("core.sendUploadedFiles", "Sent uploaded files {{processedCount}}/{{totalCount}}, failed {{failedCount}}"),
	UPLOADER_NO_FILES_UPLOADED("core.noFilesUploaded", "No valid files uploaded"),
	UPLOADER_PREPARING_FILES("core.preparingSendUploadedFiles", "Preparing to send uploaded files");
	
	/**
	 * Each key in the list above is distinct, so the key-to-constant lookup can match at most one
	 * constant.
	 */
	private final String code;
	private final String message;

	MessageCodes(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * Scans every constant in declaration order and compares keys exactly and case-sensitively.
	 * For example, "core.cMoveFailed" returns CMOVE_FAILED. An unknown key, or null, returns null
	 * rather than throwing, so callers must check the result. This overloads the instance getter
	 * of the same name.
	 */
	public static MessageCodes getCode(String code) {
		for (MessageCodes item : values()) {
			if (item.code.equals(code)) {
				return item;
			}
		}
		return null;
	}

}
