/*
 * Persists a per-user workspace resource as a JSON file in the file cache, keyed by the study's
 * storage location and the user. getCacheFile builds the file location, and the store, read,
 * existence and bulk-removal methods all go through it, so they agree on one path per user. A
 * store creates a temp file, notifies the optional database event service of the final path,
 * serializes the resource into the temp file and then renames it into place. A failed store
 * deletes the temp file. Reads return null rather than throwing when the file is absent or cannot
 * be parsed.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.StudyUserId;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.WorkspaceResource;
import com.ellerel.meddream.preparation.db.model.DetailsData;
import com.ellerel.meddream.preparation.db.service.CacheDbEventService;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class WorkspaceStorage extends BaseFileStorage<WorkspaceResource, StudyUserId> {
	protected static final Logger LOG = LoggerFactory.getLogger(WorkspaceStorage.class);

	/**
	 * One mapper serves both doSave and getFromCache, so JSON is written and read back with the
	 * same default settings.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Injected as nullable; when it is null, storeToCache skips the database event and still
	 * writes the file.
	 */
	private final CacheDbEventService cacheDbEventService;

	public WorkspaceStorage(CachePreparationProperties cacheProperties,
							CacheStorage cacheStorage,
							@Qualifier("replicate-file-executor")
							ThreadPoolTaskExecutor replicateFileExecutor,
							@Nullable
							CacheDbEventService cacheDbEventService) {
		super(cacheProperties, cacheStorage, null, System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
		this.cacheDbEventService = cacheDbEventService;
	}

	/**
	 * Names the file after the workspace suffix and the sanitized user id, so each user of a study
	 * gets a separate file in the same directory. A blank user id yields the suffix followed by a
	 * bare underscore.
	 */
	private String getSuffix(CacheFile cacheFile) {
		return CachedFileSuffix.WORKSPACE + "_" + cleanUserName(cacheFile.getUserId());
	}

	private String cleanUserName(String userId) {
		if (StringUtils.isBlank(userId)) {
			return "";
		}
		return CommonUtil.sanitizeString(userId);
	}

	/**
	 * Resolves the preparation cache dir, then the storage id, then the workspace partition when
	 * one is configured under the WORKSPACE key, then the relative path from getPath, and finally
	 * the per-user file name. validateFile is applied before the file is returned.
	 */
	@Override
	public File getCacheFile(final CacheFile cacheFile) {
		Path path = getPreparationCacheDir(cacheFile)
				.resolve(cacheFile.getStorageId());
		String partition = cachePreparationProperties.getPartitions().get(CachedFileSuffix.WORKSPACE.getString());
		if (partition != null) {
			path = path.resolve(partition);
		}
		File parentDir = path.resolve(getPath(cacheFile)).toFile();
		File ret = new File(parentDir, getSuffix(cacheFile));
		validateFile(ret);
		LOG.debug("CacheFile [{}], file [{}] ", cacheFile, ret);
		return ret;
	}

	@Override
	public boolean isCached(final CacheFile cacheFile) {
		return isCached(cacheFile, false);
	}

	/**
	 * The timestamp flag plays no part here; only whether isFileCached accepts the resolved file
	 * decides the result.
	 */
	@Override
	public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
		return isFileCached(getCacheFile(cacheFile));
	}

	@Override
	protected CachedFileSuffix getCachedFileSuffix() {
		return CachedFileSuffix.WORKSPACE;
	}

	/**
	 * Deletes every regular file in the caller's workspace directory whose name starts with the
	 * workspace suffix and an underscore, which covers the files of all users in that directory,
	 * not only the caller's. Nothing happens unless the caller's own file exists. A file that
	 * fails to delete is logged, and the rest are still attempted.
	 */
	public void removeAll(final CacheFile cacheFile) {
		File file = getCacheFile(cacheFile);
		if (file.exists()) {
			Path parent = file.toPath().getParent();
			try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(parent, CachedFileSuffix.WORKSPACE + "_*" )) {
				dirStream.forEach(item -> {
					if (item.toFile().isFile()) {
						try {
							Files.delete(item);
						} catch (IOException e) {
							LOG.error(e.getMessage(), e);
						}
					}
				});
			} catch (IOException e) {
				LOG.error("Failed to remove all workspace files [{}]", parent, e);
			}
		}
	}

	@Override
	public void storeToCache(WorkspaceResource workspaceResource, StudyUserId studyUserId, String sessionId) throws Exception {
		CacheFile cacheFile = new CacheFile(sessionId, studyUserId.getStudyUid(), null, null, null, studyUserId.getStorageId(), null, null, null, studyUserId.getUserId());
		// The temp file is named with the same per-user suffix that getCacheFile uses.
		File file = createTempFile(cacheFile, getSuffix(cacheFile));
		try {
			if (cacheDbEventService != null) {
				// The event records the final destination path and is sent before any content is
				// written. The catch block below removes only the temp file.
				cacheDbEventService.onInsertDetailEvent(new DetailsData(studyUserId.getStudyUid(), getDestFile(file).getAbsolutePath(), null, null, null, null, null, null, null, null, studyUserId.getStorageId()));
			}
			doSave(workspaceResource, file);
			// Reached only after doSave has finished without error.
			renameTempFileAndStoreInCache(file);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Save workspace cacheFile: [{}], file [{}]", cacheFile, getDestFile(file));
			}
		} catch (Exception e) {
			// Any failure, whether from the event service, the write or the rename, removes the
			// temp file and rethrows the original exception unchanged.
			PathUtils.deletePath(file.toPath());
			throw e;
		}
	}

	/**
	 * Overwrites the given file with the resource serialized as JSON and closes the stream even
	 * when writing fails.
	 */
	void doSave(WorkspaceResource workspaceResource, File file) throws IOException {
		try (OutputStream outputStream = new FileOutputStream(file)) {
			objectMapper.writeValue(outputStream, workspaceResource);
		}
	}

	/**
	 * Returns null both when the user's file is missing and when it cannot be read or parsed, so
	 * callers cannot tell the two cases apart. Read errors are logged.
	 */
	public WorkspaceResource getFromCache(final CacheFile cacheFile) {
		File file = getCacheFile(cacheFile);
		if (file.exists()) {
			try {
				return objectMapper.readValue(file, WorkspaceResource.class);
			} catch (IOException e) {
				LOG.error("Failed to read [{}]", file, e);
				return null;
			}
		} else {
			return null;
		}
	}
}
