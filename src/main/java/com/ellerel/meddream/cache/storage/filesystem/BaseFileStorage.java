/*
 * Keeps prepared per-instance files in a directory tree under a configurable cache root and
 * decides whether they can be served from it. A subclass chooses the file suffix and implements
 * the lookup and store entry points on top of the protected helpers here. A writer first creates a
 * "_tmp" file in the instance's directory, then writes through a stream that may be compressed,
 * closes it, and renames it over the final name. The rename registers the file with the
 * preparation cache when that is enabled and queues copies to each replica root. The
 * supportsAtomicMove flag is shared by all calls on one instance.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.FeatureResource;
import com.ellerel.meddream.util.HashedPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import net.jpountz.lz4.LZ4FrameOutputStream;

import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.Assert;

/**
 * @param <T> storage parameters type
 * @param <V> instance id type
 */
@Slf4j
public abstract class BaseFileStorage<T, V> {
    protected static final Logger LOGGER = LoggerFactory.getLogger(BaseFileStorage.class);
    /**
     * Checked once at class load; only then does validateFile enforce the path length limit.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name", "na").startsWith("Windows");

    /**
     * Starts as the configured cache directory and can be replaced through setCacheDir; every path
     * built by getPreparationCacheDir starts here.
     */
    private Path cacheDir; //cache-*
    final CacheStorage cacheStorage;
    final CachePreparationProperties cachePreparationProperties;
    final DicomFileModificationTracker dicomFileModificationTracker;
    final LocalDateTime applicationStartupTime;
    final ThreadPoolTaskExecutor replicateFileExecutor;
    /**
     * Set to false after the first rename that fails with AtomicMoveNotSupportedException, so
     * later renames skip the atomic attempt.
     */
    boolean supportsAtomicMove = true;

    protected BaseFileStorage(CachePreparationProperties cachePreparationProperties,
                              CacheStorage cacheStorage,
                              @Nullable DicomFileModificationTracker dicomFileModificationTracker,
                              String applicationStartupTime,
                              ThreadPoolTaskExecutor replicateFileExecutor) {
        Assert.notNull(applicationStartupTime, "Application startup time is not set.");
        this.cacheDir = cachePreparationProperties.getCacheDir();
        this.cacheStorage = cacheStorage;
        this.cachePreparationProperties = cachePreparationProperties;
        this.dicomFileModificationTracker = dicomFileModificationTracker;
        this.applicationStartupTime = LocalDateTime.parse(applicationStartupTime);
        this.replicateFileExecutor = replicateFileExecutor;
    }

    public abstract File getCacheFile(CacheFile cacheFile);


    public abstract boolean isCached(CacheFile cacheFile);

    public abstract boolean isCached(CacheFile cacheFile, boolean compareWithTimestampOfDicom);

    public abstract void storeToCache(T storageParams, V instanceId, String sessionId) throws Exception;

    protected abstract CachedFileSuffix getCachedFileSuffix();

    /**
     * Returns true only for a cached file whose creation time plus cacheSeconds is still in the
     * future, e.g. created 100 s ago with cacheSeconds 300 gives true, created 400 s ago gives
     * false.
     */
    public boolean isFetchFromCache(CacheFile cacheFile, long cacheSeconds) throws IOException {
        boolean ret = false;
        if (isCached(cacheFile)) {
            File file = getCacheFile(cacheFile);
            BasicFileAttributes basicFileAttributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            Instant fileCreationTime = basicFileAttributes.creationTime().toInstant();

            ret = fileCreationTime.plusSeconds(cacheSeconds).isAfter(Instant.now());
            LOGGER.debug("File [{}] creation date is [{}]", file, fileCreationTime);
            LOGGER.debug("File [{}] cache is expired [{}]", file, !ret);
        }

        return ret;
    }

    /**
     * Callback that writes preparation output into a given file.
     */
    public interface StorageWriter {
        void write(File outputFile, Object storageParams) throws IOException;
    }

    /**
     * Save preparation output to cache using a StorageWriter.
     */
    public void storeToCache(T storageParams, V instanceId, String sessionId, StorageWriter storageWriter) throws Exception {
        throw new com.ellerel.meddream.exception.UncheckedException("storeToCache with callback not implemented");
    }

