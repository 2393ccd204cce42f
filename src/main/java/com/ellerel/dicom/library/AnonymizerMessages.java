/*
 * Lists the anonymizer's failure texts, each paired with a translation code that getTM joins to a
 * shared prefix to build the TranslationMessage passed to AnonymizerException.
 */
package com.ellerel.dicom.library;

import lombok.Getter;

public enum AnonymizerMessages {
	FAILED_READ_DICOM("Failed to read DICOM file", "failedReadDicom"), MISSING_OUTPUT_FILE("Missing file to save DICOM data", "missingOutputFile"),
	FAILED_ANONYMIZE("Failed to anonymize DICOM", "failedAnonymize"), FAILED_PARSE("Failed to parse DICOM file", "failedToParse"),
	NOT_DICOM_FILE("Not DICOM file", "notDicomFile"),
	FAILED_SAVE_DICOM_FILE("Failed to save DICOM", "failedSaveDicomFile"),
	FAILED_MOVE_BYTES("Failed to move bytes", "failedMoveBytes"), FAILED_WRITE_BYTES("Failed to write bytes", "failedWriteBytes");

	@Getter
	private String message = "";
	@Getter
	private String translationCode = "";
	/**
	 * Static and shared by every constant, so setTranslationCodePrefix changes the code of all
	 * later getTM results, e.g. prefix "msg." with FAILED_READ_DICOM gives "msg.failedReadDicom".
	 */
	private static String prefix = "messages.anonymizer.";

	private AnonymizerMessages(final String message, final String translationCode) {
		this.message = message;
		this.translationCode = translationCode;
	}

	public TranslationMessage getTM() {
		return new TranslationMessage(message, prefix + translationCode);
	}

	public static void setTranslationCodePrefix(final String prefix) {
		AnonymizerMessages.prefix = prefix;
	}

}
