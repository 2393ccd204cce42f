/*
 * Runtime exception for license decoding failures that always carries a TranslationMessage, built
 * from the plain text when only a string is given.
 */
package com.ellerel.license.exception;

import com.ellerel.license.util.TranslationMessage;

import lombok.Getter;

public class LicenseDecoderException extends RuntimeException {

	@Getter
	private final TranslationMessage translationMessage;

	public LicenseDecoderException(String message) {
		super(message);
		this.translationMessage = new TranslationMessage(message);
	}

	public LicenseDecoderException(TranslationMessage translationMessage) {
		super(translationMessage.getMessage());
		this.translationMessage = translationMessage;
	}

}