    /**
     * Failures are logged and reported as false, never thrown; a missing file also yields false
     * because Files.delete throws for it.
     */
    public boolean remove(final CacheFile cacheFile) {
        boolean ret = false;
        try {
            Files.delete(getCacheFile(cacheFile).toPath());
            ret = true;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Makes sure the instance directory exists, then creates "_tmp"+suffix inside it.
     */
    protected File createTempFile(final CacheFile cacheFile, String suffix) throws IOException {
        File dir = createTempDir(cacheFile);
        File file = new File(getPath(suffix, dir));
        createTempFile(file);

        return file;
    }


    /**
     *
     * @param file file should be a _tmp file
     * @throws IOException
     */
    protected void createTempFile(final File file) throws IOException {
        try {
            Files.createFile(file.toPath());
            validateFile(file);
        } catch (FileAlreadyExistsException e) {
            // Rethrow only if the existing temp file may still belong to a live process
            long time = (new Date().getTime() - TimeUnit.SECONDS.toMillis(cachePreparationProperties.getThreadTimeoutSeconds()));
            // A leftover temp file is rethrown only if it is newer than both now minus the thread
            // timeout and the application start. For example, with a 60 s timeout, a file from 90
            // s ago is treated as abandoned and silently reused.
            if (FileUtils.isFileNewer(file, time) && FileUtils.isFileNewer(file, applicationStartupTime)) {
                throw e;
            }
        }
    }

    /**
     * @return preparation cache dir for cacheFile - Cache-series|study-dir
     */
    protected File createTempDir(final CacheFile cacheFile) throws IOException {
        File dir = getCacheDir(cacheFile);
        Files.createDirectories(dir.toPath());

        return dir;
    }

    /**
     * Example: dir /c/x and suffix ".bin" give /c/x/_tmp.bin, which getDestFile later maps to
     * /c/x/.bin.
     */
    protected static String getPath(String suffix, File dir) {
        return dir.getAbsolutePath() + "/" + "_tmp" + suffix;
    }

    /**
     * @return dir - Cache-series|study-dir
     */
    protected File getCacheDir(final CacheFile cacheFile) {
        // Throws only when both the series UID and the study UID are empty.
        if (!StringUtils.isNotEmpty(cacheFile.getSeriesUid()) && !StringUtils.isNotEmpty(cacheFile.getStudyUid())) {
            throw new RuntimeException("Empty CacheFile");
        }

        // A partition configured for this storage's suffix adds one more directory level between
        // the storage id and the hashed path.
        String partition = cachePreparationProperties.getPartitions().get(getCachedFileSuffix().getString());

        Path path = getPreparationCacheDir(cacheFile)
                           .resolve(cacheFile.getStorageId());
        if (partition != null) {
            path = path.resolve(partition);
        }

        // The resulting layout is cacheDir[/sessionId]/storageId[/partition]/hashedPath.
        return path.resolve(getPath(cacheFile)).toFile();
    }

    /**
     * Builds the same directory as getCacheDir, but for an explicit suffix and without the
     * empty-UID check, and names the file after the suffix.
     */
    protected File getCacheFile(final CacheFile cacheFile, CachedFileSuffix suffix) {
        String partition = cachePreparationProperties.getPartitions().get(suffix.getString());

        Path path = getPreparationCacheDir(cacheFile)
                                .resolve(cacheFile.getStorageId());
        if (partition != null) {
            path = path.resolve(partition);
        }

        File parentDir = path.resolve(getPath(cacheFile)).toFile();
        File ret = new File(parentDir, suffix.getString());
        validateFile(ret);

        log.debug("CacheFile [{}], file [{}] ", cacheFile, ret);
        return ret;
    }

    /**
     * Session directories are used only when session caching is enabled and the CacheFile carries
     * a non-empty session id.
     */
    protected Path getPreparationCacheDir(final CacheFile cacheFile) {
        Path dir = cacheDir;
        if (cachePreparationProperties.isUseSessionCache() && !StringUtils.isEmpty(cacheFile.getSessionId())) {
            dir = dir.resolve(cacheFile.getSessionId());
        }
        return dir;
    }

    static Path getPath(CacheFile cacheFile) {
        return HashedPath.forCacheFile(cacheFile);
    }

    protected boolean isCached(final CacheFile cacheFile, final CachedFileSuffix suffix) {
        File file = getCacheFile(cacheFile, suffix);

        return isFileCached(file);
    }

    /**
     * Already cached or in preparation
     */
    protected boolean isFileCached(File file) { //  file should be in cache directory
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("File [{}] exists [{}]", file, file.exists());
            LOGGER.debug("File [{}] can be read [{}]", file, file.canRead());
        }

        boolean ret;
        // With the preparation cache enabled, the registry in CacheStorage decides. An entry whose
        // file has vanished from disk is evicted and reported as not cached.
        if (cachePreparationProperties.isCachePreparationFiles()) {
            LOGGER.debug("Preparation file cache is used");
            ret = cacheStorage.isPreparationFileCached(file);

            if (ret && !file.exists()) {
                LOGGER.debug("Remove file [{}] from preparation cache", file);
                cacheStorage.removeFromPreparationCache(file);

                ret = false;
            }
        } else {
            // Without the registry, a readable file counts as cached.
            ret = file.canRead();
        }

        LOGGER.debug("File [{}] is cached [{}]", file, ret);
        return ret;
    }

    /**
     * Without a modification tracker, cached files are never considered obsolete.
     */
    protected boolean isObsolete(final CacheFile cacheFile) {
        if (dicomFileModificationTracker != null) {
            return dicomFileModificationTracker.isObsolete(cacheFile, getCacheFile(cacheFile).toPath());
        }

        return false;
    }

    /**
     * WARNING !!! instead of using this method for manually cache file you should:
     *  - call the createTempFile to get the tempFile
     *  - use OutputStream for saving the data in tempFile
     *  - correctly close the OutputStream
     *  - call the renameTempFileAndStoreInCache to save the data in cache
     */
    protected void renameTempFileAndStoreInCache(File file) throws IOException {
        File destFile = getDestFile(file);
        renameTempFileAndStoreInCache(file, destFile);
        // Replication runs only after the file has reached its final name, so replicas copy
        // complete data.
        replicate(destFile);
    }

    /**
     * Every "_tmp" occurrence in the file name is removed, while the parent path is kept, e.g.
     * /c/x/_tmpa.bin becomes /c/x/a.bin.
     */
    public static File getDestFile(File tempFile) {
        File absoluteFile = tempFile.getAbsoluteFile();
        return new File(absoluteFile.getParentFile(), absoluteFile.getName().replace("_tmp", ""));
    }

    protected void renameTempFileAndStoreInCache(File source, File dest) throws IOException {
        LOGGER.debug("Store file [{}]", dest);

        if (supportsAtomicMove) {
            try {
                // REPLACE_EXISTING lets a fresh result overwrite an older cached file under the
                // same name.
                Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                log.debug(e.getMessage(), e);
                supportsAtomicMove = false;
            }
        }

        // Also runs right after the atomic attempt failed in this same call, so the file is still
        // moved.
        if (!supportsAtomicMove) {
            Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }


        // Registration happens after the move, so the registry only names files present at their
        // final path.
        if (cachePreparationProperties.isCachePreparationFiles()) {
            cacheStorage.addToPreparationCache(dest);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("File [{}] exists [{}]", dest, dest.exists());
            LOGGER.debug("File [{}] can be read [{}]", dest, dest.canRead());
        }
    }

    protected void validateFile(File file) {
        // The maximum length of 260 characters is actually not maintained on NTFS volumes.
        // When the maximum limit is surpassed these file systems can function even, but.. applications that still favor this limit may fail
        if (IS_WINDOWS && file.getAbsolutePath().length() > 260) {
            log.error("File path is too long '{}'", file.getAbsolutePath());
            throw new MedDreamException("File path is too long.");
        }
    }

    public void setCacheDir(Path cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * A fake frame id is appended after a colon, e.g. "1.2.3" with frame 4 becomes "1.2.3:4".
     */
    protected String getInstanceUid(InstanceId instanceId) {
        String instanceUid = instanceId.getInstanceUid();
        if (instanceId.getFakeFrameId() != null) {
            instanceUid = instanceUid + ":" + instanceId.getFakeFrameId();
        }

        return instanceUid;
    }

    public OutputStream createOutputStreamWithCompressionMethod(File file,
                                                                FeatureResource.PixelsCompression pixelsCompression,
                                                                FeatureResource.PixelsCompression stepCompression
    ) throws IOException
    {
        // A pixelsCompression other than FALSE takes precedence over the step's compression.
        final FeatureResource.PixelsCompression compression = getCompression(pixelsCompression, stepCompression);
        switch (compression) {
            case FALSE:
                return new FileOutputStream(file);

            case GZIP:
                final GzipParameters parameters = new GzipParameters();
                parameters.setBufferSize(5024);
                // Level 1 is the fastest deflate setting, trading size for speed.
                parameters.setCompressionLevel(1);
                return new GzipCompressorOutputStream(new FileOutputStream(file), parameters);

            case LZ4:
                return new LZ4FrameOutputStream(new FileOutputStream(file));
        }

        throw new MedDreamException("Unknown compression method: " + cachePreparationProperties.getCompressPixelsBeforeSave());
    }

    private void replicate(File file) {
        // Each replica root gets its own asynchronous copy task. Failures are only logged and do
        // not affect the caller.
        for (Path replicaRootPath : cachePreparationProperties.getReplicateTo()) {
            replicateFileExecutor.submit(() -> {
                Instant start = Instant.now();
                // The file's path relative to the configured cache directory is kept under
                // replicaRoot/cache, e.g. cache dir /d/c, file /d/c/s/a and root /r give
                // /r/cache/s/a.
                Path replicaPath = replicaRootPath.resolve("cache").resolve(cachePreparationProperties.getCacheDir().toAbsolutePath().relativize(file.toPath()));
                try {
                    if (Files.notExists(replicaPath.getParent())) {
                        Files.createDirectories(replicaPath.getParent());
                    }

                    Files.copy(file.toPath(), replicaPath, StandardCopyOption.REPLACE_EXISTING);
                    Instant end = Instant.now();
                    LOGGER.debug("File [{}] replicated to [{}], duration [{}] ms", file, replicaPath, end.toEpochMilli() - start.toEpochMilli());
                } catch (IOException e) {
                    LOGGER.error("File [{}] replication to [{}] failed", file, replicaPath, e);
                }
            });
        }
    }

    private static FeatureResource.PixelsCompression getCompression(FeatureResource.PixelsCompression pixelsCompression, FeatureResource.PixelsCompression stepCompression) {
        if (pixelsCompression != FeatureResource.PixelsCompression.FALSE) {
            return pixelsCompression;
        }

        return stepCompression;
    }
}
