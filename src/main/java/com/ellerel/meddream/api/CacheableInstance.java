/*
 * Narrows a Cacheable to one series and instance, plus a key string.
 */
package com.ellerel.meddream.api;

public interface CacheableInstance extends Cacheable {
	String getSeriesUid();

	String getInstanceUid();

	String getKey();
}
