/*
 * Saves a list of path-and-metadata records as JSON in a single cache file, keyed by study and
 * storage ID, under the CACHED_METADATA suffix. It follows the same flow as the other storages:
 * write a temporary file, then move it into the cache, or delete it on failure. No modification
 * tracker is passed, and isCached ignores its staleness flag, so an existing file always counts as
 * cached.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;
import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@DependsOn({"systemPropertiesConfiguration"})
public class CachedMetadataStorage extends
		BaseFileStorage<List<CachedMetadataStorage.CachedMetadataResource>, String> {
	private final ObjectMapper objectMapper;

	public CachedMetadataStorage(
			CachePreparationProperties cacheProperties,
			CacheStorage cacheStorage,
			@Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
		// A null tracker is passed, which matches isCached never calling isObsolete.
		super(cacheProperties, cacheStorage, null, System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
		this.objectMapper = new ObjectMapper();
	}

	@Override
	public File getCacheFile(final CacheFile cacheFile) {
		return super.getCacheFile(cacheFile, CachedFileSuffix.CACHED_METADATA);
	}

	@Override
	public boolean isCached(final CacheFile cacheFile) {
		// Passes false, although the two-argument form below ignores the flag anyway.
		return isCached(cacheFile, false);
	}

	@Override
	public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
		return super.isCached(cacheFile, CachedFileSuffix.CACHED_METADATA);
	}

	@Override
	public void storeToCache(List<CachedMetadataResource> resources, String storageId,
							 String sessionId) throws Exception {
		// Only the first resource's study UID forms the key, so the whole list is stored under
		// that study. An empty list throws IndexOutOfBoundsException before any temporary file is
		// created.
		CacheFile cacheFile = new CacheFile(sessionId,
				resources.get(0).instanceMetaDataResource().getStudyInstanceUID(), storageId);
		File file = createTempFile(cacheFile, CachedFileSuffix.CACHED_METADATA.getString());
		try {
			doSave(resources, file);
			renameTempFileAndStoreInCache(file);
		} catch (Exception ex) {
			PathUtils.deletePath(file.toPath());
			throw ex;
		}
	}

	@Override
	protected CachedFileSuffix getCachedFileSuffix() {
		return CachedFileSuffix.CACHED_METADATA;
	}

	void doSave(List<CachedMetadataResource> resources, File file) throws IOException {
		try (OutputStream outputStream = new FileOutputStream(file)) {
			// The list is written as a JSON array with one object per record.
			objectMapper.writeValue(outputStream, resources);
		}
	}

	// Pairs the path of a file with the metadata resource read from it; Jackson writes both
	// components as JSON properties.
	public record CachedMetadataResource(String path, InstanceMetaDataResource instanceMetaDataResource) {
	}
}
