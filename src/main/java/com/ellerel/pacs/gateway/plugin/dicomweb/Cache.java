/*
 * Resolves and maintains the on-disk DICOM cache directory of one plugin instance, with optional
 * per-session subdirectories, and provides the file helpers that cache writers use. Filesystem
 * access goes through FileSystemWrapper, except for the static parsing of the root setting.
 * getCacheDirectory returns null when caching cannot be used. getCacheRoot throws on an unparsable
 * setting and createDirectory throws on a creation failure, while removeFile and logAgeIfExists
 * only log their errors.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cache {

    /**
     * Length reserved for the part of a path below the cache root; the root plus this reserve is
     * checked against the Windows limit MAX_FULL_PATH_LENGTH.
     */
    private static final int MAX_REL_PATH_LENGTH = 199;
    private static final int MAX_FULL_PATH_LENGTH = 260;
    private static final Logger LOG = LoggerFactory.getLogger(Cache.class);

    private final FileSystemWrapper filesystem;
    private final PluginConfiguration pluginConfiguration;

    public Cache(PluginConfiguration pluginConfiguration, FileSystemWrapper filesystem) {
        this.pluginConfiguration = pluginConfiguration;
        this.filesystem = filesystem;
    }

    /**
     * A null result means caching is off, as the warning states. It occurs when no cache directory
     * is configured, or when the directory is missing and mkdirs fails. A non-null subdir, such as
     * one from getSessionSubdir, is resolved below the root.
     */
    Path getCacheDirectory(String subdir) {
        Path cacheDir = null;
        if (!CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory())) {
            Path cacheDirBase = getCacheRoot(pluginConfiguration.getDicomCacheDirectory(), pluginConfiguration.getId(),
                    Boolean.TRUE.equals(pluginConfiguration.getUseSessionCache()));
            if (subdir == null) {
                cacheDir = cacheDirBase;
            } else {
                cacheDir = cacheDirBase.resolve(subdir);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Using session-scope cache: {}", CommonUtils.getDump(cacheDir.toString()));
                }
            }
            // An existing directory is reused; otherwise the whole chain of missing parents is
            // created.
            if (filesystem.fileExists(cacheDir.toFile())) {
                return cacheDir;
            }
            boolean created = filesystem.mkdirs(cacheDir.toFile());
            if (created) {
                return cacheDir;
            }
            if (LOG.isWarnEnabled()) {
                LOG.warn("Cache disabled: can not create a missing directory {} for storageId={}",
                        CommonUtils.getDump(cacheDir.toUri().toString()), CommonUtils.getDump(pluginConfiguration.getId()));
            }
        }
        return null;
    }

    /**
     * Yields the session ID only when session caching is enabled and the extras carry one;
     * otherwise it returns null, which getCacheDirectory maps to the root itself.
     */
    public String getSessionSubdir(ExtraParameters extra) {
        if (Boolean.TRUE.equals(pluginConfiguration.getUseSessionCache()) && extra != null &&
                extra.hasParameter(ExtraParameters.Parameter.SESSION_ID)) {
            return extra.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class);
        }
        return null;
    }

    /**
     * A failed delete is logged and swallowed, so a cleanup error does not replace the exception
     * the caller is about to throw.
     */
    void removeFile(Path filePath) {
        if (filesystem.fileExists(filePath.toFile())) {
            try {
                filesystem.delete(filePath);
            } catch (Exception e) {
                LOG.error("Failed to remove file {}", CommonUtils.getDump(filePath.toString()), e);
            }
        }
    }

    /**
     * A setting starting with "file:" is first parsed as a URL and converted through its URI. If
     * that fails, the error is logged and the raw string is retried as a plain path; only a
     * failure there throws DicomWebPluginException.
     */
    public static Path getCacheRoot(String dicomCacheDirectory, String pluginIdForLogs, boolean sessionScope) {
        /* Catch invalid path already here */
        if (dicomCacheDirectory.startsWith("file:")) {
            try {
                URL url = new URL(dicomCacheDirectory);
                Path result = Paths.get(url.toURI());
                checkRootDirLength(result, sessionScope);
                return result;
            } catch (IllegalArgumentException | MalformedURLException | URISyntaxException e) {
                LOG.error("Invalid path (attempt #1) in dicomCacheDirectory={} of plugin instance {}",
                        CommonUtils.getDump(dicomCacheDirectory), CommonUtils.getDump(pluginIdForLogs), e);
            }
        }
        try {
            Path result = Paths.get(dicomCacheDirectory);
            checkRootDirLength(result, sessionScope);
            return result;
        } catch (InvalidPathException e) {
            LOG.error("Invalid path (attempt #2) in dicomCacheDirectory={} of plugin instance {}",
                    CommonUtils.getDump(dicomCacheDirectory), CommonUtils.getDump(pluginIdForLogs), e);
            throw new DicomWebPluginException("Incorrect dicomCacheDirectory setting");
        }
    }

    /**
     * Returns whether the file exists and debug-logs its age in whole seconds from last
     * modification to startTime. A file modified after startTime gives a negative age, and
     * unreadable attributes log -1 but still return true.
     */
    boolean logAgeIfExists(Path file, Instant startTime) {
        if (!filesystem.fileExists(file.toFile())) {
            return false;
        }
        long fileAge;
        try {
            BasicFileAttributes attr = filesystem.getBasicAttributes(file);
            Instant modificationTime = attr.lastModifiedTime().toInstant();
            fileAge = Duration.between(modificationTime, startTime).getSeconds();
        } catch (IOException e) {
            LOG.warn("File exists but attributes unreadable: {}", file, e);
            fileAge = -1;
        }
        LOG.debug("Already cached: {}, age {} second(s)", file, fileAge);
        return true;
    }

    /**
     * Unlike removeFile, a failure here is fatal and is rethrown as DicomWebPluginException.
     */
    void createDirectory(Path dir) {
        if (!filesystem.fileExists(dir.toFile())) {
            try {
                filesystem.createDirectories(dir);
            } catch (Exception e) {
                LOG.error("Failed to create directory {}", CommonUtils.getDump(dir.toString()), e);
                throw new DicomWebPluginException("Failed to create directory");
            }
        }
    }

    private static void checkRootDirLength(Path setting, boolean sessionScope) {
        String osName = System.getProperty("os.name");
        // Only Windows is checked, and the check only warns. Example: a 40-character root with
        // session scope gives 40 + 33 + 199 = 272 > 260, so the warning suggests at most 260 - 33
        // - 199 = 28.
        if (osName.toLowerCase().contains("windows")) {
            int sessLength = sessionScope ? 33 : 0;
            int fullLength = setting.toString().length() + sessLength + MAX_REL_PATH_LENGTH;
            if (fullLength > MAX_FULL_PATH_LENGTH) {
                LOG.warn("dicomCacheDirectory plus longest standard UIDs yields {} character(s), " +
                                "which exceed the limit of {} character(s) under Windows. Consider using no more than {}.",
                        fullLength, MAX_FULL_PATH_LENGTH, MAX_FULL_PATH_LENGTH - sessLength - MAX_REL_PATH_LENGTH);
            }
        }
    }
}
