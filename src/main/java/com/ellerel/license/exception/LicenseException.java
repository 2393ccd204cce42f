/*
 * Unchecked license failure that always carries a TranslationMessage next to the Java message. The
 * string constructors wrap the text, while the TranslationMessage constructors use that message's
 * text as the exception message.
 */
package com.ellerel.license.exception;

import com.ellerel.license.util.TranslationMessage;

import lombok.Getter;

public class LicenseException extends RuntimeException {

	@Getter
	private final TranslationMessage translationMessage;

	public LicenseException(String message) {
		super(message);
		this.translationMessage = new TranslationMessage(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
		// Takes the translation text from the cause, which is null when the cause has no message.
		this.translationMessage = new TranslationMessage(cause.getMessage());
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
		this.translationMessage = new TranslationMessage(message);
	}

	public LicenseException(TranslationMessage translationMessage) {
		super(translationMessage.getMessage());
		this.translationMessage = translationMessage;
	}

	public LicenseException(TranslationMessage translationMessage, Throwable cause) {
		super(translationMessage.getMessage(), cause);
		this.translationMessage = translationMessage;
	}

}
