/*
 * Keeps the encapsulated document of a DICOM object as a raw cache file per instance, under the
 * RAWDOC suffix. storeToCache builds the key from the InstanceId and writes to a temporary file
 * through EncapsulatedDocumentUtils. It then moves the file into the cache, or deletes it and
 * rethrows on any failure. isCached by default also rejects a file that is older than its DICOM
 * source.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.document.EncapsulatedDocumentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn({"systemPropertiesConfiguration"})
public class DocumentsStorage extends
		BaseFileStorage<DicomObject, InstanceId> {

	public DocumentsStorage(CachePreparationProperties cacheProperties,
			CacheStorage cacheStorage,
			@Nullable DicomFileModificationTracker dicomFileModificationTracker,
			@Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
		super(cacheProperties, cacheStorage, dicomFileModificationTracker,
				System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
	}

	@Override
	public File getCacheFile(final CacheFile cacheFile) {
		return super.getCacheFile(cacheFile, CachedFileSuffix.RAWDOC);
	}

	@Override
	public boolean isCached(final CacheFile cacheFile) {
		// Defaults to checking staleness against the DICOM file's timestamp.
		return isCached(cacheFile, true);
	}

	@Override
	public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
		// isObsolete runs only when the file exists and the caller asks for the comparison.
		return super.isCached(cacheFile, CachedFileSuffix.RAWDOC) && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
	}

	@Override
	public void storeToCache(DicomObject dicomObject, InstanceId instanceId,
			String sessionId) throws Exception {
		CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(),
				instanceId.getSeriesUid(), instanceId.getInstanceUid(), instanceId.getStorageId());
		// The suffix text appears in the temporary name, while the final location comes from
		// renameTempFileAndStoreInCache.
		File file = createTempFile(cacheFile, CachedFileSuffix.RAWDOC.getString());
		try {
			doSave(dicomObject, file);
			renameTempFileAndStoreInCache(file);
		} catch (Exception ex) {
			// Covers DicomException as well as IOException, so a document that cannot be extracted
			// leaves no partial file behind.
			PathUtils.deletePath(file.toPath());
			throw ex;
		}
	}
	@Override
	protected CachedFileSuffix getCachedFileSuffix() {
		return CachedFileSuffix.RAWDOC;
	}

	void doSave(DicomObject dicomObject, File file) throws IOException, DicomException {
		// Which bytes are written is decided by EncapsulatedDocumentUtils.save; this method only
		// opens the stream and closes it on every path.
		try (final OutputStream outputStream = new FileOutputStream(file)) {
			EncapsulatedDocumentUtils.save(dicomObject, outputStream);
		}
	}
}
