/*
 * Serializable, mutable pair of display text and translation code; the code defaults to empty and
 * toString returns only the text.
 */
package com.ellerel.dicom.library;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class TranslationMessage implements Serializable {

	@Getter
	@Setter
	private String message;
	@Getter
	@Setter
	private String translationCode = "";

	public TranslationMessage(final String message) {
		this.message = message;
	}

	public TranslationMessage(final String message, final String translationCode) {
		this.message = message;
		this.translationCode = translationCode;
	}

	@Override
	public String toString() {
		return message;
	}
}
