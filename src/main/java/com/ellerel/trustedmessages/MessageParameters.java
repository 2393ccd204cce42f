/*
 * Lists the parameter names that may fill the {{name}} placeholders in message texts, with a
 * lookup from name to constant.
 */
package com.ellerel.trustedmessages;

public enum MessageParameters {
	
	STORAGE("storage"),
	STATUS("status"),
	TRUSTED_TEXT("trustedText"),
	FAILED_COUNT("failedCount"),
	TOTAL_COUNT("totalCount"),
	PROCESSED_COUNT("processedCount");
	
	private final String name;

	MessageParameters(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Exact, case-sensitive match. An unknown name or null yields null.
	 */
	public static MessageParameters getName(String name) {
		for (MessageParameters item : values()) {
			if (item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}

}
