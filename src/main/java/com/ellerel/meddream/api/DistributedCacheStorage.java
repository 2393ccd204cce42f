/*
 * Adds to CacheStorage a tracked-tab store keyed by UID, with a per-UID Lock.
 */
package com.ellerel.meddream.api;

import java.util.concurrent.locks.Lock;

public interface DistributedCacheStorage extends CacheStorage {
	void putToTrackedTabs(String uid, Object tab);

	Lock lockTrackedTabs(String uid);
	
	Object getFromTrackedTabs(String uid);

	void removeFromTrackedTabs(String uid);
}
