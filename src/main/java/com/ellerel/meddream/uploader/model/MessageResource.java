/*
 * An immutable message for JSON output, holding a lowercase type, a description, an optional code
 * and a copy of the given parameters.
 */
package com.ellerel.meddream.uploader.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

@Getter
public class MessageResource {

	public static enum MessageType {
		ERROR, SUCCESS, WARNING, INFO
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private final String code;
	private final String type;
	private final String description;
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private final Map<String, String> descriptionParameters = new HashMap<>(0);

	public MessageResource(MessageType type, String description, String code, Map<String, String> descriptionParameters) {
		// The type is lowercased, so WARNING becomes "warning". A null parameter map leaves the
		// map empty, and NON_EMPTY then omits it.
		this.type = type.toString().toLowerCase(Locale.getDefault());
		this.description = description;
		this.code = code;
		if (descriptionParameters != null) {
			this.descriptionParameters.putAll(descriptionParameters);
		}
	}

}
