/*
 * Polls the configured root directory and tells ContentService to drop the snapshots of any folder
 * whose files change. A single static FileAlterationMonitor is shared by the whole process.
 * startMonitor builds and starts it only when none exists, and stopMonitor stops it and clears the
 * field so a later start can build a fresh one.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils;

import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;

import java.io.File;

import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

public final class FilesystemMonitor {
    private static final Logger log = LoggerFactory.getLogger(FilesystemMonitor.class);

    private static FileAlterationMonitor monitor;

    private FilesystemMonitor() {

    }

    public static void startMonitor(PluginConfiguration configuration, ContentService contentService) {
        if (monitor == null) {
            try {
                log.debug("Filesystem monitor started.");
                // The poll interval is 5000 ms, so a change may take up to about five seconds to
                // be noticed.
                monitor = new FileAlterationMonitor(5000);
                // Named threads make the polling thread easy to identify in thread dumps.
                monitor.setThreadFactory(new CustomizableThreadFactory("non-dicom-plugin-FileAlterationMonitor"));

                FileAlterationObserver observer = FileAlterationObserver.builder()
                        .setFile(configuration.getRootDirectory())
                        .get();

                // Only file events are handled; directory create and delete events fall to the
                // adaptor's empty defaults. Each handler passes the name of the file's immediate
                // parent directory, so a change to <root>/studyA/img.png calls
                // removeCachedItem("studyA").
                FileAlterationListener listener = new FileAlterationListenerAdaptor() {
                    @Override
                    public void onFileCreate(File file) {
                        log.debug("Created file [{}]", file);
                        contentService.removeCachedItem(file.getParentFile().getName());
                    }

                    @Override
                    public void onFileDelete(File file) {
                        log.debug("Deleted file [{}]", file);
                        contentService.removeCachedItem(file.getParentFile().getName());
                    }

                    @Override
                    public void onFileChange(File file) {
                        log.debug("Modified file [{}]", file);
                        contentService.removeCachedItem(file.getParentFile().getName());
                    }
                };

                observer.addListener(listener);
                monitor.addObserver(observer);
                monitor.start();
            } catch (Exception e) {
                log.error("Filesystem monitor failed", e);
                // Clearing the field lets a later startMonitor call try again.
                monitor = null;
            }
        }
    }

    public static void stopMonitor() {
        if (monitor != null) {
            log.debug("Filesystem monitor stopped.");
            try {
                monitor.stop();
            } catch (Exception e) {
                // Stop failures are only logged, and the field is still cleared below.
                log.debug(e.getMessage(), e);
            }
            monitor = null;
        }
    }
}
