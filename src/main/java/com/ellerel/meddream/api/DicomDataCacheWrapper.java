/*
 * Cache operations on image instances. The two storeToCache overloads return a Future<Boolean> to
 * wait on: one takes an access token, the other a patient ID and a File. The frame methods return
 * nothing and declare Exception. lockInstance and unlock take and release a Lock per cache key.
 */
package com.ellerel.meddream.api;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

public interface DicomDataCacheWrapper {
	Future<Boolean> storeToCache(String imageUid, String imageInstanceUid, String storageId, String accessToken);

	Future<Boolean> storeToCache(String patientId, String imageUid, String imageInstanceUid, String storageId, File fileRequest);

	Lock lockInstance(String cacheKey);

	void unlock(Lock lock);

	void storeFramesToCache(String imageUid, String imageInstanceUid, String seriesInstanceUid, String storageId, String accessToken) throws Exception;

	void storeMultiFramesToCacheAndConvertToVideo(String imageUid, String imageInstanceUid, String seriesInstanceUid, String storageId, String accessToken) throws Exception;
}
