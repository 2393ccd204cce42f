/*
 * Stores an ECG structure as JSON in one cache file per instance, under the ECG_FILTERED suffix.
 * storeToCache builds the key from the InstanceId and has doSave write to a temporary file. It
 * then moves the file into the cache, or deletes it and rethrows on failure. Unlike the other
 * storages shown, the output stream may be compressed, depending on two cache preparation
 * settings. isCached by default also checks that the file is not older than its DICOM source.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.ecg.EcgStructure;
import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@DependsOn({"systemPropertiesConfiguration"})
public class ECGFilteredStorage extends
		BaseFileStorage<EcgStructure, InstanceId> {

	@Autowired
	public ECGFilteredStorage(CachePreparationProperties cacheProperties,
							  CacheStorage cacheStorage,
							  @Nullable DicomFileModificationTracker dicomFileModificationTracker,
							  @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
		super(cacheProperties, cacheStorage, dicomFileModificationTracker,
				System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
	}

	@Override
	public File getCacheFile(final CacheFile cacheFile) {
		return super.getCacheFile(cacheFile, CachedFileSuffix.ECG_FILTERED);
	}

	@Override
	public boolean isCached(CacheFile cacheFile) {
		// The one-argument check includes staleness, as in the CAD and document storages.
		return isCached(cacheFile, true);
	}

	@Override
	public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
		// The && short-circuits: a missing file is reported without calling isObsolete.
		return super.isCached(cacheFile, CachedFileSuffix.ECG_FILTERED) && (
				!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
	}

	@Override
	public void storeToCache(EcgStructure structure, InstanceId instanceId,
							 String sessionId) throws Exception {
		CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(),
				instanceId.getSeriesUid(), instanceId.getInstanceUid(), instanceId.getStorageId());
		// Only the suffix differs from the unfiltered variant's file names, so filtered and
		// unfiltered results for one instance can coexist.
		File file = createTempFile(cacheFile, CachedFileSuffix.ECG_FILTERED.getString());
		try {
			doSave(structure, file);
			renameTempFileAndStoreInCache(file);
		} catch (Exception e) {
			PathUtils.deletePath(file.toPath());
			throw e;
		}
	}

	@Override
	protected CachedFileSuffix getCachedFileSuffix() {
		return CachedFileSuffix.ECG_FILTERED;
	}

	void doSave(EcgStructure structure, File file) throws IOException {
		// Both compression flags are read at save time and handed to the base class, so the bytes
		// on disk depend on the settings in force when the file was written.
		try (OutputStream outputStream = createOutputStreamWithCompressionMethod(file,
				cachePreparationProperties.getCompressPixelsBeforeSave(),
				cachePreparationProperties.getCompressPixelsInStepsBeforeSave())) {
			// A new ObjectMapper is created on each save, and the structure is serialised through
			// the possibly compressing stream; closing the stream at the end of the try block
			// finishes the output.
			new ObjectMapper().writeValue(outputStream, structure);
		}
	}
}
