/*
 * Handles events sent by the host. When an HTTP session ends, it deletes that session's folder
 * under the configured cache directory. On shutdown, it stops the FilesystemMonitor. Other event
 * types are ignored. Errors while deleting are logged and not rethrown.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.FilesystemMonitor;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.tomcat.util.http.fileupload.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventApiImplV1 implements EventAPI {
	
	private static final Logger log = LoggerFactory.getLogger(EventApiImplV1.class);
	
	final PluginConfiguration configuration;
	
	public EventApiImplV1(PluginConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public void pushEvent(Event event, ExtraParameters extraParameters) {
		if(Event.EventType.HTTP_SESSION_DESTROY == event.getType()) {
			File cacheDir = null;
			// The cast sits outside the try, so event data that is not a String throws
			// ClassCastException to the caller.
			final String sessionId = (String)event.getData();
			try {	
				final Path cacheBase = Paths.get(this.configuration.getCacheDirectory()).toAbsolutePath().normalize();
				final Path sessionDir = cacheBase.resolve(sessionId).normalize();
				// Assigned before the check, so the error log names the rejected path.
				cacheDir = sessionDir.toFile();
				// Normalising both paths collapses ".." segments: with base /tmp/md/cache, the id
				// "../x" gives /tmp/md/x and is rejected, and an id of "." resolves to the base
				// itself and is rejected, so the whole cache is never removed.
				if (!sessionDir.startsWith(cacheBase) || sessionDir.equals(cacheBase)) {
					throw new IllegalArgumentException("Session cache path is outside of cache directory");
				}
				// forceDelete removes a directory together with its contents; a missing folder
				// raises an exception that ends up in the error log.
				FileUtils.forceDelete(cacheDir);
				log.debug("Session cache deleted '{}'", cacheDir);
			} catch(final Exception ex) {
				log.error("Error while deleting session cache '{}'", cacheDir, ex);
			}
		} else if(Event.EventType.SHUTDOWN == event.getType()) {			
			FilesystemMonitor.stopMonitor();
		}
	}
}
