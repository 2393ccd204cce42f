/*
 * Builds an unchecked exception that carries a MessageCodes constant plus named parameter values
 * meant to fill that message's placeholders. Each constructor stores the code and copies any
 * parameters through withMessageParameter, so the map is keyed by the parameter's string name. The
 * string-based constructor serves callers that hold only raw keys. It rejects an unknown code but
 * quietly drops unknown parameter names. getMessage and toString render the code, the
 * unsubstituted template and the parameters for logs.
 */
package com.ellerel.trustedmessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFriendlyException extends RuntimeException {
	
	private final MessageCodes messageCode;
	/**
	 * Keyed by MessageParameters name, not by the enum constant, so getMessageParameters hands out
	 * plain strings.
	 */
	private final Map<String, String> messageParameters = new HashMap<>(0);
	
	public UserFriendlyException(MessageCodes messageCode) {
		this.messageCode = messageCode;
	}
	
	public UserFriendlyException(MessageCodes messageCode, Map<MessageParameters, String> messageParameters) {
		this.messageCode = messageCode;
		// A null map throws NullPointerException here.
		messageParameters.forEach(this::withMessageParameter);
	}
	
	public UserFriendlyException(MessageCodes messageCode, Throwable e) {
		super(e);
		this.messageCode = messageCode;
	}
	
	public UserFriendlyException(MessageCodes messageCode, Map<MessageParameters, String> messageParameters, Throwable e) {
		super(e);
		this.messageCode = messageCode;
		messageParameters.forEach(this::withMessageParameter);
	}
	
	/**
	 * For example, ("core.cMoveFailed", {storage=A, foo=B}) keeps storage=A and discards foo.
	 */
	public UserFriendlyException(String code, Map<String, String> messageParameters) {
		this.messageCode = MessageCodes.getCode(code);
		if (this.messageCode == null) {
			throw new IllegalArgumentException("Unrecognized message code: " + code);
		}
		messageParameters.forEach((key, value) -> {
			MessageParameters param = MessageParameters.getName(key);
			if (param != null) {
				withMessageParameter(param, value);
			}
		});
	}
	
	/**
	 * Produces output such as {message=Storage '{{storage}}': C-MOVE failed,
	 * messageCode=core.cMoveFailed, messageParameters={storage=A}}. Placeholders are not
	 * substituted. A null code and no parameters give an empty string.
	 */
	@Override
	public String getMessage() {
		List<String> contents = new ArrayList<>();
		if (messageCode != null) {
			contents.add("message=" + messageCode.getMessage());
			contents.add("messageCode=" + messageCode.getCode());
		}
		if (!messageParameters.isEmpty()) {
			contents.add("messageParameters=" + messageParameters);
		}
		if (contents.isEmpty()) {
			return "";
		}
		return "{" + String.join(", ", contents) + "}";
	}
	
	/**
	 * Returns the template with its placeholders still in place.
	 */
	public String getRawMessage() {
		if (messageCode == null) {
			return "";
		}
		return messageCode.getMessage();
	}
	
	public MessageCodes getMessageCode() {
		return messageCode;
	}
	
	public String getCode() {
		if (messageCode == null) {
			return "";
		}
		return messageCode.getCode();
	}
	
	/**
	 * A repeated key overwrites the earlier value. The method returns this so calls can be chained
	 * after construction.
	 */
	public UserFriendlyException withMessageParameter(MessageParameters key, String value) {
		this.messageParameters.put(key.getName(), value);
		return this;
	}
	
	/**
	 * Callers receive a read-only view, so changes can only go through withMessageParameter.
	 */
	public Map<String, String> getMessageParameters() {
		return Collections.unmodifiableMap(this.messageParameters);
	}
	
	@Override
	public String toString() {
		// Replaces the default class-name-and-message format with the braced form from getMessage.
		return "UserFriendlyException" + getMessage();
	}

}
