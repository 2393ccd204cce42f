/*
 * Ehcache listener that, for each event it receives, deletes the event's old File value in the
 * background. It then deletes each parent directory going upward while that directory is empty.
 */
package com.ellerel.meddream.cache.implementation.ehcache;

import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ehcache.event.CacheEvent;
import org.ehcache.event.CacheEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** EH cache custom listener that removes empty directories while removing a corresponding cached file */
public class CustomCacheEventListenerFactory implements CacheEventListener<String,File> {
	static final Logger LOGGER = LoggerFactory.getLogger(CustomCacheEventListenerFactory.class);

	/**
	 * Deletions run on two worker threads, so onEvent returns before anything is removed and
	 * callers cannot rely on the file being gone yet.
	 */
	final ExecutorService executorService = Executors.newFixedThreadPool(2);

      @Override
      public void onEvent(CacheEvent<? extends String, ? extends File> event) {
		  removeFile(event.getOldValue());
      }

	private void removeFile(final File file) {
		executorService.submit(() -> {
			// Events with no old value, or whose file no longer exists, do nothing. Example: for
			// /c/s/a.dcm, when /c/s holds only that file, this deletes a.dcm, then /c/s, and stops
			// at /c if /c still has other entries.
			if(file != null && file.exists()) {
				Path path = file.toPath();
				while (path != null) {
					File currentFile = path.toFile();
					if(currentFile.isDirectory()) {
						if(!PathUtils.isDirEmpty(path)) {
							// Stop at the first nonempty directory going up the hierarchy
							return;
						} else {
							delete(currentFile);
						}
					} else {
						delete(currentFile);
					}

					path = path.getParent();
				}
			}
		});
	}

	private void delete(File file) {
		try {
			Files.delete(file.toPath());
			LOGGER.debug("Removed from cache: {}", file);
		} catch (IOException e) {
			LOGGER.info("Can't delete file '{}'", file, e);
		}
	}
  }
