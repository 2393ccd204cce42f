/*
 * Caches the built-in overlay of a DICOM image as a file with the overlay suffix, using the
 * temp-file, rename and replication steps of the base storage. A cached overlay counts as valid
 * only while the modification tracker does not mark it obsolete against its DICOM source, unless
 * the caller skips that check.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.image.OverlayUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Depends on systemPropertiesConfiguration, which must run first so that the startup-time system
 * property read below is available.
 */
@Service
	@DependsOn("systemPropertiesConfiguration")
public class BuiltInOverlayStorage extends BaseFileStorage<BuiltInOverlayStorage.StorageParams, InstanceId> {
	private static final Logger LOGGER = LoggerFactory.getLogger(BuiltInOverlayStorage.class);

	public BuiltInOverlayStorage(CachePreparationProperties cachePreparationProperties,
								 CacheStorage cacheStorage,
								 @Nullable DicomFileModificationTracker dicomFileModificationTracker,
								 @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
		// If APPLICATION-STARTUP-TIME is unset, the base constructor's assertion fails; the value
		// must parse as a LocalDateTime.
		super(cachePreparationProperties, cacheStorage, dicomFileModificationTracker,
				System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
	}

	@Override
	public File getCacheFile(CacheFile cacheFile) {
		return super.getCacheFile(cacheFile, CachedFileSuffix.OVERLAY);
	}

	@Override
	public boolean isCached(CacheFile cacheFile) {
		// The default lookup also rejects overlays that are stale relative to the DICOM file.
		return isCached(cacheFile, true);
	}

	@Override
	public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
		return super.isCached(cacheFile, CachedFileSuffix.OVERLAY) &&
				(!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
	}

	@Override
	public void storeToCache(StorageParams storageParams, InstanceId instanceId, String sessionId) throws Exception {
		// The instance UID includes any fake frame id, so each frame gets its own hashed
		// directory.
		CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(),
				instanceId.getSeriesUid(), getInstanceUid(instanceId), instanceId.getStorageId());
		File file = createTempFile(cacheFile, CachedFileSuffix.OVERLAY.getString());

		try {
			doSave(storageParams, file);
			renameTempFileAndStoreInCache(file);
		} catch (Exception ex) {
			PathUtils.deletePath(file.toPath());
			throw ex;
		}
	}

	@Override
	protected CachedFileSuffix getCachedFileSuffix() {
		return CachedFileSuffix.OVERLAY;
	}

	void doSave(StorageParams storageParams, File file) throws IOException {
		try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
			// The stream has already created the file, so on this early return it is closed empty,
			// and storeToCache still renames it into the cache.
			if (storageParams.dicomImage == null || storageParams.dicomImage.getRawImage() == null) {
				LOGGER.debug("Skip built-in overlay caching because raw image is unavailable");
				return;
			}
			OverlayUtils.save(storageParams.dicomImage, storageParams.dicomObject, outputStream);
		}
	}

	/**
	 * Holds the image and the DICOM object for one store call; either may be null, and a null
	 * image skips writing.
	 */
	public static class StorageParams {
		private final CustomDicomImage dicomImage;
		private final CustomDicomObject dicomObject;

		public StorageParams(CustomDicomImage dicomImage, CustomDicomObject dicomObject) {
			this.dicomImage = dicomImage;
			this.dicomObject = dicomObject;
		}
	}
}
