/*
 * Splits a string at its last dot into a UID and a numeric database id. The id is -1 when there is
 * no dot or when the tail is not a number.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.utils;

import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class UidDbId {

	private final String uid;
	private final long id;

	public UidDbId(final String uidId) {
		int lastIndex = uidId.lastIndexOf(".");
		if (lastIndex > -1) {
			this.uid = uidId.substring(0, lastIndex);
			Long value = CommonUtil.getLongVal(uidId.substring(lastIndex + 1), -1L);
			this.id = Objects.requireNonNullElse(value, -1L);
		} else {
			this.uid = uidId;
			this.id = -1;
		}
	}

	public static long getDbId(final String uidId) {
		if (!CommonUtil.isEmpty(uidId)) {
			return new UidDbId(uidId).id;
		}
		return -1;
	}

	public static String getUid(final String uidId) {
		if (!CommonUtil.isEmpty(uidId)) {
			return new UidDbId(uidId).uid;
		}
		return "";
	}
}
