/*
 * Unchecked exception that always carries a TranslationMessage; the string constructor wraps its
 * text in one with an empty translation code.
 */
package com.ellerel.dicom.library;

import lombok.Getter;

@SuppressWarnings("serial")
public class AnonymizerException extends RuntimeException {

	@Getter
	private final TranslationMessage translationMessage;

	public AnonymizerException(final String message) {
		super(message);
		this.translationMessage = new TranslationMessage(message);
	}

	public AnonymizerException(final TranslationMessage translationMessage) {
		super(translationMessage.getMessage());
		this.translationMessage = translationMessage;
	}
}
