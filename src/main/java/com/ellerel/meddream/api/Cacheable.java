/*
 * Identifies a cacheable item by its study UID and storage ID.
 */
package com.ellerel.meddream.api;

public interface Cacheable {
	String getStudyUid();

	String getStorageId();
}
