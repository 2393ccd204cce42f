/*
 * Carries a displayable text together with a translation code and the parameters used to fill it,
 * so callers can either show the text directly or translate it with the same values.
 */
package com.ellerel.license.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
public class TranslationMessage implements Serializable {

	private static final long serialVersionUID = -1234652041950251801L;
	protected final Map<String, Object> translationParameters = new HashMap<>(0);
	@Setter
	protected String message;
	@Setter
	protected String translationCode = "";

	public TranslationMessage(String message) {
		this.message = message;
	}

	public TranslationMessage(String message, String translationCode) {
		this.message = message;
		this.translationCode = translationCode;
	}

	/**
	 * Stores the value under its key and replaces every {{key}} in message at once, so the stored
	 * text loses its placeholders; returns this for chaining, and message must be non-null.
	 */
	public TranslationMessage addParameter(String translationParametersKey, String translationParametersValue) {
		translationParameters.put(translationParametersKey, translationParametersValue);
		message = message.replace("{{" + translationParametersKey + "}}", translationParametersValue);
		return this;
	}

	/**
	 * Same as the String overload, but the number is inserted as decimal text while the map keeps
	 * the numeric value.
	 */
	public TranslationMessage addParameter(String translationParametersKey, int translationParametersValue) {
		translationParameters.put(translationParametersKey, translationParametersValue);
		message = message.replace("{{" + translationParametersKey + "}}", Integer.toString(translationParametersValue));
		return this;
	}

	public TranslationMessage addParameter(String translationParametersKey, long translationParametersValue) {
		translationParameters.put(translationParametersKey, translationParametersValue);
		message = message.replace("{{" + translationParametersKey + "}}", Long.toString(translationParametersValue));
		return this;
	}

	@Override
	public String toString() {
		return message;
	}
}
